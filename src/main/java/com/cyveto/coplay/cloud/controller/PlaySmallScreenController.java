/*
 * Builds the small-screen control UI from play_controller_small_layout, adds its root view to the
 * given container at match-parent size, and handles the controller calls that apply to it: the
 * play/pause icon, position and duration text, the seek bar, the title and the animated top and
 * bottom bars. Calls for features the small screen lacks are empty or return false. screenType,
 * fixed at construction, decides which header elements are hidden and how the top bar behaves. The
 * collected and completed flags live only in this instance, which is why PlayController reads
 * isCollected before replacing it.
 */
package com.cyveto.coplay.cloud.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import bf.cloud.android.base.BFVRConst;

import com.cyveto.coplay.bean.DefinitionDisplay;
import com.cyveto.coplay.cloud.R;
import com.cyveto.coplay.cloud.util.CloudUtils;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.LogUtils;

import java.util.ArrayList;

/**
 * 小屏播放控制UI
 */
final class PlaySmallScreenController extends BasePlayController {

    private View backButton;
    private View shareButton;
    private View controlBar;
    private View topBar;
    private View bottomBar;
    private View fullScreenButton;
    private ImageView playPauseButton;
    private TextView positionText;
    private TextView durationText;
    private SeekBar seekBar;
    private TextView titleText;
    private int screenType;
    private boolean completed;
    private boolean collected;

    @SuppressLint("InflateParams")
    PlaySmallScreenController(Context context, ViewGroup container, int screenType) {
        super(context, R.layout.play_controller_small_layout, screenType);
        // This log still prints the inherited TAG value; the subclass name is used from the next
        // line on.
        LogUtils.debug(TAG, "PlaySmallScreenController");
        TAG = "PlaySmallScreenController";

        this.screenType = screenType;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        // The view joins the container here, so the caller must remove any previous controller's
        // view first.
        container.addView(rootView);

        this.positionText = (TextView) rootView.findViewById(R.id.play_ctrl_small_pos);
        this.durationText = (TextView) rootView.findViewById(R.id.play_ctrl_small_dur);
        this.seekBar = (SeekBar) rootView.findViewById(R.id.play_ctrl_small_seekbar);
        this.fullScreenButton = rootView.findViewById(R.id.play_ctrl_small_change2fullscreen_img);
        this.controlBar = rootView.findViewById(R.id.play_ctrl_small_ctrlbar_layout);
        this.playPauseButton = (ImageView) rootView.findViewById(R.id.play_ctrl_small_play_pause_img);

        this.backButton = rootView.findViewById(R.id.small_ctrl_back_img);
        this.titleText = (TextView) rootView.findViewById(R.id.play_ctrl_small_title_text);
        this.topBar = rootView.findViewById(R.id.small_ctrl_controller_top_bar);
        this.bottomBar = rootView.findViewById(R.id.small_ctrl_controller_bottom_bar);
        this.shareButton = rootView.findViewById(R.id.small_ctrl_shared_img);

        // Types 1 and 2 take back and share out of the layout with GONE but leave the title
        // INVISIBLE, so it still takes up its space; setShareVisible and setBackVisible can show
        // the buttons again later.
        if (this.screenType == 1 || screenType == 2) {
            // 单双屏,无返回、分享、title
            this.backButton.setVisibility(View.GONE);
            this.shareButton.setVisibility(View.GONE);
            this.titleText.setVisibility(View.INVISIBLE);
        }

        // 水印文案添加左右间隔
        View watermarkLayout = rootView.findViewById(R.id.play_ctrl_watermark_layout);
        if (this.screenType == 0) {
            // Only type 0 gets margins, 13 dp on each side and 17 dp on top, written into the
            // existing params object in place.
            RelativeLayout.LayoutParams watermarkLp = (RelativeLayout.LayoutParams) watermarkLayout.getLayoutParams();
            int marginTop = DisplayUtil.dpToPx(context, 17);
            int marginHor = DisplayUtil.dpToPx(context, 13);
            watermarkLp.setMargins(marginHor, marginTop, marginHor, 0);
        }
    }

