package com.cyveto.coplay.video;

import android.content.Intent;
import android.view.View;

import com.cyveto.coplay.cloud.R;
import com.cyveto.coplay.cloud.util.CloudUtils;
import com.cyveto.coplay.player.view.BfVodPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import bf.cloud.android.playutils.BFCloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J13: a brief video opened as the anchor page's video row opens it (PlayActivity.start with the URL)
 * asks first on a mobile network, plays on "continue" (with mobile play allowed from then on), runs
 * to its end, replays from the completion panel, and the back button closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @Before
    public void setUp() {
        BFCloudPlayer.setMedia(30000);
        CloudUtils.setHdCloudEnabled(false);
    }

    @Test
    public void playsBriefVideoToTheEndAndReplays() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("url", "https://download.example/video/10001.mp4");
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        PlayActivity activity = controller.get();
        BfVodPlayerView player = activity.findViewById(com.cyveto.coplay.R.id.video_player);
        ShadowLooper.idleMainLooper();

        assertTrue(activity.findViewById(R.id.play_ctrl_mobile_network_subTree).isShown());
        assertFalse(player.isPlaying());
        // "Play on mobile networks" is ticked, so later plays start without asking.
        activity.findViewById(R.id.play_ctrl_3g_play_checkbox).performClick();
        activity.findViewById(R.id.play_ctrl_3g_continue_play_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());
        assertFalse(activity.findViewById(R.id.play_ctrl_mobile_network_subTree).isShown());

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        long position = player.getCurrentPosition();
        assertTrue("position " + position, position >= 10000 && position < 11000);
        assertEquals(30000, player.getDuration());

        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
        View completion = activity.findViewById(R.id.play_ctrl_completion_subTree);
        assertTrue(completion.isShown());

        activity.findViewById(R.id.play_ctrl_completion_retry_img).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());
        assertFalse(completion.isShown());

        activity.findViewById(com.cyveto.coplay.R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
