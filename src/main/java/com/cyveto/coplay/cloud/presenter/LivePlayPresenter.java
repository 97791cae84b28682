/*
 * Drives live-stream playback through a LivePlayer, layered on BasePlayPresenter's shared flow.
 * createPlayer builds the player and registers this presenter for its events and errors. tryPlay
 * checks the item and network, lets the base step run, then sets the final URL and an optional
 * delay range before starting. Network changes stop playback and show a mobile or no-network view,
 * recording pausedByNetwork so a later change to type 2 restarts play unless onStop has set
 * stopped. Seeking does nothing, and switchVrMode moves between the first two live streams.
 */
package com.cyveto.coplay.cloud.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import bf.cloud.android.playutils.BFCloudPlayer;

import com.cyveto.coplay.bean.VRArgs;
import com.cyveto.coplay.bean.WebItem;
import com.cyveto.coplay.cloud.R;
import com.cyveto.coplay.cloud.util.CloudUtils;
import com.cyveto.coplay.player.BasePlayer;
import com.cyveto.coplay.player.LivePlayer;
import com.cyveto.coplay.player.view.PlayerViewControl;
import com.cyveto.sports.common.util.DeviceUtils;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.NetworkUtils;
import com.cyveto.sports.common.util.ToastUtil;

import java.lang.ref.WeakReference;

public class LivePlayPresenter extends BasePlayPresenter {


	/**
	 * Set when a network change stops a stream that was playing; cleared when that stream is
	 * restarted on a type 1 (HD cloud enabled) or type 2 change.
	 */
	private boolean pausedByNetwork;

	/**
	 * True from onStop until the next tryPlay reaches start without throwing; while true, a type 2
	 * network change does not restart playback.
	 */
	private boolean stopped;
	/**
	 * Set by onStop when the player was playing, preparing, prepared or changing definition.
	 */
	private boolean wasPlaying;
	private long stopTime;
	/**
	 * Index into getLiveStreams, only ever 0 or 1, flipped by toggleStreamIndex; it starts at 0.
	 */
	private int streamIndex;
	private WeakReference<Activity> activityRef;

	private PlayerViewControl playView;
	private LivePlayer cloudPlayer;

	/**
	 * The activity reference is kept so that later toasts and player creation read the activity
	 * again rather than holding it strongly.
	 */
	protected LivePlayPresenter(WeakReference<Activity> activityRef, PlayerViewControl playView) {
		super(activityRef.get(), playView);
		this.activityRef = activityRef;
		this.playView = playView;
	}

	/**
	 * Both listeners are registered before init, so the player's callbacks reach onEvent and
	 * onError from the start.
	 */
	@Override
	protected final BasePlayer createPlayer() {
		cloudPlayer = new LivePlayer(activityRef.get());
		cloudPlayer.setPlayEventListener((BFCloudPlayer.PlayEventListener) this);
		cloudPlayer.setPlayErrorListener((BFCloudPlayer.PlayErrorListener) this);
        cloudPlayer.init();
		return cloudPlayer;
	}


    @Override
    public final void stopPlayback(){
        super.stopPlayback();
    }

	/**
	 * Live streams cannot pause, so the button either starts the current item (default definition
	 * -1, position 0) from IDLE or, in any other state, stops playback and resets the controls.
	 */
	@Override
	public final void onPlayBtnClicked() {
		LogUtils.debug(TAG, "onPlayBtnClicked");
		boolean isIdle = cloudPlayer.getState() == BFCloudPlayer.STATE.IDLE;
		if (isIdle) {
			tryPlay(webItem, true, -1, 0);
		}else {
		super.stopPlayback();
		playView.resetControls();
		}
	}

	@Override
	public void onClickContinuePlayBtn(WebItem item, boolean isEyeMode) {
	    // The network views are dismissed before the retry so a failed retry can show its own
	    // toast over a clean view.
	    playView.dismissNetworkViews();
		tryPlay(item, isEyeMode, -1, 0);
	}

	@Override
	public final void seekTo(int pos){
		// Live streams do not support seeking.
	}

    @Override
    public final void onStop(){
        // The state is read after super.onStop but before super.stopPlayback, which would
        // otherwise leave the player in a stopped state and lose whether it was active.
        super.onStop();
        this.stopped = true;
        this.stopTime = System.currentTimeMillis();

        if (cloudPlayer != null) {
                LogUtils.debug(TAG, "onStop() player.getState() = " + cloudPlayer.getState());
                boolean playing = cloudPlayer.getState() == BFCloudPlayer.STATE.PLAYING;
                boolean preparing = cloudPlayer.getState() == BFCloudPlayer.STATE.PREPARING;
                boolean prepared = cloudPlayer.getState() == BFCloudPlayer.STATE.PREPARED;
                boolean definitionChanging = cloudPlayer.getState() == BFCloudPlayer.STATE.DEFINITION_CHANGING_WHEN_PLAYING;
                if (playing || preparing || prepared || definitionChanging) {
                    wasPlaying = true;
                }
        }
        super.stopPlayback();
    }

