/*
 * Hosts a video surface inside an inflated layout and connects a PlayController, which draws the
 * on-screen controls, to an IPlayPresenter that subclasses assign. Clicks on the controller's
 * views arrive in onClick and become presenter actions. The presenter calls back through the
 * PlayerViewControl methods to update the controls, for example attachPlayer, bindPlayer,
 * setBuffering and onStopped. attachPlayer must run before definition clicks and
 * setOnTouchListener, because both read the player field it stores. Orientation picks the
 * full-screen or small-screen control layout, both at inflation and on each configuration change.
 */
package com.cyveto.coplay.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;
import bf.cloud.android.playutils.BFCloudPlayer;

import com.cyveto.coplay.bean.DefinitionDisplay;
import com.cyveto.coplay.bean.WebItem;
import com.cyveto.coplay.cloud.R;
import com.cyveto.coplay.cloud.controller.IPlayController;
import com.cyveto.coplay.cloud.controller.PlayController;
import com.cyveto.coplay.cloud.controller.PlayGestureListener;
import com.cyveto.coplay.cloud.controller.VideoTouchHandler;
import com.cyveto.coplay.cloud.presenter.IPlayPresenter;
import com.cyveto.coplay.cloud.util.CloudUtils;
import com.cyveto.coplay.player.BasePlayer;
import com.cyveto.sports.common.util.LogUtils;
import com.dorvilin.statistics.DTPlayParaItem;
import com.dorvilin.statistics.StatisticsAgent;

import java.util.ArrayList;

public abstract class BfPlayerView extends RelativeLayout implements View.OnClickListener, PlayerViewControl {
    protected Context context;
    protected ViewGroup rootView;
    /**
     * Assigned only in attachPlayer and dereferenced without a null check by
     * onClickDefinitionTitle and setOnTouchListener.
     */
    private BasePlayer player;
    protected WebItem webItem;
    protected String maskUrl;
    protected PlayController controller;
    /**
     * Set by onStopped and never cleared in this class; when showControlBarOnPlay is false,
     * bindPlayer shows controls only while this is still false.
     */
    private boolean stopped;
    /**
     * Replaced each time getSurfaceView runs, so any holder of the old surface must be given the
     * new one after resetSurface.
     */
    protected VideoViewSurfaceView surfaceView;
    private RelativeLayout surfaceContainer;

    protected IPlayPresenter presenter;

    public BfPlayerView(Context context) {
        super(context);
        // initView is overridable and runs inside the constructor, so a subclass override runs
        // before that subclass's own field initializers.
        initView(context);
    }

