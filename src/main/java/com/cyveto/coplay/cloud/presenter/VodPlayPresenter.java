/*
 * Drives on-demand playback through a PausablePlayer on top of BasePlayPresenter. tryPlay checks
 * the item and network, runs the base step, then feeds the player either the single final URL or
 * the list of play URLs and starts, from a saved position when one is given. Unlike live playback
 * it pauses and resumes, and pausePlayer and resumePlayer also stop and start the landscape and
 * duration timing. A seek stops the player timer until event 4009 restores the earlier play or
 * pause state. Losing the network pauses the player or, during a definition change, stops it and
 * saves position and definition so a type 2 change can replay from there.
 */
package com.cyveto.coplay.cloud.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import bf.cloud.android.playutils.BFCloudPlayer;

import com.cyveto.coplay.bean.WebItem;
import com.cyveto.coplay.cloud.R;
import com.cyveto.coplay.cloud.util.CloudUtils;
import com.cyveto.coplay.player.BasePlayer;
import com.cyveto.coplay.player.PausablePlayer;
import com.cyveto.coplay.player.view.PlayerViewControl;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.NetworkUtils;
import com.cyveto.sports.common.util.ToastUtil;

import java.lang.ref.WeakReference;

public class VodPlayPresenter extends BasePlayPresenter {

	/**
	 * Set from the playing state in onStop, and set to true when preparation finishes after the
	 * presenter was released.
	 */
	private boolean resumeAfterStop;
	/**
	 * Set with savedPosition when the network drops during a definition change; the type 2 network
	 * branch consumes both and clears this flag.
	 */
	private boolean seekPending;
	private int savedPosition;
	/**
	 * False from a seekTo that reached the player until event 4009 arrives; isSeeking returns its
	 * negation.
	 */
	private boolean seekCompleted = true;

	/**
	 * Captured on every seekTo call and read when the seek completes, to decide between resume and
	 * pause.
	 */
	private boolean wasPlaying;
	private long stopTime;
	private PlayerViewControl playView;
	private PausablePlayer vodPlayer;
	private WeakReference<Activity> activityRef;

	public VodPlayPresenter(WeakReference<Activity> activityRef, PlayerViewControl playView) {	
		super(activityRef.get(), playView);
	    // TAG is replaced only after the super constructor has run, so anything logged during that
	    // constructor uses the earlier value.
	    TAG =  VodPlayPresenter.class.getSimpleName();
		this.playView = playView;		
		this.activityRef = activityRef;

	}

	@Override
	protected final BasePlayer createPlayer() {
        vodPlayer = new PausablePlayer(activityRef.get());
		vodPlayer.setPlayEventListener((BFCloudPlayer.PlayEventListener) this);
		vodPlayer.setPlayErrorListener((BFCloudPlayer.PlayErrorListener) this);
		vodPlayer.init();
		return vodPlayer;
	}

	@Override
	public final void stopPlayback(){
		super.stopPlayback();
		// Unlike a pause, a stop also stops the player timer.
		super.stopPlayerTimer();
	}

