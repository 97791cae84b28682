/*
 * Full-screen on-demand video player. start() passes a URL in the "url" extra, onCreate wraps it
 * in a WebItem and starts playback with seeking disabled, and the lifecycle methods pause and stop
 * the player. A click on the back view finishes the activity.
 */
package com.cyveto.coplay.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.WebItem;
import com.cyveto.coplay.player.view.BfVodPlayerView;
import com.cyveto.sports.common.base.BaseActivity;
import com.dorvilin.statistics.DTPlayParaItem;

public class PlayActivity extends BaseActivity implements View.OnClickListener {
    private WebItem webItem;
    private BfVodPlayerView player;
    private View backButton;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        backButton = findViewById(R.id.iv_back);
        player = (BfVodPlayerView) findViewById(R.id.video_player);
        backButton.setOnClickListener(this);

        player.setSupportSeek(false);
        // The field starts null in a newly created activity, so the item is built here from the
        // intent's url extra as non-live, non-replay, non-VR playback.
        if (webItem == null) {
            String url = getIntent().getStringExtra("url");
            webItem = new WebItem();
            webItem.setBrandwm(1);
            webItem.setLive(false);
            webItem.setReplay(false);
            webItem.setVR(false);
            webItem.setSite("bfonline");
            webItem.setVodPlayUrl(url);
            webItem.setVrRenderMode("sphere");
        }
        player.play(webItem, new DTPlayParaItem());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only when something is playing; nothing in this class resumes it.
        if (player != null && player.isPlaying()) {
            player.pausePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stopPlayer();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener, but the check keeps any other view
        // from finishing the activity.
        if (v == backButton) {
            finish();
        }
    }
}
