// Stand-in for the BF cloud player SDK's VideoManager: the process-wide entry the app creates at
// launch. Nothing is set up behind it.
package bf.cloud.android.playutils;

import android.content.Context;

public final class VideoManager {
    private static VideoManager instance;

    private VideoManager() {
    }

    public static synchronized VideoManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }
}
