/*
 * Declares the operations a player screen uses to drive playback: lifecycle hooks (onStart,
 * onStop, onBackPressed, release), commands such as play, seek, stop and VR or eye-mode switching,
 * position and state queries, and handlers for play, continue and definition buttons.
 */
package com.cyveto.coplay.cloud.presenter;

import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;

import com.cyveto.coplay.bean.DefinitionDisplay;
import com.cyveto.coplay.bean.WebItem;
import com.cyveto.coplay.player.view.BfPlayerView;
import com.dorvilin.statistics.DTPlayParaItem;

public interface IPlayPresenter {

	public boolean switchVrMode();


	void onStop();

	boolean isPlaying();

	void stopPlayback();

	void release();

	void setVideoView(VideoViewSurfaceView surface);

	/**
	 * The presenters shown call this with -1 as definitionId and 0 as savedPosition for a default
	 * start; VodPlayPresenter passes a remembered definition and position to resume after a
	 * network loss.
	 */
	void playItem(WebItem item, boolean isEyeMode, int definitionId,int savedPosition);

	void toggleControlMode();

	void setPlayerListener(BfPlayerView.NetworkChangeListener nl);

	void setStatisticsItem(DTPlayParaItem playParaItem);

	void setPlayOnResume(boolean resumed);

	DTPlayParaItem getStatisticsItem();

	void onStart();

	void seekTo(int pos);

	long getCurrentPosition();

	long getDuration();

	WebItem getCurrentItem();

	void onClickContinuePlayBtn(WebItem item,boolean isEyeMode);

	void onPlayBtnClicked();

	void onClickDefinitionTitle(DefinitionDisplay defi, boolean autoSwitch);

	boolean isReadyToPlay();

	void stopPlayerTimer();
    void toggleEyeMode();

	void onBackPressed();
}