    @Override
    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener seekListener) {
        this.seekBar.setOnSeekBarChangeListener(seekListener);
    }

    @Override
    public void setClickListener(View.OnClickListener l) {
        // The base class wires its own views first; these four buttons then share the same
        // listener, which receives the clicked view.
        super.setClickListener(l);

        this.shareButton.setOnClickListener(l);
        this.fullScreenButton.setOnClickListener(l);
        this.backButton.setOnClickListener(l);
        this.playPauseButton.setOnClickListener(l);
    }

    @Override
    protected void applyDefinitionText(DefinitionDisplay definition) {
        // 小屏不显示此提示
    }

    @Override
    public void showPauseLayout() {
        LogUtils.debug(TAG, "showPauseLayout");
        // Shows play_ctrl_small_play_ on the play/pause button; unlike showPlaying this does not
        // call the base class.
        this.playPauseButton.setImageResource(R.drawable.play_ctrl_small_play_);

    }

    @Override
    public void showPlaying() {
        LogUtils.debug(TAG, "showPlayingLayout");
        super.showPlaying();
        // The base class runs first, then the icon switches to play_ctrl_small_pause.
        this.playPauseButton.setImageResource(R.drawable.play_ctrl_small_pause);
    }

    @Override
    public void updateProgress(int progress, int duration) {
        this.positionText.setText(CloudUtils.formatTime(progress));
        this.durationText.setText(CloudUtils.formatTime(duration));

        // Max is set before progress because SeekBar clamps progress to its current max: with an
        // old max of 100, progress 5000 would be cut to 100. Secondary progress mirrors the played
        // position, so no separate buffered range shows.
        this.seekBar.setMax(duration);
        this.seekBar.setProgress(progress);
        this.seekBar.setSecondaryProgress(progress);
    }

    @Override
    public void setPosition(int currentPosition) {
        // Text only; the seek bar keeps its last position until updateProgress runs.
        this.positionText.setText(CloudUtils.formatTime(currentPosition));
    }

    @Override
    public void setTitle(String title) {
        // Only screen type 0 writes the title. A null or empty title keeps the previous text.
        if (this.screenType == 0) {
            if (!TextUtils.isEmpty(title)) {
                this.titleText.setText(title);
            }
        }
    }

    @Override
    public void hideControls() {
        // The top animation runs only if the top bar is visible. The whole bar becomes GONE only
        // when the bottom animation ends, so isControlsShown() stays true while it plays.
        if (this.topBar.getVisibility() == View.VISIBLE) {
            Animation topAnimation = AnimationUtils.loadAnimation(this.context, R.anim.play_ctrl_top_out);
            this.topBar.startAnimation(topAnimation);
        }

        Animation bottomAnimation = AnimationUtils.loadAnimation(this.context, R.anim.play_ctrl_bottom_out);
        bottomAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                controlBar.setVisibility(View.GONE);
            }
        });

        this.bottomBar.startAnimation(bottomAnimation);
    }

    @Override
    public void showControls() {
        this.controlBar.setVisibility(View.VISIBLE);

        // Screen type 2 never shows the top bar. Once markPlaybackEnded() has run, other types hide
        // it too. Type 1 adds 40 dp of bottom padding to the top bar.
        if (this.screenType != 2) {
            if (this.screenType == 1) {
                int bottom = DisplayUtil.dpToPx(context, 40);
                // setPadding replaces the padding rather than adding to it, so repeated calls keep
                // it at 40 dp.
                this.topBar.setPadding(0, 0, 0, bottom);
            }
            if (!this.completed) {
                Animation topAnimation = AnimationUtils.loadAnimation(this.context, R.anim.play_ctrl_top_in);
                this.topBar.startAnimation(topAnimation);
            } else {
                // No line in this class sets the top bar VISIBLE again once it is GONE.
                this.topBar.setVisibility(View.GONE);
            }
        } else {
            this.topBar.setVisibility(View.GONE);
        }

        Animation bottomAnimation = AnimationUtils.loadAnimation(this.context, R.anim.play_ctrl_bottom_in);
        this.bottomBar.startAnimation(bottomAnimation);
    }

    @Override
    public void setVrMode(boolean isVr, BFVRConst.ControlMode controlMode, BFVRConst.EyeNum eyeNum) {
        // 小屏不需要处理
    }

    @Override
    public void setBufferProgress(int level) {
        // 小屏不需要处理
    }

    @Override
    public void cancelHideTimer() {
        // 小屏不需要处理
    }

    @Override
    public boolean isControlsShown() {
        // isShown is true only if controlBar and every ancestor are visible and the view is
        // attached, so a hidden container also reports false.
        return this.controlBar.isShown();
    }

    @Override
    public boolean isCollected() {
        // Kept in memory only and drawn nowhere in this class; PlayController reads it before a
        // swap and writes it back after.
        return this.collected;
    }

    @Override
    public void setCollected(boolean selected) {
        this.collected = selected;
    }

    @Override
    public void setSeqMenuVisible(boolean show) {
        // 小屏不需要处理
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        // 小屏不需要处理
    }

    @Override
    public void setCollectVisible(boolean show) {
        // 小屏不需要处理
    }

    @Override
    public void setSeekBarEnabled(boolean hidden, boolean enabled) {
        // Hiding leaves the SeekBar's enabled state as it was. When shown, enabled is passed to
        // setEnabled unchanged.
        if (hidden) {
            this.seekBar.setVisibility(View.INVISIBLE);
            this.positionText.setVisibility(View.INVISIBLE);
            this.durationText.setVisibility(View.INVISIBLE);
        } else {
            this.seekBar.setVisibility(View.VISIBLE);
            this.positionText.setVisibility(View.VISIBLE);
            this.durationText.setVisibility(View.VISIBLE);

            this.seekBar.setEnabled(enabled);
        }
    }

    @Override
    public void setDefinitionList(ArrayList<DefinitionDisplay> definitions) {
        // 小屏不需要处理
    }

    @Override
    public void setModeButton(boolean visible, boolean isVrMode) {
        // 小屏不需要处理
    }

    @Override
    public void setShareVisible(boolean visible) {
        // A missing view makes the call do nothing.
        if (this.shareButton != null) {
            this.shareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setBackVisible(boolean visible) {
        if (this.backButton != null) {
            this.backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean hideDefinitionMenu() {
        // The small screen has no menu to hide, so this and hideShareMenu always return false.
        return false;
    }

    @Override
    public boolean hideShareMenu() {
        return false;
    }

    @Override
    public void setDanmakuEnabled(boolean enabled) {
        // do nothing
    }

    @Override
    public void setControllerListener(IPlayController.OnControllerListener l) {
        // do nothing
    }

    @Override
    public void showShareMenu() {
        // do nothing
    }

    @Override
    public boolean isDefinitionMenuShown() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void markPlaybackEnded() {
        // Takes effect on the next showControls() call.
        this.completed = true;
    }

}
