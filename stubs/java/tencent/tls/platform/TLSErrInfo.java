// Stand-in for the TLS SDK's TLSErrInfo: a TLS error (nothing in the app reads it).
package tencent.tls.platform;

public class TLSErrInfo {
}
