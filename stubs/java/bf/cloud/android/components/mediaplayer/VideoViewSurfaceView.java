// Stand-in for the BF cloud player SDK's VideoViewSurfaceView: the surface a player draws into. Here a
// plain View; the stand-in player draws nothing.
package bf.cloud.android.components.mediaplayer;

import android.content.Context;
import android.view.View;

public class VideoViewSurfaceView extends View {

    public VideoViewSurfaceView(Context context) {
        super(context);
    }
}
