/*
 * Keeps one small-screen or full-screen controller as the current one and passes each UI call on
 * to it, while copying the values into fields. When a switch method builds a new controller,
 * updateUIAfterScreenOrientationChange replays those fields onto it. playStatus, written by the
 * layout calls, picks which single layout comes back. Before the old controller is dropped, its
 * view is removed from the shared container and its feedback text is read; the small-screen switch
 * also reads its collected flag. A Handler tied to this object by a weak reference posts delayed
 * messages that hide the controls after five or six seconds and close the definition switch tip
 * after two.
 */
package com.cyveto.coplay.cloud.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import bf.cloud.android.base.BFVRConst;

import com.cyveto.coplay.bean.DefinitionDisplay;
import com.cyveto.coplay.cloud.R;
import com.cyveto.coplay.player.view.BfPlayerView;
import com.cyveto.sports.common.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 播放控制器，在小屏和全屏控制器之间切换，并在切换后恢复保存的UI状态。
 */
public final class PlayController implements IPlayController {
    /**
     * 开始播放
     */
    static final int STATUS_START = 1;
    /**
     * 暂停播放
     */
    static final int STATUS_PAUSE = 2;
    /**
     * 拖动视频
     */
    static final int STATUS_SEEK_START = 3;
    /**
     * 视频拖动结束
     */
    static final int STATUS_SEEK_END = 4;
    /**
     * 显示暂停界面
     */
    static final int STATUS_SHOW_PAUSE = 5;
    /**
     * 视频未初始化或失败
     */
    static final int STATUS_FAIL = 6;
    /**
     * 视频加载中
     */
    static final int STATUS_LOADING = 7;
    /**
     * 视频播放完成
     */
    static final int STATUS_COMPLETED = 8;
    /**
     * 视频拖动失败
     */
    static final int STATUS_SEEK_FAIL = 9;

    /**
     * 隐藏下方浮层
     */
    private static final int HIDE_CONTROLLER = 100;
    /**
     * 隐藏清晰度切换提示
     */
    private static final int HIDE_DEFINITION_HANDLE = 101;

    /**
     * Passed unchanged to every controller this class builds; showMobileNetLayout also tests it
     * for the value 2.
     */
    private final int screenType;

    /**
     * The controller all calls are forwarded to; each switch to the other screen size replaces it
     * with a newly built instance.
     */
    private IPlayController currentController;

    /**
     * Listener fields are kept so each newly built controller gets them again: the switch methods
     * hand over the seek and click listeners, and the replay hands over the controller listener.
     */
    private IPlayController.OnControllerListener controllerListener;
    private SeekBar.OnSeekBarChangeListener seekListener;
    private View.OnClickListener clickListener;
    private ViewGroup container;// 控制UI的容器
    private Context context;
    /**
     * Starts at 0, which matches no STATUS_ value, so a replay before any layout call falls into
     * the default branch and leaves the new controller's default layout.
     */
    private int playStatus;// 播放状态记录，便于切换界面时调整不同的UI逻辑优先级
    private String maskUrl;
    private String title;// 视频标题
    private DefinitionDisplay definition;
    private String savedFeedbackInput;// 切换界面时保存的mask状态
    private int errorCode;// 切换界面后，恢复mask显示时需要用到错误码
    private boolean netError;
    private boolean collectedState;
    private boolean watermarkVisible;
    private boolean backVisible;
    /**
     * definitionSwitching and switchTipVisible are set by the switch-definition calls and both
     * cleared by dismissSwitchDefinitionInfo; the replay shows the loading view only when the
     * first is set, and the result tip only when both are.
     */
    private boolean definitionSwitching;
    private boolean sharedVisible;
    private boolean autoSwitch;
    private boolean switchBuffering;
    /**
     * When true, the replay skips updateProgress, leaving the new controller's position text and
     * bar as they were built.
     */
    private boolean seekBarHidden;
    private boolean seqMenuVisible;
    private boolean nextEnabled;
    private boolean seekEnabled;
    private boolean hdCloud;
    private boolean collectVisible;
    private boolean switchSucceeded;
    private boolean switchTipVisible;
    private boolean ended;
    private boolean danmakuEnabled;
    private int progress;// 进度条进度
    private int duration;
    private boolean vrEnabled;
    private BFVRConst.ControlMode controlMode;
    private BFVRConst.EyeNum eyeMode;
    private int bufferProgress;
    private boolean modeButtonVisible;
    private boolean modeButtonVrMode;
    private final ControllerHandler handler;
    private BfPlayerView.OnControllerBarVisibilityListener playerViewCallback;