	@Override
	protected final boolean tryPlay(WebItem item, boolean isEyeMode,
                          int definitionId, int savedPosition) {
		// Returns false without a message if the activity has been collected.
		if(activityRef.get() == null) return false;
		if (item == null || item.getLiveStreams() == null || item.getLiveStreams().size() == 0) {
			Toast.makeText(activityRef.get(), R.string.video_play_failed, Toast.LENGTH_LONG).show();
			return false;
		}

		if (NetworkUtils.getNetworkType(activity) == 0) {
			ToastUtil.showToast(activityRef.get(), "网络不可用");
			return false;
		}

		try {

            // The site of the current stream goes into the statistics item before the base step; a
            // missing current stream throws here and the catch below returns false.
            playParaItem.setSite(item.getCurrentLiveStream().getSite());
			if (!super.tryPlay(item, isEyeMode, definitionId, savedPosition)) {
				return false;
			}

			cloudPlayer.setDataSource(item.getFinalPlayUrl());
			LogUtils.debug(TAG, "startDirectPlay setDataSource = " + item.getFinalPlayUrl());

			VRArgs temp = item.getCurrentLiveStream().getVrargs();
			// A negative bound means no delay; the range is applied when either bound is 0 or
			// more, e.g. start 10 and end -1 still calls setDelayedRange(10, -1).
			if (temp.getDelayedRangeStart() >= 0
					|| temp.getDelayedRangeEnd() >= 0) {
				LogUtils.debug(TAG,
						"startDirectPlay 设置直播延时时间 = "
								+ temp.getDelayedRangeStart() + "/"
								+ temp.getDelayedRangeEnd() + "秒！");
				cloudPlayer
						.setDelayedRange(temp.getDelayedRangeStart(), temp.getDelayedRangeEnd());
			}
			cloudPlayer.start();
			// stopped is cleared only after start returns without throwing.
			this.stopped = false;

		} catch (Exception e) {
			// Any exception here returns false without a toast and without calling onError.
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
    public void onEvent(int event, int arg, String msg) {
		// Events that arrive before createPlayer has run are ignored.
		if (cloudPlayer == null) {
			LogUtils.debug(TAG, "mVodPlayer is invailid");
			return;
		}

		super.onEvent(event, arg, msg);
    }

	@Override
	public void onError(int errorCode) {
		// With no network, any error except codes 3009 and 2005 shows the no-network view; those
		// two codes, and every error while connected, go to the base handler.
		if(networkType == 0 && errorCode!=3009 && errorCode!=2005){
			playView.showNetWorkDisableView();
		}else {
			DeviceUtils.getServerTimeSeconds();
			super.onError(errorCode);
		}
	}

    @Override
    protected final void onNetworkChanged(int netWorkType) {
        LogUtils.debug(TAG, "onNetChanged netType = " + netWorkType);
        // Type 1 is handled as the mobile network: resume if allowed, otherwise stop and show the
        // mobile-network view.
        if (netWorkType == 1) {
			// Restart happens only when the HD cloud setting is on, a network change stopped the
			// stream, and the player is back in IDLE.
			if (CloudUtils.getHdCloudEnabled() && pausedByNetwork) {
				if (cloudPlayer.getState() == BFCloudPlayer.STATE.IDLE) {
					LogUtils.debug(TAG, "onNetChanged mobile network resume play");
					this.pausedByNetwork = false;
					playView.dismissNetworkViews();
					tryPlay(webItem, false, -1, 0);
				}
			} else {
				// pausedByNetwork is recorded before the stop, while isPlayerPlaying still reflects
				// the old state.
				if (isPlayerPlaying()) {
					this.pausedByNetwork = true;
				}
	            super.stopPlayback();
				playView.showMobileNetView();
			}
        } else if (netWorkType == 0) {
			if (isPlayerPlaying()) {
				this.pausedByNetwork = true;
			}
            super.stopPlayback();
			playView.showNetWorkDisableView();

        } else if (netWorkType == 2){
			// Type 2 clears the network views; the mask is refreshed when nothing is to be
			// restarted.
			playView.dismissNetworkViews();
            // Playback restarts only if it was stopped by a network change and not by onStop.
            if (!stopped && pausedByNetwork) {
				this.pausedByNetwork = false;
				playItem(webItem, false, -1, 0);
			} else {
                playView.refreshMask();
            }
        }
    }


	@Override
	protected final boolean tryFallbackDecode() {
		if (webItem == null || webItem.getLiveStreams() == null
				|| webItem.getLiveStreams().size() < 2) {
			return false;
		}

		if (webItem.getCurrentLiveStream().isVR()
				&& webItem.getLiveStreams().get(0).isVR() != webItem
						.getLiveStreams().get(1).isVR()) {
			return switchVrMode();
		}
		return false;
	}

	@Override
	protected final boolean isSeeking(){
		return false;
	}

	@Override
	public final boolean switchVrMode() {
		if (webItem == null || webItem.getLiveStreams() == null
				|| webItem.getLiveStreams().size() < 2) {
			return false;
		}

		LogUtils.debug(TAG, "playChange2VrMode");
		toggleStreamIndex();

		if (TextUtils.isEmpty(webItem.getLiveStreams().get(streamIndex)
				.getFinalUrl())) {
			toggleStreamIndex();
			Toast.makeText(activityRef.get(), "该直播流缺少关键信息，切换失败！",
					Toast.LENGTH_SHORT).show();
			return false;
		}

        // Reported while the old stream is still current, before the player is stopped.
        onPlayReturn();

        stopPlayer();

		// The current stream must change before tryPlay, which reads its site and delay range.
		webItem.setCurrentLiveStream(webItem.getLiveStreams().get(streamIndex));

		if (webItem.isVR()) {
			Toast.makeText(activityRef.get(), R.string.normal_to_vr,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activityRef.get(), R.string.vr_to_normal,
					Toast.LENGTH_SHORT).show();
		}

        tryPlay(webItem, true, -1, 0);

		return true;
	}

	/**
	 * Flips between 0 and 1 only, so switching uses just the first two streams.
	 */
	private void toggleStreamIndex() {
		if (streamIndex == 0) {
			streamIndex = 1;
		} else {
			streamIndex = 0;
		}
	}

    @Override
    protected final void onBufferEnd() {
        super.onBufferEnd();
    }

}