	@Override
	protected final boolean tryPlay(WebItem item, boolean isEyeMode,
                          int definitionId, int savedPosition) {
		// Fails only when there is neither a final URL nor a URL list; an empty but non-null list
		// passes this check.
		if(item ==null || (TextUtils.isEmpty(item.getFinalPlayUrl()) && item.getPlayUrls() == null)){
			Toast.makeText(activityRef.get(), R.string.video_play_failed, Toast.LENGTH_LONG).show();
			return false;
		}

		if (NetworkUtils.getNetworkType(activity) == 0) {
			ToastUtil.showToast(activityRef.get(), "当前网络不可用，请检查网络设置");
			return false;
		}

		try {
            boolean succ = super.tryPlay(item, isEyeMode, definitionId, savedPosition);
            if (!succ) {
                return false;
            }

			// With no final URL the player gets the URL list; otherwise it gets the single URL,
			// and a URL starting with "servicetype=0" also enables the player's service type.
			if(TextUtils.isEmpty(item.getFinalPlayUrl())){
				vodPlayer.clearPlayUrls();
				vodPlayer.setPlayUrls(item.getPlayUrls());
			} else {
				vodPlayer.setDataSource(item.getFinalPlayUrl());
				if(item.getFinalPlayUrl().startsWith("servicetype=0")){
					vodPlayer.enableServiceType();
				}

			}
			LogUtils.debug(TAG, "startDirectPlay setDataSource = " + item.getFinalPlayUrl());
            // A position of 0 or less starts from the beginning; e.g. 125000 calls
            // startFrom(125000).
            if (savedPosition > 0) {
				vodPlayer.startFrom(savedPosition);
			}else {
			vodPlayer.start();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is reported as error 0 through the base handler directly, skipping
			// this class's no-network check, and tryPlay returns false.
			super.onError(0);

		}
		return false;
	}

	@Override
	public final void seekTo(int position) {

		if(vodPlayer == null) return;
		BFCloudPlayer.STATE state = vodPlayer.getState();

		// wasPlaying is overwritten even when the seek below is skipped.
		wasPlaying = state == BFCloudPlayer.STATE.PLAYING;


		// A seek reaches the player only while playing or paused with a position above 0; e.g.
		// paused at 30000, seekTo(60000) seeks and, with wasPlaying false, stays paused after
		// event 4009.
		if((state == BFCloudPlayer.STATE.PLAYING ||
				state == BFCloudPlayer.STATE.PAUSED) && vodPlayer.getCurrentPosition() > 0){

			LogUtils.debug(TAG, "seekTo");
			seekCompleted = false;
			super.stopPlayerTimer();
			vodPlayer.seekTo(position);
		}

	}

    @Override
    public final void onStop() {

        super.onStop();
        stopTime = System.currentTimeMillis();

        // Read before pausePlayer pauses the player. Otherwise it would always be false.
        resumeAfterStop = isPlayerPlaying();
        pausePlayer();
    }

	@Override
	public final long getCurrentPosition(){
		// Returns 0 when there is no player or it is IDLE; getDuration follows the same rule.
		if(isPlayerActive())
			return vodPlayer.getCurrentPosition();
		return 0;
	}

	@Override
	public final long getDuration() {
		if(isPlayerActive())
			return vodPlayer.getDuration();
		return 0;
	}

	@Override
	public void onError(int errorCode) {
		LogUtils.debug(TAG,"onError, errorCode = " + errorCode);
        // With no network the no-network view is shown instead of passing the error to the base
        // handler.
        if(networkType == 0) {
			LogUtils.debug(TAG,"onError showNetWorkDisableView");
			playView.showNetWorkDisableView();
		} else {
			super.onError(errorCode);
        }
	}

	@Override
	protected final boolean tryFallbackDecode() {
		return false;
	}

    @Override
    public void onEvent(int event, int arg, String msg) {
		if (vodPlayer == null) {
			LogUtils.debug(TAG, "mVodPlayer is invailid");
			return;
		}

        super.onEvent(event, arg, msg);
        // The base handler sees every event first; this class then adds seek completion and, for
        // 4019, a player reset.
        switch (event) {
            case 4009: // seek completed
				playView.dismissSeekLoading();
                if (wasPlaying)
                    resumePlayer();
                else {
                    pausePlayer();
                }
					// The timer stopped in seekTo is restarted whether the player resumes or stays
					// paused.
					startPlayerTimer(handler);
                seekCompleted = true;
                LogUtils.debug(TAG, "onSeekToComplete");
                break;
            case 4019:
                vodPlayer.reset();
                break;
            default:
                break;
        }
    }

	@Override
	protected final void onPlaySuccess(BasePlayer player) {
		super.onPlaySuccess(player);

		// If the presenter was released by the time preparation finished, the new playback is
		// paused at once and marked to resume after stop.
		if (released) {
			resumeAfterStop = true;
			LogUtils.debug(TAG, "onPrepared 已经在后台了，暂停播放");
			pausePlayer();
		}
	}

	@Override
	protected final void onCompletion(BasePlayer player) {
        super.onCompletion(player);
	}

    @Override
    protected final void onNetworkChanged(int netWorkType) {
        LogUtils.debug(TAG, "onNetChanged netType = " + netWorkType);
        if (netWorkType == 1) {
			// With HD cloud on, only a PAUSED player that this presenter marked as paused is
			// resumed; with it off, the mobile-network view is shown without pausing.
			if(CloudUtils.getHdCloudEnabled()) {
				if (vodPlayer != null && vodPlayer.getState() == BFCloudPlayer.STATE.PAUSED && paused) {
					LogUtils.debug(TAG, "onNetChanged mobile network resume play");
					resumePlayer();
					playView.hideControls();
				}
			}else {
				playView.showMobileNetView();
			}
        } else if (netWorkType == 0) {
			if(vodPlayer != null){
				// A definition change cannot simply be paused, so the position and definition are
				// saved and playback stopped; an already chosen definition is kept.
				if(vodPlayer.getState() == BFCloudPlayer.STATE.DEFINITION_CHANGING_WHEN_PAUSED
						|| vodPlayer.getState() == BFCloudPlayer.STATE.DEFINITION_CHANGING_WHEN_PLAYING){
					this.paused = true;
					this.seekPending = true;
					this.savedPosition = (int) vodPlayer.getCurrentPosition();
					if(currentDefinitionId == -1) {
						currentDefinitionId = vodPlayer.getCurrentDefinition();
					}
					stopPlayback();
				}else if(isPlayerPlaying()){
					this.paused = true;
					pausePlayer();
				}else {
					// Clearing paused keeps the later type 2 change from resuming a player that
					// was not playing.
					this.paused = false; // 重置状态，为网络切换作准备
				}
			}

			playView.showNetWorkDisableView();
        } else if (netWorkType == 2){
			playView.dismissNetworkViews();

			// When the base reports ready to play, the item is replayed from the saved position or
			// 0; e.g. a drop at 125000 during a definition change replays at 125000. A paused
			// player instead retries at the saved position or simply resumes.
			if (!released && paused) {
				if(super.isReadyToPlay()) {
					int position = seekPending ? savedPosition : 0;
					seekPending = false;
					if(webItem != null) playItem(webItem, false, currentDefinitionId, position);
				} else if(vodPlayer != null && vodPlayer.getState() == BFCloudPlayer.STATE.PAUSED){
					if (seekPending) {
						seekPending = false;
						tryPlay(webItem, false, currentDefinitionId, savedPosition);
					}else {
						resumePlayer();
					}
				}

			} else if(vodPlayer != null){
				playView.resetControls();
			} else {
				playView.refreshMask();
			}
        }
    }

    @Override
    public final void onPlayBtnClicked() {
		// From IDLE the current item is started; otherwise the button toggles pause and resume,
		// which do nothing if no player exists.
		boolean isIdle = vodPlayer != null && vodPlayer.getState() == BFCloudPlayer.STATE.IDLE;
		if (isIdle) {
			tryPlay(webItem, true, -1, 0);
		} else {
			boolean isPlaying = isPlayerPlaying();
			if (isPlaying) {
				pausePlayer();
			} else {
				resumePlayer();
			}
		}
    }

	@Override
	public void onClickContinuePlayBtn(WebItem item, boolean isEyeMode) {
        playView.dismissNetworkViews();
        // A player already past IDLE is resumed in place, keeping its position, instead of being
        // restarted.
        if (isPlayerActive()) {
            resumePlayer();
        } else {
            tryPlay(item, isEyeMode, -1, 0);
        }
	}

	@Override
	protected final void updateNetworkSpeed() {
		if(vodPlayer != null){
			super.updateNetworkSpeed();
			// Progress is pushed only while playing or paused, since other states may not have a
			// valid position or duration.
			if (vodPlayer.getState() == BFCloudPlayer.STATE.PLAYING
					|| vodPlayer.getState() == BFCloudPlayer.STATE.PAUSED) {
				playView.updateProgress(vodPlayer.getCurrentPosition(), vodPlayer.getDuration());
			}
		}
	}

	@Override
	public final boolean isSeeking(){
		return !seekCompleted;
	}

	@Override
	public final boolean switchVrMode() {
		return false;
	}


	/**
	 * Pausing also stops landscape and duration timing so paused time is not counted; resumePlayer
	 * starts both again.
	 */
	private void pausePlayer() {
		if (vodPlayer != null) {
			LogUtils.debug(TAG, "pause()");
            vodPlayer.pause();
				stopLandscapeTiming();
				stopDurationTiming();
		}
	}
	private void resumePlayer() {
		if (vodPlayer != null) {
			LogUtils.debug(TAG, "resume()");
            vodPlayer.resume();
				startLandscapeTiming();
				startDurationTiming();
		}
	}

	/**
	 * Active means a player exists and is not IDLE; position, duration and the continue button
	 * rely on this.
	 */
	private boolean isPlayerActive() {
		return vodPlayer != null && vodPlayer.getState() != BFCloudPlayer.STATE.IDLE;
	}


}
