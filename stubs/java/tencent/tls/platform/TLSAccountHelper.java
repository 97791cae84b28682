// Stand-in for the TLS SDK's TLSAccountHelper: account registration is done by the app's own server, so this
// only takes its settings.
package tencent.tls.platform;

import android.content.Context;

public class TLSAccountHelper {
    private static final TLSAccountHelper instance = new TLSAccountHelper();

    public static TLSAccountHelper getInstance() {
        return instance;
    }

    public TLSAccountHelper init(Context context, long appId, int accountType, String version) {
        return this;
    }

    public void setCountry(int country) {
    }

    public void setTimeOut(int timeout) {
    }

    public void setLocalId(int localId) {
    }

    public void setTestHost(String host, boolean test) {
    }
}
