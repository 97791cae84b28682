// Stand-in for the TLS SDK's TLSUserInfo: a TLS account (nothing in the app reads it).
package tencent.tls.platform;

public class TLSUserInfo {
}
