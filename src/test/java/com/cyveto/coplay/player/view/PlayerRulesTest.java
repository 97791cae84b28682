/*
 * Runs PlayActivity under Robolectric and drives BfVodPlayerView through its own controls.
 * Playback position follows the main looper's clock, so idling the looper by a given time moves a
 * playing video forward by exactly that much. setUp configures the cloud player media and the
 * cloud options before the activity is built, and tearDown restores the media. The tests cover
 * play, pause, resume, seeking, completion and a definition change from the landscape full-screen
 * menu.
 */
package com.cyveto.coplay.player.view;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyveto.coplay.bean.DefinitionDisplay;
import com.cyveto.coplay.bean.DefinitionRate;
import com.cyveto.coplay.bean.WebItem;
import com.cyveto.coplay.cloud.R;
import com.cyveto.coplay.cloud.util.CloudUtils;
import com.cyveto.coplay.video.PlayActivity;
import com.dorvilin.statistics.DTPlayParaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import bf.cloud.android.playutils.BFCloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Player state moves through the app's own player view: play, pause and resume from the play button,
 * seek from the seek bar, a definition change from the full-screen definition menu, and completion.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    /**
     * The controller is kept so tearDown can take the activity through pause, stop and destroy,
     * and so a test can apply a configuration change.
     */
    private ActivityController<PlayActivity> controller;
    private PlayActivity activity;
    /**
     * The player view under test; its presenter is read to check the current definition.
     */
    private BfVodPlayerView player;

    @Before
    public void setUp() {
        // The player media is set before the activity is built, and the 30000 matches the length
        // the completion step counts down to.
        BFCloudPlayer.setMedia(30000, 10, 20);
        CloudUtils.setHdCloudEnabled(true);
        // Enabling HD cloud and clearing the selected title give every test the same cloud
        // settings to start from.
        CloudUtils.setSelectedTitle(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("url", "https://download.example/video/10001.mp4");
        controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        activity = controller.get();
        player = activity.findViewById(com.cyveto.coplay.R.id.video_player);
        // Idling once lets playback start, so the tests begin with the player already playing.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // The media is reset to a plain 30000 so later tests do not inherit the two extra values
        // set here.
        BFCloudPlayer.setMedia(30000);
    }

    @Test
    public void playPauseResumeSeekAndComplete() {
        assertTrue(player.isPlaying());
        long start = player.getCurrentPosition();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Five seconds of looper time move a playing video forward by exactly 5000 ms.
        assertEquals(start + 5000, player.getCurrentPosition());

        View playPause = activity.findViewById(R.id.play_ctrl_small_play_pause_img);
        playPause.performClick();
        // The pause click is processed first, and only then is the paused position sampled.
        ShadowLooper.idleMainLooper();
        long paused = player.getCurrentPosition();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // While paused, five more seconds leave the position unchanged.
        assertEquals(paused, player.getCurrentPosition());

        playPause.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Resuming continues from the paused position: two seconds later it is paused + 2000.
        assertEquals(paused + 2000, player.getCurrentPosition());

        SeekBar seekBar = activity.findViewById(R.id.play_ctrl_small_seekbar);
        // Setting the maximum to 30000 makes a progress of 25000 mean 25000 ms.
        seekBar.setMax(30000);
        seekBar.setProgress(25000);
        // The player's seek-bar listener is called directly; the seek is applied when tracking
        // stops.
        player.onStartTrackingTouch(seekBar);
        player.onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper();
        long seeked = player.getCurrentPosition();
        // Any position in the second after 25000 is accepted, so the seek only has to land near
        // the target.
        assertTrue("position " + seeked, seeked >= 25000 && seeked < 26000);
        assertTrue(player.isPlaying());

        // Idling for the rest of the 30000 reaches the end, and the player stops and shows the
        // completion views.
        ShadowLooper.idleMainLooper(30000 - seeked, TimeUnit.MILLISECONDS);
        assertFalse(player.isPlaying());
        assertTrue(activity.findViewById(R.id.play_ctrl_completion_subTree).isShown());
    }

    @Test
    public void switchesDefinitionFromTheFullScreenMenu() {
        WebItem item = new WebItem();
        item.setVodPlayUrl("https://download.example/video/10002.mp4");
        item.setSite("bfonline");
        ArrayList<DefinitionDisplay> rates = new ArrayList<>();
        rates.add(definition(10, "标清"));
        rates.add(definition(20, "高清"));
        item.setDefinitionRates(rates);
        player.play(item, new DTPlayParaItem());
        ShadowLooper.idleMainLooper();
        // A new item starts on its first definition rate, 标清.
        assertEquals("标清", player.presenter.getCurrentItem().getCurrentDefinitionRate().getTitle());

        RuntimeEnvironment.setQualifiers("+land");
        // Switching the qualifiers to landscape and applying the configuration change brings up
        // the full-screen controls, where the definition text is shown.
        controller.configurationChange();
        ShadowLooper.idleMainLooper();
        TextView current = activity.findViewById(R.id.full_ctrl_difination_text);
        assertEquals("标清", current.getText().toString());

        current.performClick();
        // One second of looper time passes before the menu rows are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView menu = activity.findViewById(R.id.definition_menu_recyclerview);
        assertEquals(2, menu.getAdapter().getItemCount());
        View row = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            // The row for 高清 is found by its title text rather than by position.
            TextView title = menu.getChildAt(i).findViewById(R.id.play_ctrl_definition_item_text);
            if ("高清".equals(title.getText().toString())) {
                row = menu.getChildAt(i);
            }
        }
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("高清", player.presenter.getCurrentItem().getCurrentDefinitionRate().getTitle());
        assertEquals("高清", current.getText().toString());
        // After the switch the player is playing again, and both the presenter and the full-screen
        // label report 高清.
        assertTrue(player.isPlaying());
    }

    /**
     * Wraps one rate with the given quality and title in a DefinitionDisplay, which is the form
     * the item's definition list takes.
     */
    private static DefinitionDisplay definition(int quality, String title) {
        DefinitionRate rate = new DefinitionRate();
        rate.setQuality(quality);
        rate.setTitle(title);
        DefinitionDisplay display = new DefinitionDisplay();
        display.addDefinitionRate(rate);
        return display;
    }
}