    public BfPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BfPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        this.context = context;
        // With a root and attachToRoot true, inflate returns the root itself, so rootView is this
        // view.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_bf_player_view, this, true);
        // getPlayType is called here during construction, so an implementation must not depend on
        // subclass fields that are not yet initialized.
        controller = new PlayController(getContext(), rootView, getPlayType());
        controller.setClickListener(this);
        controller.setControllerListener(new IPlayController.OnControllerListener() {
            @Override
            public void onClickDefinitionItem(DefinitionDisplay clickedDef) {
                onClickDefinitionTitle(clickedDef);
            }
        });
        // An orientation that is neither landscape nor portrait leaves the controller in whatever
        // layout it was constructed with.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controller.switchToFullScreen();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            controller.switchToSmallScreen();
        }
        surfaceContainer = (RelativeLayout) rootView
                .findViewById(R.id.surface_view_container);
        surfaceContainer.addView(getSurfaceView());
    }

    private View getSurfaceView() {
        surfaceView = new VideoViewSurfaceView(getContext());
        return surfaceView;
    }

    /**
     * Drops every child of the container and adds a fresh VideoViewSurfaceView, which becomes
     * surfaceView. The caller must hand the new surface to the presenter, as
     * BfVodPlayerView.stopPlayer does.
     */
    protected final void resetSurface() {
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(getSurfaceView());
    }

    /**
     * Reached from the controller's definition menu. The click is ignored when there is no current
     * item or no definition list. It is refused while a definition change is in progress. It is
     * answered with a toast when the player is not IDLE and already plays that quality. Otherwise
     * the menu and controls are hidden and the presenter is asked to switch.
     */
    private void onClickDefinitionTitle(DefinitionDisplay clickedDef) {
        if (presenter.getCurrentItem() == null || presenter.getCurrentItem().getAllDefinitions() == null)
            return;
        if (player.getState() == BFCloudPlayer.STATE.DEFINITION_CHANGING_WHEN_PAUSED
                || player.getState() == BFCloudPlayer.STATE.DEFINITION_CHANGING_WHEN_PLAYING) {
            Toast.makeText(getContext(), "当前正为你切换清晰度!请稍后再试", Toast.LENGTH_LONG).show();
            return;
        }
        // An IDLE player skips the same-quality check, so even the current quality is passed on to
        // the presenter.
        if (player.getState() != BFCloudPlayer.STATE.IDLE && clickedDef.isEqualseQuality(player.getCurrentDefinition())) {
            Toast.makeText(getContext(), "当前正在播放你选择的清晰度!", Toast.LENGTH_LONG).show();
        } else {
            controller.hideDefinitionMenu();
            controller.setDefinition(clickedDef);
            controller.hideControls();
            presenter.onClickDefinitionTitle(clickedDef, false);
        }
    }

    public void pausePlayer() {
        presenter.onStop();
    }

    /**
     * A null webItem is ignored entirely, with no statistics item, event count or loading layout.
     * The statistics item is set before playItem so the presenter already holds it when playback
     * starts.
     */
    public final void play(WebItem webItem, DTPlayParaItem dtPlayParaItem) {
        if (webItem != null) {
            presenter.setStatisticsItem(dtPlayParaItem);
            this.webItem = webItem;
            // Counted once for each call with a non-null item.
            StatisticsAgent.onEvent(context, "video_play_count");
            LogUtils.verbose("umeng", "video_play_count  计数一次");
            controller.setHdCloud(this.webItem.isShowHDCloud());
            controller.showInitLoadingLayout();
            presenter.playItem(this.webItem, false, -1, 0);
        }
    }

    /**
     * The presenter is released first, then the controller shows init loading and its hide timer is cancelled.
     */
    public void stopPlayer() {
        presenter.release();
        controller.showInitLoadingLayout();
        controller.cancelHideTimer();
    }

    @Override
    public void onClick(View v) {
        // Subclasses call this first and then test their own ids. The play image, the
        // failed-replay view and the small play/pause image all end in presenter.onPlayBtnClicked.
        if (v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_small_change2fullscreen_img) {
            presenter.onStart();
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.full_ctrl_back_image) {
            presenter.onBackPressed();
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.full_ctrl_VrGlasses_img) {
            presenter.toggleEyeMode();
            controller.hideControls();
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.full_ctrl_VrGyro_img) {
            presenter.toggleControlMode();
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.full_ctrl_play_img
                || v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_failed_replay_view) {
            presenter.onPlayBtnClicked();
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_small_play_pause_img) {
            presenter.onPlayBtnClicked();
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.small_ctrl_back_img) {
            handleBack();
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.full_ctrl_difination_text) {
            onClickCurrentDefinition();
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_no_network_setting_layout) {
            // Opens the system settings screen using the platform's settings action string.
            Intent intent = new Intent("android.settings.SETTINGS");
            context.startActivity(intent);
        } else if (v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_3g_continue_play_btn
                || v.getId() == com.cyveto.coplay.cloud.R.id.play_ctrl_small_mobile_net_play_img) {
            // Resumes on a mobile network with the presenter's current item, not the webItem
            // field.
            presenter.onClickContinuePlayBtn(presenter.getCurrentItem(), true);
        } else if (v.getId() == R.id.full_ctrl_fullscreen_share_img) {
            controller.hideControls();
        }
    }

    /**
     * In landscape the presenter decides what back means. In any other orientation playback is
     * stopped and the hosting Activity is finished, which requires context to be an Activity. The
     * method always returns true, so the back key is always consumed.
     */
    private boolean handleBack() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            presenter.onBackPressed();
        } else {
            presenter.stopPlayback();
            ((Activity) context).finish();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills the definition menu with the current item's list, and does nothing when either the
     * item or the list is missing.
     */
    private void onClickCurrentDefinition() {
        if (presenter.getCurrentItem() == null || presenter.getCurrentItem().getAllDefinitions() == null)
            return;
        controller.setDefinitionList(presenter.getCurrentItem().getAllDefinitions());
    }

    /**
     * When true, bindPlayer shows the controls even after onStopped has set stopped.
     */
    private boolean showControlBarOnPlay;

    protected void setShowControllBarOnPlay(boolean show) {
        showControlBarOnPlay = show;
    }

    /**
     * Requires a non-null current item. With no definitions, the definition is cleared and the
     * HD cloud flag is left unchanged.
     */
    @Override
    public void bindPlayer(BasePlayer player) {
        WebItem currentItem = presenter.getCurrentItem();
        ArrayList<DefinitionDisplay> allDefinitions = currentItem.getAllDefinitions();
        if (allDefinitions == null || allDefinitions.size() == 0) {
            // The cast selects the setDefinition overload that takes a DefinitionDisplay.
            controller.setDefinition((DefinitionDisplay) null);
        } else {
            controller.setDefinition(currentItem.getCurrentDefinitionRate());
            controller.setHdCloud(currentItem.isShowHDCloud());
        }
        // The watermark is visible only when getBrandwm() is 1.
        controller.setWatermarkVisible(currentItem.getBrandwm() == 1);
        // Once a player is bound, every loading overlay is removed: switch info, init loading and
        // seek loading.
        controller.dismissSwitchDefinitionInfo();
        controller.dismissInitLoadingLayout();
        controller.dismissSeekLoadingLayout();
        // With showControlBarOnPlay true the controls are always shown. With it false they are
        // shown only if onStopped has not yet run.
        if (showControlBarOnPlay) {
            showControls();
        } else {
            if (!stopped) {
                showControls();
            }
        }
    }

    @Override
    public void onStopped() {
        if (controller != null) {
            controller.showCompletionLayout();
        }
        // Set after the completion layout is shown; nothing in this class resets it.
        stopped = true;
    }

    @Override
    public final void showFailedView(boolean netError, int errorCode) {
        if (controller != null) {
            controller.showFailedLayout(netError, errorCode);
        }
    }

    @Override
    public final void setBuffering(boolean buffering) {
        // Entering buffering hides the controls before showing the indicator; leaving buffering
        // only dismisses the seek loading layout.
        if (buffering) {
            controller.hideControls();
            controller.showBuffering();
        } else {
            controller.dismissSeekLoadingLayout();
        }
    }

    @Override
    public final void bindWebItem(WebItem webItem) {
        // The definition is picked from the presenter's current item, while the title and HD flag
        // come from the argument. A null pick leaves the previous definition label in place.
        DefinitionDisplay pickDefDisplay = CloudUtils.pickDefinition(presenter.getCurrentItem().getServerDefinitionRates());
        if (pickDefDisplay != null) {
            controller.setDefinition(pickDefDisplay);
        }
        controller.setTitle(webItem.getTitle());
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controller.switchToFullScreen();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            controller.switchToSmallScreen();
        }
        // The init loading layout stays up until bindPlayer dismisses it.
        controller.showInitLoadingLayout();
        controller.setHdCloud(webItem.isShowHDCloud());
    }

    @Override
    public void updateProgress(long current, long duration) {
    }

    @Override
    public final void hideControls() {
        controller.showPlaying();
    }

    protected void showControls() {
        controller.showControls();
    }

    public final boolean isPlaying() {
        // Returns false when no presenter has been assigned yet.
        return presenter != null && presenter.isPlaying();
    }

    @Override
    public final void resetControls() {
        controller.dismissSwitchDefinitionInfo();
        controller.showPauseLayout();
    }

    @Override
    public final void showMobileNetView() {
        // The null check covers calls that arrive before initView has created the controller.
        if (controller != null) {
            controller.showMobileNetLayout();
        }
    }

    @Override
    public final void dismissNetworkViews() {
        if (controller != null) {
            controller.dismissMobileNetLayout();
            controller.dismissNetWorkDisableView();
        }
    }

    @Override
    public void setVrControl(boolean isVR, BFVRConst.ControlMode mode, BFVRConst.EyeNum eyeNum) {
        controller.setVrMode(isVR, mode, eyeNum);
    }

    /**
     * Both listeners are created lazily on first use and then reused for later items.
     */
    private PlayGestureListener controllerTouchListener;
    private VideoTouchHandler vrTouchListener;

    // Uses the attached player field, not the argument.
    @Override
    public void setOnTouchListener(final WebItem webItem, BasePlayer player) {
        // The VR handler is chosen only for a VR item whose player is in touch control mode. Any
        // other case uses the gesture listener on rootView. Both webItem and the attached player
        // must be non-null.
        if (webItem.isVR() && this.player.getControlMode() == BFVRConst.ControlMode.TOUCH) {
            if (vrTouchListener == null) {
                vrTouchListener = new VideoTouchHandler(context, this.player,
                        new VideoTouchHandler.TouchCallback() {

                            @Override
                            public final void onTap() {
                                // A true result from either hide call ends the tap there.
                                // hideShareMenu is not reached if hideDefinitionMenu returned
                                // true.
                                if (!controller.hideDefinitionMenu() && !controller.hideShareMenu()) {
                                    if (controller.isControlsShown()) {
                                        // With autoSwitchOrientation, a tap on visible controls
                                        // calls onBackPressed in full screen and onStart
                                        // otherwise, instead of hiding the controls and menus.
                                        if (autoSwitchOrientation) {
                                            if (controller.isFullScreen()) {
                                                presenter.onBackPressed();
                                            } else {
                                                presenter.onStart();
                                            }
                                        } else {
                                            controller.hideControls();
                                            controller.hideShareMenu();
                                            controller.hideDefinitionMenu();
                                        }
                                    } else {
                                        showControls();
                                    }
                                }
                            }

                            @Override
                            public final boolean canHandle() {
                                // The VR handler acts only while the presenter reports playing.
                                return presenter.isPlaying();
                            }
                        }
                );
            }
            // The handler is still created when the player has no video view; it is just not
            // attached.
            VideoViewSurfaceView videoView = this.player.getVideoView();
            if (videoView != null) {
                videoView.setOnTouchListener(vrTouchListener);
            }
        } else {
            if (controllerTouchListener == null) {
                // The cast requires context to be an Activity.
                controllerTouchListener = new PlayGestureListener(
                        (Activity) context, rootView, new ControllerCallback());
            }
            VideoViewSurfaceView videoView = this.player.getVideoView();
            if (videoView != null) {
                videoView.setOnTouchListener(controllerTouchListener);
            }
        }
    }

    /**
     * Lets the gesture listener read position and duration from the presenter, send seeks back to
     * it, and toggle the control bar.
     */
    private final class ControllerCallback implements PlayGestureListener.GestureCallback {

        @Override
        public final long getPosition() {
            return presenter.getCurrentPosition();
        }

        @Override
        public final long getDuration() {
            return presenter.getDuration();
        }

        @Override
        public final void hideCtrlBar() {
            if (!controller.hideDefinitionMenu() && !controller.hideShareMenu()) {
                // Unlike the VR tap, the controls are also shown when isDefinitionMenuShown
                // reports true, not only when they are hidden.
                if (controller.isDefinitionMenuShown() || !controller.isControlsShown()) {
                    showControls();
                } else {
                    if (autoSwitchOrientation) {
                        if (controller.isFullScreen()) {
                            presenter.onBackPressed();
                        } else {
                            presenter.onStart();
                        }
                    } else {
                        controller.hideControls();
                    }
                }
            }
        }

        @Override
        public final void seekTo(long position) {
            // The cast keeps the low 32 bits, so a position of 2147483648 arrives as -2147483648.
            presenter.seekTo((int) position);
            controller.showBuffering();
        }

        @Override
        public final boolean isReady() {
            // Play type 1 is ready once isOverlayShown returns false. Other types are ready only
            // while playing.
            if (getPlayType() == 1) {
                return !controller.isOverlayShown();
            }
            return presenter.isPlaying();
        }

        @Override
        public final boolean canSeek() {
            return isSupportSeek();
        }

    }

    /**
     * Read through ControllerCallback.canSeek to allow or block seek gestures.
     */
    protected abstract boolean isSupportSeek();

    /**
     * Called during construction and by isReady, where the value 1 switches the readiness rule to
     * the overlay check.
     */
    protected abstract int getPlayType();

    @Override
    public final void refreshMask() {
        controller.dismissSwitchDefinitionInfo();
        controller.showMaskLayout(maskUrl);
    }

    @Override
    public final void setDefinition(DefinitionDisplay definition, boolean autoSwitch, boolean buffering) {
        controller.showSwitchDefinitionLoadingView(definition, autoSwitch, buffering);
    }

    @Override
    public final void setNetworkSpeed(float speed) {
        controller.setNetworkSpeed(speed);
    }

    @Override
    public final void attachPlayer(BasePlayer player) {
        // The player is stored first, then the controls are rebound from the presenter's current
        // item, which must be non-null.
        this.player = player;
        bindWebItem(presenter.getCurrentItem());
    }

    @Override
    public final void setSwitchDefinition(boolean success, DefinitionDisplay toDefinition) {
        controller.updateSwitchDefinitionState(success, toDefinition);
        // The HD flag is refreshed whether or not the switch succeeded.
        controller.setHdCloud(presenter.getCurrentItem().isShowHDCloud());
    }

    @Override
    public final void showNetWorkDisableView() {
        if (controller != null) {
            controller.showNetWorkDisableView(null);
        }
    }

    @Override
    public final void dismissSeekLoading() {
        controller.dismissSeekLoadingLayout();
    }

    /**
     * Unlike initView, any orientation that is not landscape takes the switchToSmallScreen branch.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controller.switchToFullScreen();
        } else {
            controller.switchToSmallScreen();
        }
    }

    private boolean autoSwitchOrientation;

    public void setAutoSwitchOrientationWhenClickSurface(boolean auto) {
        autoSwitchOrientation = auto;
    }

    private PlayerInitListener playerInitListener;

    public void setPlayerInitListener(PlayerInitListener playerInitListener) {
        this.playerInitListener = playerInitListener;
    }

    public DTPlayParaItem getDTPlayParaItem() {
        return presenter.getStatisticsItem();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In full screen the parent is told not to intercept, so drags stay with this view. In
        // small screen the parent may take them. The event always continues to super.
        getParent().requestDisallowInterceptTouchEvent(
                controller.isFullScreen());
        return super.onInterceptTouchEvent(ev);
    }

    public static interface OnControllerBarVisibilityListener {

    }

    public void setControllerBarVisibilityListener(
            OnControllerBarVisibilityListener controlBarListener) {
        controller.setPlayerViewCallback(controlBarListener);
    }

    public static interface NetworkChangeListener {

    }

    public void setNetworkChangeListener(NetworkChangeListener playerListener) {
        // The listener is passed straight to the presenter and is not kept here.
        presenter.setPlayerListener(playerListener);
    }

    public void setHasLocked(boolean locked) {
        // The locked flag is passed unchanged as the presenter's play-on-resume setting.
        presenter.setPlayOnResume(locked);
    }

    public static interface ShareListener {

    }

    private ShareListener shareListener;

    public void setShowShareListener(ShareListener listener) {
        shareListener = listener;
    }


}
