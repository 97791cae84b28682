// Stand-in for the TLS SDK's TLSRefreshUserSigListener: results of a sig refresh (the stand-in never refreshes;
// the app's server issues sigs).
package tencent.tls.platform;

public interface TLSRefreshUserSigListener {
    void OnRefreshUserSigSuccess(TLSUserInfo userInfo);

    void OnRefreshUserSigFail(TLSErrInfo errInfo);

    void OnRefreshUserSigTimeout(TLSErrInfo errInfo);
}
