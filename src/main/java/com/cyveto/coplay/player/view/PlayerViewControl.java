/*
 * Lists the callbacks a presenter uses to drive a player view: binding the item and player,
 * progress and buffering, failure and network screens, definition switching, VR modes, masks and
 * touch handling. In BfPlayerView, attachPlayer stores the player that setOnTouchListener later
 * reads, and bindWebItem refreshes the title and loading state.
 */
package com.cyveto.coplay.player.view;

import bf.cloud.android.base.BFVRConst;

import com.cyveto.coplay.bean.DefinitionDisplay;
import com.cyveto.coplay.bean.WebItem;
import com.cyveto.coplay.player.BasePlayer;

public interface PlayerViewControl {

    void updateProgress(long current, long duration);

    void bindWebItem(WebItem webItem);

    void bindPlayer(BasePlayer player);

    void setBuffering(boolean buffering);

    void showFailedView(boolean netError, int errorCode);

    void setVrControl(boolean isVr, BFVRConst.ControlMode mode, BFVRConst.EyeNum eyeNum);

    void onStopped();

    void attachPlayer(BasePlayer player);

    void resetControls();

    void hideControls();

    void showMobileNetView();

    void dismissNetworkViews();

    void dismissSeekLoading();

    void setDefinition(DefinitionDisplay definition, boolean autoSwitch, boolean buffering);

    void setNetworkSpeed(float speed);

    void setOnTouchListener(WebItem webItem, BasePlayer player);

    void refreshMask();

    void setSwitchDefinition(boolean success, DefinitionDisplay toDefinition);

    void showNetWorkDisableView();
}
