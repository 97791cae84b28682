/*
 * Specializes the player view for on-demand playback: a VodPlayPresenter tied to the hosting
 * Activity is created before the base layout, and the controller's seek bar reports to this view.
 * Dragging the seek bar stops the presenter's timer when it starts and seeks on release; presenter
 * progress is pushed back to the controller as ints. Share targets, the sequence menu and
 * next-item clicks go to an optional VideoPlayerFragmentListener. stopPlayer clears that listener
 * and installs a fresh surface before the base release.
 */
package com.cyveto.coplay.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.cyveto.coplay.bean.WebItem;
import com.cyveto.coplay.cloud.presenter.VodPlayPresenter;
import com.cyveto.coplay.player.BasePlayer;
import com.cyveto.sports.common.util.LogUtils;

import java.lang.ref.WeakReference;

public class BfVodPlayerView extends BfPlayerView implements
        SeekBar.OnSeekBarChangeListener {

    private VideoPlayerFragmentListener fragmentListener;

    @Override
    protected final void initView(Context context) {
        // The presenter is created before super.initView but gets the surface only afterwards,
        // once the base class has created it. context must be an Activity, and the presenter holds
        // it only through a WeakReference.
        presenter = new VodPlayPresenter(new WeakReference<>((Activity) context), this);

        super.initView(context);
        controller.setSeekBarEnabled(false, true);
        controller.setSeekBarListener(this);
        controller.setCollectVisible(true);
        controller.setShareVisible(false);
        // maskUrl is still null here during construction, since setMaskUrl cannot have run yet.
        controller.showMaskLayout(maskUrl);
        presenter.setVideoView(surfaceView);
    }

    @Override
    protected final boolean isSupportSeek() {
        // Defaults to true and is consulted only when a seek gesture asks canSeek.
        return supportSeek;
    }

    private boolean supportSeek = true;

    public void setSupportSeek(boolean supportSeek) {
        this.supportSeek = supportSeek;
    }

    @Override
    protected int getPlayType() {
        // Type 0, so ControllerCallback.isReady follows presenter.isPlaying rather than the
        // overlay.
        return 0;
    }

    public BfVodPlayerView(Context context) {
        super(context);
    }

    public BfVodPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BfVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void stopPlayer() {
        // The listener is cleared and the new surface reaches the presenter before the base class
        // releases the presenter.
        setVideoPlayerFragmentListener(null);
        resetSurface();
        presenter.setVideoView(surfaceView);
        super.stopPlayer();
    }

    @Override
    public void onClick(View v) {
        LogUtils.debug("BfVodPlayerView", "jdoe onClick() id=" + v.getId());
        super.onClick(v);
        if (v.getId() == com.cyveto.coplay.cloud.R.id.full_ctrl_collect_img) {
            if (fragmentListener != null) {
                controller.isCollected();
            }
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.full_ctrl_next_img) {
            if (fragmentListener != null) {
                fragmentListener.onClickNextItem(webItem);
            }
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.small_ctrl_shared_img
                || v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_completion_share_img) {
            // In landscape the share menu opens inside the controller.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                controller.showShareMenu();
            } else {
                if (fragmentListener != null) {
                }
            }
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_mask_play_img
                || v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_completion_retry_img
                || v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_failed_retry_layout) {
            // The mask play, completion retry and failed retry controls all replay the current
            // webItem, with true as the second playItem argument.
            onClickPlayButton();
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.full_ctrl_seq_menu_text) {
            controller.hideControls();
            if (fragmentListener != null)
                fragmentListener.onClickMenuBtn();
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_share_webchat_layout) {
            // For each share target the listener is notified if set; the share menu is then hidden
            // and presenter.onBackPressed is called whether or not a listener exists.
            if (fragmentListener != null) {
                fragmentListener.onClickShareWebChat();
            }
            controller.hideShareMenu();
            presenter.onBackPressed();
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_share_webchat_friends_circle_layout) {
            if (fragmentListener != null) {
                fragmentListener.onClickShareWebChatFriendCircle();
            }
            controller.hideShareMenu();
            presenter.onBackPressed();
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_share_qq_layout) {
            if (fragmentListener != null) {
                fragmentListener.onClickShareQQ();
            }
            controller.hideShareMenu();
            presenter.onBackPressed();
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_share_qq_zone_layout) {
            if (fragmentListener != null) {
                fragmentListener.onClickShareQQZone();
            }
            controller.hideShareMenu();
            presenter.onBackPressed();
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_share_weibo_layout) {
            if (fragmentListener != null) {
                fragmentListener.onClickShareWeibo();
            }
            controller.hideShareMenu();
            presenter.onBackPressed();
        }
    }

    private void onClickPlayButton() {
        LogUtils.debug("BfVodPlayerView", "onClickPlayButton webItem = " + webItem);
        // Returns early only when webItem is null and a fragment listener is set; with no
        // listener, playItem is still called.
        if (webItem == null && fragmentListener != null) {
            return;
        }
        presenter.playItem(webItem, true, -1, 0);
    }

    /**
     * Receives the fragment-level actions routed out of onClick.
     */
    public static interface VideoPlayerFragmentListener {

        public void onClickShareQQZone();

        public void onClickShareQQ();

        public void onClickShareWeibo();

        public void onClickShareWebChatFriendCircle();

        public void onClickShareWebChat();

        public void onClickMenuBtn();

        public void onClickNextItem(WebItem item);

    }

    public void setVideoPlayerFragmentListener(VideoPlayerFragmentListener listener) {
        fragmentListener = listener;
    }

    /**
     * The url is kept for refreshMask, and the title and mask are applied at once if the
     * controller exists.
     */
    public void setMaskUrl(String url, String title) {
        maskUrl = url;
        if (controller != null) {
            controller.setTitle(title);
            controller.showMaskLayout(url);
        }
    }

    @Override
    public final void showControls() {
        // Skips the call when the controls are already visible. Base-class paths that call
        // showControls reach this version.
        if (controller != null && !controller.isControlsShown()) {
            controller.showControls();
        }
    }

    @Override
    public void setShowControllBarOnPlay(boolean show) {
        super.setShowControllBarOnPlay(show);
    }

    @Override
    public final void bindPlayer(final BasePlayer player) {
        super.bindPlayer(player);
    }

    @Override
    public final void onStopped() {
        super.onStopped();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        controller.showControls();
        // The seek uses the seek bar's progress at release, after the controls are shown again.
        presenter.seekTo(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The presenter's player timer is stopped when dragging starts. The seek happens only when
        // the drag ends.
        controller.showControls();
        presenter.stopPlayerTimer();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The position label follows every progress change, whether from the user or from
        // updateProgress.
        controller.setPosition(progress);
    }

    public void setMenuBtnEnable(boolean enable) {
        controller.setSeqMenuVisible(enable);
    }

    public void setNextBtnEnable(boolean enable) {
        controller.setNextEnabled(enable);
    }

    @Override
    public final void updateProgress(long current, long duration) {
        // Both values are narrowed to int for the controller's seek bar.
        controller.updateProgress((int) current, (int) duration);
    }

    public void setCollectBtnClicked(boolean isCollected) {
        if (controller != null) {
            controller.setCollected(isCollected);
        }
    }

    public long getCurrentPosition() {
        return presenter.getCurrentPosition();
    }

    public long getDuration() {
        return presenter.getDuration();
    }

}
