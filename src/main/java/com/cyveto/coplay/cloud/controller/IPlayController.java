/*
 * Defines the operations a player screen uses to drive its playback controller overlay. These
 * cover wiring click and seek listeners, reporting progress, buffering and network speed,
 * switching definitions, VR and danmaku state, and showing or dismissing the loading, failure,
 * completion and menu layers. Taps in the definition menu come back through OnControllerListener,
 * which DefinitionViewHolder invokes with the tapped entry.
 */
package com.cyveto.coplay.cloud.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import bf.cloud.android.base.BFVRConst;

import com.cyveto.coplay.bean.DefinitionDisplay;

import java.util.ArrayList;

public interface IPlayController {

    void setClickListener(View.OnClickListener listener);

    void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener);

    void setNetworkSpeed(float speed);

    void setDefinition(DefinitionDisplay definition);

    void setControllerListener(OnControllerListener listener);

    void dismissInitLoadingLayout();

    void showMaskLayout(String maskUrl);

    /**
     * In the full-screen implementation the definition text is applied before the base class runs.
     */
    void showSwitchDefinitionLoadingView(DefinitionDisplay definitionDisplay, boolean autoSwitch, boolean buffering);

    void setVrMode(boolean isVr, BFVRConst.ControlMode currentControlMode, BFVRConst.EyeNum currentEyeNum);

    /**
     * In the full-screen implementation this also opens the definition menu, and it does nothing
     * for a null or empty list.
     */
    void setDefinitionList(ArrayList<DefinitionDisplay> definitions);

    void setBufferProgress(int progress);

    void updateSwitchDefinitionState(boolean success, DefinitionDisplay display);

    ViewGroup getContainer();

    void setWatermarkVisible(boolean visible);

    void setModeButton(boolean visible, boolean isVrMode);

    /**
     * In the full-screen implementation hidden takes precedence: enabled is applied only when the
     * bar is shown.
     */
    void setSeekBarEnabled(boolean hidden, boolean enabled);

    String getFeedbackInputText();

    void updateProgress(int position, int duration);

    void setSeqMenuVisible(boolean visible);

    void showCompletionLayout();

    void showMobileNetLayout();

    void dismissMobileNetLayout();

    void dismissNetWorkDisableView();

    void dismissSwitchDefinitionInfo();

    void setPosition(int position);

    void setHdCloud(boolean hdCloud);

    void setFeedbackInputText(String text);

    void setTitle(String title);

    void hideControls();

    void showControls();

    void showFailedLayout(boolean netError, int errorCode);

    /**
     * In the full-screen implementation these two methods return true when a visible menu began
     * hiding, and false when nothing was open.
     */
    boolean hideDefinitionMenu();

    boolean hideShareMenu();

    void cancelHideTimer();

    void setNextEnabled(boolean enabled);

    boolean isControlsShown();

    boolean isCollected();

    void setCollected(boolean collected);

    void setCollectVisible(boolean visible);

    /**
     * Receives the DefinitionDisplay of the row tapped in the definition menu. The full-screen
     * controller hands this listener to its DefinitionAdapter each time the menu opens.
     */
    interface OnControllerListener {
        void onClickDefinitionItem(DefinitionDisplay display);
    }

    void showNetWorkDisableView(String text);

    void setShareVisible(boolean visible);

    boolean isDefinitionMenuShown();

    void setBackVisible(boolean visible);

    boolean isFullScreen();

    void setDanmakuEnabled(boolean enabled);

    void showPlaying();

    void showPauseLayout();

    void showInitLoadingLayout();

    void showBuffering();

    void markPlaybackEnded();

    void dismissSeekLoadingLayout();

    void showShareMenu();
}
