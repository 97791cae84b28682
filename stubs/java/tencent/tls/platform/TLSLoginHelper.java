// Stand-in for the TLS SDK's TLSLoginHelper: account login is done by the app's own server, so this only keeps
// its settings and forgets users on logout.
package tencent.tls.platform;

import android.content.Context;

public class TLSLoginHelper {
    private static final TLSLoginHelper instance = new TLSLoginHelper();

    public static TLSLoginHelper getInstance() {
        return instance;
    }

    public TLSLoginHelper init(Context context, long appId, int accountType, String version) {
        return this;
    }

    public void setTimeOut(int timeout) {
    }

    public void setLocalId(int localId) {
    }

    public void setTestHost(String host, boolean test) {
    }

    public void clearUserInfo(String identifier) {
    }
}