    /**
     * currentController stays null until switchToSmallScreen() or switchToFullScreen() runs. Most
     * methods below dereference it without a check, so one of those two must be called before any
     * other call. The only exceptions are the two listener setters, which store the value and skip
     * the null controller.
     */
    public PlayController(Context context, ViewGroup container, int screenType) {
        this.context = context;
        this.screenType = screenType;
        this.container = container;
        // Handler's no-argument constructor binds to the Looper of the calling thread, so a
        // PlayController must be built on a thread that has one, and its delayed messages run
        // there.
        this.handler = new ControllerHandler(this);
    }

    @Override
    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener seekListener) {
        this.seekListener = seekListener;
        if (null != this.currentController) {
            this.currentController.setSeekBarListener(this.seekListener);
        }
    }

    @Override
    public void setClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void showMaskLayout(String maskUrl) {
        this.maskUrl = maskUrl;
        // Recorded as STATUS_START, which isOverlayShown counts as an overlay and a swap replays
        // with the same maskUrl.
        this.currentController.showMaskLayout(this.maskUrl);

        this.playStatus = STATUS_START;
    }

    @Override
    public void showBuffering() {
        this.currentController.showBuffering();

        // Also reached from showMobileNetLayout when screenType is 2.
        this.playStatus = STATUS_SEEK_START;
    }

    @Override
    public void dismissSeekLoadingLayout() {
        LogUtils.debug("PlayController", "dismissSeekLoadingLayout");
        this.currentController.dismissSeekLoadingLayout();

        this.playStatus = STATUS_SEEK_END;
    }

    @Override
    public void showPauseLayout() {
        LogUtils.debug("PlayController", "showPauseLayout");
        this.currentController.showPauseLayout();

        this.playStatus = STATUS_SHOW_PAUSE;
    }

    @Override
    public void showPlaying() {
        LogUtils.debug("PlayController", "showPlayingLayout");
        this.currentController.showPlaying();

        this.playStatus = STATUS_SEEK_END;
    }

    @Override
    public void updateProgress(int progress, int duration) {
        // Stored so a swap can redraw the bar, unless the seek bar is hidden at that time.
        this.progress = progress;
        this.duration = duration;
        this.currentController.updateProgress(progress, duration);
    }

    @Override
    public void setPosition(int position) {
        // The position is not stored, so a swap shows the last updateProgress values instead.
        this.currentController.setPosition(position);
    }

    public void switchToSmallScreen() {
        boolean collected = false;
        // Returns at once if the small controller is already current, so repeated calls do not
        // rebuild the view or replay state.
        if (this.currentController instanceof PlaySmallScreenController) {
            return;
        } else {
            if (this.currentController != null) {
                // The old view must leave the container first, because the small controller's
                // constructor adds its own root view to this same container.
                this.container.removeView(this.currentController.getContainer());
                // Read before the swap, because isCollected() asks the current controller.
                collected = this.currentController.isCollected();
                // Saved for the replay, which hands it to the new controller's
                // setFeedbackInputText.
                this.savedFeedbackInput = this.currentController.getFeedbackInputText();
            }

            this.currentController = new PlaySmallScreenController(this.context, this.container, this.screenType);
            this.currentController.setSeekBarListener(this.seekListener);
            this.currentController.setClickListener(this.clickListener);

            updateUIAfterScreenOrientationChange();

            // 部分需要保存的状态，每个切换界面都需要重新逻辑一遍
            this.setCollected(collected);
        }
    }

    /**
     * Swaps in the full-screen controller, unless it is already the current one. The old view and
     * mask state are handled the same way as in switchToSmallScreen(). The collected state is taken
     * from the stored field.
     */
    public void switchToFullScreen() {
        if (this.currentController instanceof PlayFullScreenController) {
            return;
        } else {
            if (this.currentController != null) {
                this.container.removeView(this.currentController.getContainer());
                this.savedFeedbackInput = this.currentController.getFeedbackInputText();
            }

            this.currentController = new PlayFullScreenController(this.context, this.container, this.screenType);
            this.currentController.setSeekBarListener(this.seekListener);
            this.currentController.setClickListener(this.clickListener);

            updateUIAfterScreenOrientationChange();
        }
    }

    @Override
    public void showMobileNetLayout() {
        // With screenType 2, showBuffering overwrites this with STATUS_SEEK_START, so a
        // later swap restores the seek loading layout instead of the pause layout.
        this.playStatus = STATUS_PAUSE;

        if (this.screenType == 2) {
            this.showBuffering();// cast屏中暂停已固定为拖动时的提示效果
        } else {
            this.currentController.showMobileNetLayout();
        }
    }

    @Override
    public void setHdCloud(boolean hdCloud) {
        this.hdCloud = hdCloud;
        this.currentController.setHdCloud(hdCloud);
        // After forwarding, the whole replay runs on the same controller, re-applying every stored
        // value and the layout for playStatus.
        this.updateUIAfterScreenOrientationChange();
    }

    @Override
    public ViewGroup getContainer() {
        return this.currentController.getContainer();
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        this.currentController.setTitle(title);
    }

    @Override
    public void dismissInitLoadingLayout() {
        this.currentController.dismissInitLoadingLayout();
        // Recorded as STATUS_SEEK_END and followed by a full replay, so the current controller
        // gets showPlaying plus every stored value.
        this.playStatus = STATUS_SEEK_END;

        this.updateUIAfterScreenOrientationChange();
    }

    @Override
    public void hideControls() {
        this.currentController.hideControls();
        // At most one HIDE_CONTROLLER message is ever pending, since every sender removes the old
        // one first; removing it here stops a queued hide from running after this one.
        this.handler.removeMessages(HIDE_CONTROLLER);
    }

    @Override
    public void showControls() {
        // Nothing is shown once playback is completed. Each show restarts the timer: controls
        // shown at 0 s and again at 4 s hide at 10 s, since the first pending hide is removed.
        if (this.playStatus != STATUS_COMPLETED) {
            this.currentController.showControls();
            this.handler.removeMessages(HIDE_CONTROLLER);
            this.handler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 6 * 1000);
        }
    }

    @Override
    public void setVrMode(boolean isVr, BFVRConst.ControlMode controlMode, BFVRConst.EyeNum eyeNum) {
        this.vrEnabled = isVr;
        this.controlMode = controlMode;
        this.eyeMode = eyeNum;
        this.currentController.setVrMode(isVr, controlMode, eyeNum);
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        this.bufferProgress = bufferProgress;
        this.currentController.setBufferProgress(bufferProgress);
    }

    @Override
    public void cancelHideTimer() {
        // A null token removes every pending message of this handler, the control hide and the
        // definition tip dismissal alike, so a shown switch tip is then closed only by a direct
        // dismissSwitchDefinitionInfo call.
        this.handler.removeCallbacksAndMessages(null);

        this.currentController.cancelHideTimer();
        // A static flag on the full-screen class, reset here whichever controller is current.
        PlayFullScreenController.hasShownTips = false;
    }

    @Override
    public boolean isControlsShown() {
        return this.currentController.isControlsShown();
    }

    @Override
    public boolean isCollected() {
        // Read from the controller, not from collectedState; the small controller answers from its
        // own field.
        return this.currentController.isCollected();
    }

    @Override
    public void setCollected(boolean selected) {
        this.collectedState = selected;
        this.currentController.setCollected(selected);
    }

    @Override
    public void setSeqMenuVisible(boolean show) {
        this.seqMenuVisible = show;
        this.currentController.setSeqMenuVisible(show);
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        this.nextEnabled = enabled;
        this.currentController.setNextEnabled(enabled);
    }

    @Override
    public void setCollectVisible(boolean show) {
        this.collectVisible = show;
        this.currentController.setCollectVisible(show);
    }

    @Override
    public void setSeekBarEnabled(boolean hidden, boolean enabled) {
        this.seekBarHidden = hidden;
        this.seekEnabled = enabled;
        this.currentController.setSeekBarEnabled(hidden, enabled);
    }

    @Override
    public void setDefinitionList(ArrayList<DefinitionDisplay> definitions) {
        this.currentController.setDefinitionList(definitions);
        // Setting the list restarts the 6000 ms hide timer the same way showControls does.
        this.handler.removeMessages(HIDE_CONTROLLER);
        this.handler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 6000);
    }

    @Override
    public void setDefinition(DefinitionDisplay definition) {
        this.definition = definition;
        this.currentController.setDefinition(this.definition);
    }

    @Override
    public void setModeButton(boolean visible, boolean isVrMode) {
        this.modeButtonVisible = visible;
        this.modeButtonVrMode = isVrMode;
        this.currentController.setModeButton(visible, isVrMode);
    }

    @Override
    public void setShareVisible(boolean visible) {
        this.sharedVisible = visible;
        this.currentController.setShareVisible(visible);
    }

    @Override
    public void setBackVisible(boolean visible) {
        this.backVisible = visible;
        this.currentController.setBackVisible(visible);
    }

    //********************************************************************************//
    @Override
    public boolean hideDefinitionMenu() {
        return this.currentController.hideDefinitionMenu();
    }

    @Override
    public boolean hideShareMenu() {
        return this.currentController.hideShareMenu();
    }

    //********************************************************************************//
    @Override
    public void markPlaybackEnded() {
        // Nothing in this class resets it, so every later swap calls markPlaybackEnded on the new
        // controller.
        this.ended = true;
        this.currentController.markPlaybackEnded();
    }

    @Override
    public void showFailedLayout(boolean netErr, int errorCode) {
        this.netError = netErr;
        this.errorCode = errorCode;
        // Both arguments are stored with STATUS_FAIL so the replay can repeat this exact call.
        this.playStatus = STATUS_FAIL;

        if (netErr) {
            // A network error shows only a message here. The status is still STATUS_FAIL, so after
            // a swap showFailedLayout(true, errorCode) is called instead.
            this.currentController.showNetWorkDisableView(this.context.getString(R.string.play_failed_because_net));
        } else {
            this.currentController.showFailedLayout(netErr, errorCode);
        }
    }

    @Override
    public void showInitLoadingLayout() {
        // STATUS_LOADING is one of the states isOverlayShown reports as an overlay.
        this.playStatus = STATUS_LOADING;

        this.currentController.showInitLoadingLayout();
    }

    @Override
    public void setFeedbackInputText(String text) {
        // 此处不需要处理
    }

    @Override
    public boolean isDefinitionMenuShown() {
        return this.currentController.isDefinitionMenuShown();
    }

    @Override
    public boolean isFullScreen() {
        return this.currentController.isFullScreen();
    }

    @Override
    public void setDanmakuEnabled(boolean enabled) {
        this.danmakuEnabled = enabled;
        this.currentController.setDanmakuEnabled(enabled);
    }

    @Override
    public void setControllerListener(IPlayController.OnControllerListener l) {
        this.controllerListener = l;
        if (null != this.currentController) {
            this.currentController.setControllerListener(this.controllerListener);
        }
    }

    @Override
    public void setNetworkSpeed(float speed) {
        // Speed is not stored, so a swap does not restore it.
        this.currentController.setNetworkSpeed(speed);
    }

    @Override
    public void showCompletionLayout() {
        // STATUS_COMPLETED makes later showControls calls do nothing until another layout call
        // changes playStatus.
        this.playStatus = STATUS_COMPLETED;

        this.currentController.showCompletionLayout();
    }

    @Override
    public void dismissMobileNetLayout() {
        // Only forwarded; playStatus keeps STATUS_PAUSE or STATUS_SEEK_START, so a later swap
        // shows that layout again unless another layout call ran meanwhile.
        this.currentController.dismissMobileNetLayout();
    }

    @Override
    public void dismissNetWorkDisableView() {
        this.currentController.dismissNetWorkDisableView();
    }

    @Override
    public void showNetWorkDisableView(String msg) {
        // The message is not stored; a swap replays this view with null.
        this.playStatus = STATUS_SEEK_FAIL;

        this.currentController.showNetWorkDisableView(msg);
    }

    @Override
    public void showSwitchDefinitionLoadingView(DefinitionDisplay definition, boolean autoSwitch, boolean buffering) {
        // Drops a pending tip dismissal from an earlier switch so it cannot close this new loading
        // view.
        this.handler.removeMessages(HIDE_DEFINITION_HANDLE);
        this.definitionSwitching = true;
        this.autoSwitch = autoSwitch;

        this.definition = definition;
        this.switchBuffering = buffering;
        this.currentController.showSwitchDefinitionLoadingView(definition, autoSwitch, buffering);
    }

    @Override
    public void updateSwitchDefinitionState(boolean result, DefinitionDisplay definition) {
        LogUtils.debug("PlayController", "updateSwitchDefinitionState sendEmptyMessageDelayed MSG_ID_DISMISS_SWITCH_TIPS");
        this.switchTipVisible = true;

        this.switchSucceeded = result;
        this.definition = definition;
        this.currentController.updateSwitchDefinitionState(result, definition);
        // Two seconds later the handler calls dismissSwitchDefinitionInfo, which clears both
        // switch flags.
        this.handler.sendEmptyMessageDelayed(HIDE_DEFINITION_HANDLE, 2000);
    }

    @Override
    public void dismissSwitchDefinitionInfo() {
        LogUtils.debug("PlayController", "dismissSwitchDefinitionInfo");
        // Cancels any still pending dismissal, so a direct call keeps the handler from running it
        // a second time.
        this.handler.removeMessages(HIDE_DEFINITION_HANDLE);
        this.definitionSwitching = false;
        this.switchTipVisible = false;

        this.currentController.dismissSwitchDefinitionInfo();
    }

    @Override
    public void showShareMenu() {
        this.currentController.showShareMenu();
        this.handler.removeMessages(HIDE_CONTROLLER);
        // Posts the control hide 5000 ms later, one second sooner than showControls, replacing any
        // pending hide.
        this.handler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 5 * 1000);
    }

    @Override
    public void setWatermarkVisible(boolean visible) {
        this.watermarkVisible = visible;
        this.currentController.setWatermarkVisible(visible);
    }

    @Override
    public String getFeedbackInputText() {
        // The switch methods make this same call on the old controller just before dropping it.
        return this.currentController.getFeedbackInputText();
    }

    //********************************************************************************//

    /**
     * 根据播放状态设置切换界面后的默认UI效果。
     */
    private void updateUIAfterScreenOrientationChange() {
        LogUtils.debug("PlayController", "updateUIAfterScreenOrientationChange playStatus = " + this.playStatus);

        // 界面切换时，重新赋值保存的UI状态
        this.currentController.setHdCloud(this.hdCloud);
        this.currentController.setTitle(this.title);
        this.currentController.setDefinition(this.definition);
        this.currentController.setBackVisible(this.backVisible);
        this.currentController.setShareVisible(this.sharedVisible);
        // Applied before the layout switch, so the new controller already knows playback ended
        // when showCompletionLayout or any other layout runs.
        if (this.ended) {
            this.currentController.markPlaybackEnded();
        }
        // Each playStatus value replays the call that recorded it. STATUS_SEEK_END is recorded by
        // showPlaying, dismissSeekLoadingLayout and dismissInitLoadingLayout, so all three come
        // back as showPlaying. Any other value leaves the default layout.
        switch (playStatus) {
            case STATUS_START: {
                this.currentController.showMaskLayout(this.maskUrl);
                break;
            }
            case STATUS_PAUSE: {
                this.currentController.showMobileNetLayout();
                break;
            }
            case STATUS_SEEK_START: {
                this.currentController.showBuffering();
                break;
            }
            case STATUS_SEEK_END: {
                this.currentController.showPlaying();
                break;
            }
            case STATUS_SHOW_PAUSE: {
                this.currentController.showPauseLayout();
                break;
            }
            case STATUS_FAIL: {
                this.currentController.showFailedLayout(this.netError, this.errorCode);
                break;
            }
            case STATUS_SEEK_FAIL: {
                this.currentController.showNetWorkDisableView(null);
                break;
            }
            case STATUS_COMPLETED: {
                this.currentController.showCompletionLayout();
                break;
            }
            case STATUS_LOADING: {
                this.currentController.showInitLoadingLayout();
                break;
            }
            default: {
                break;
            }
        }

        // These two go through this class's setters, which store the same values back and then
        // forward them; the other values go straight to the controller.
        this.setSeqMenuVisible(this.seqMenuVisible);
        this.setNextEnabled(this.nextEnabled);
        this.currentController.setCollectVisible(this.collectVisible);
        // Seek bar state is applied first, so a hidden bar skips the progress; with seekBarHidden
        // false, progress 30000 and duration 60000 draw the new bar at the halfway point.
        this.currentController.setSeekBarEnabled(this.seekBarHidden, this.seekEnabled);
        if (!this.seekBarHidden) {
            this.currentController.updateProgress(this.progress, this.duration);
        }
        this.currentController.setVrMode(this.vrEnabled, this.controlMode, this.eyeMode);
        this.currentController.setBufferProgress(this.bufferProgress);
        this.currentController.setModeButton(this.modeButtonVisible, this.modeButtonVrMode);
        this.currentController.setCollected(this.collectedState);

        this.currentController.setDanmakuEnabled(this.danmakuEnabled);
        // The controller listener reaches a new controller only here, since the switch methods
        // pass on just the seek and click listeners.
        this.currentController.setControllerListener(this.controllerListener);
        this.currentController.setWatermarkVisible(this.watermarkVisible);
        this.currentController.setFeedbackInputText(this.savedFeedbackInput);// 恢复mask的显示状态

        // 最后恢复清晰度切换提示
        if (this.definitionSwitching) {
            this.currentController.showSwitchDefinitionLoadingView(this.definition, this.autoSwitch, this.switchBuffering);
            // Nested, so the result tip is replayed only when the loading view was restored first.
            if (this.switchTipVisible) {
                this.currentController.updateSwitchDefinitionState(this.switchSucceeded, this.definition);
            }
        }
    }

    public boolean isOverlayShown() {
        // True for the mask, initial loading, failure and completion states; seek, pause, playing,
        // mobile network and network-disabled states give false.
        return this.playStatus == STATUS_LOADING || this.playStatus == STATUS_FAIL || this.playStatus == STATUS_START
                || this.playStatus == STATUS_COMPLETED;
    }

    /**
     * Static with only a weak reference, so queued delayed messages do not keep the PlayController
     * reachable; once it is collected, messages are dropped.
     */
    private static final class ControllerHandler extends Handler {
        WeakReference<PlayController> controllerRef;

        ControllerHandler(PlayController controller) {
            controllerRef = new WeakReference<PlayController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {

            PlayController controller = controllerRef.get();
            if (controller != null) {
                // Both messages call the public methods, so timed actions go through the same
                // bookkeeping as outside calls.
                switch (msg.what) {
                    case HIDE_CONTROLLER: {
                        controller.hideControls();
                        break;
                    }
                    case HIDE_DEFINITION_HANDLE: {
                        controller.dismissSwitchDefinitionInfo();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置需要通知的播放器
     */
    public void setPlayerViewCallback(BfPlayerView.OnControllerBarVisibilityListener callback) {
        this.playerViewCallback = callback;
    }
}
