/*
 * Drives one cloud video player for an Activity, from starting a play through statistics reporting
 * to teardown. playItem checks the network and hands off to tryPlay, which reports the attempt,
 * discards any previous player, builds a new one through createPlayer, sets its VR render mode and
 * prepares it. Player events reach onEvent as numeric codes, and errors reach onError, which
 * retries, drops to a lower definition, switches decoding or ends in onFinalError. Statistics for
 * attempt (1), success (2), exit (3) and failure (4) are written into the shared DTPlayParaItem by
 * reportDtPlayEvent. Landscape and total play time are accumulated by the start/stop timing pairs.
 * A 500 ms Timer posts message 120 to the weak handler, and a connectivity receiver forwards
 * network type changes to subclasses.
 */
package com.cyveto.coplay.cloud.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;
import bf.cloud.android.playutils.BFCloudPlayer;
import bf.cloud.android.playutils.DecodeMode;

import com.cyveto.coplay.bean.DefinitionDisplay;
import com.cyveto.coplay.bean.WebItem;
import com.cyveto.coplay.cloud.R;
import com.cyveto.coplay.cloud.util.CloudUtils;
import com.cyveto.coplay.player.BasePlayer;
import com.cyveto.coplay.player.PausablePlayer;
import com.cyveto.coplay.player.view.BfPlayerView;
import com.cyveto.coplay.player.view.PlayerViewControl;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.NetworkUtils;
import com.dorvilin.statistics.DTPlayParaItem;
import com.dorvilin.statistics.StatisticsAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放界面 presenter
 */
abstract class BasePlayPresenter implements BFCloudPlayer.PlayErrorListener,
		BFCloudPlayer.PlayEventListener, IPlayPresenter, IHandlerMessage {

	protected static String TAG = "BasePlayPresenter";

	/**
	 * WeakHandler bound to this presenter; its messages arrive in handlerCallback, where 120 comes
	 * from the timer task and 121 from the delayed retry in onError.
	 */
	protected final Handler handler;
	protected Activity activity;

	// 播放数据及相关记录
	protected WebItem webItem;
	/**
	 * Supplied from outside through setStatisticsItem. tryPlay and onPlaySuccess call setRetryVv
	 * on it without a null check, so it must be set before the first play; reportDtPlayEvent does
	 * check it.
	 */
	protected DTPlayParaItem playParaItem;

	// 报数数据及相关记录
	private long playStartTime = 0l, landscapeStartTime = 0l,
			landscapeTotalDuration = 0l, durationStartTime = 0l,
			totalPlayDuration = 0l;

	// 需要播放器画面控制类
	private PlayerViewControl playerView;

	private VideoViewSurfaceView videoView;
	protected boolean paused;
	/**
	 * True from onPlaySuccess until resetState; isPlaying returns this rather than the player
	 * state.
	 */
	private boolean playStarted = false;
	boolean released = false;

	// 播放器类
	private BasePlayer player;

	/**
	 * Caps the stop/prepare/start retries for error 1001 at 20; reset to 0 by tryPlay and release.
	 */
	private int errorRetryCount = 0;// 播放错误重试总次数
	// 三次卡顿记录
	private ArrayList<Long> bufferTimestamps = new ArrayList<>();
	/**
	 * Set when a counted buffer start begins a stall, cleared by onBufferEnd; onPlayReturn reports
	 * a stall still open at exit.
	 */
	private boolean bufferingStalled = false;// 是否发生卡顿
	private long stallStartTime = 0l;
	/**
	 * Set when playNextLowDefinition switches down, passed to showFailedView, cleared by
	 * resetState.
	 */
	private boolean switchedToLowDefinition = false;// 是否切换过低分辨率

	/**
	 * Makes the exit event (3) go out at most once per attempt; only tryPlay clears it.
	 */
	private boolean playReturned = false; // 已发出onPlayReturn统计
	/**
	 * Task and Timer are created together in startPlayerTimer and cancelled together in
	 * stopPlayerTimer.
	 */
	private PlayerTimerTask playerTimer;
	private Timer gcTimer;
	/**
	 * Previous traffic sample in KB; 0 means no usable sample yet, so no speed is shown on that
	 * tick.
	 */
	private long lastTrafficKb = 0l;

	private OrientationEventListener orientationListener;

	/**
	 * While true, onPlaySuccess skips success statistics; set by onClickDefinitionTitle, cleared
	 * by resetState.
	 */
	private boolean definitionSwitchedByUser = false;
	/**
	 * Definition requested by tryPlay; a value of 0 or below makes event 4012 pick one through
	 * CloudUtils.pickDefinition.
	 */
	private int definitionId;

	/**
	 * Quality the presenter currently targets; -1 means not yet known for this attempt.
	 */
	int currentDefinitionId = -1;

	private boolean muted;
	private BfPlayerView.NetworkChangeListener playerListener;
	/**
	 * Set by onFinalError and consumed by the next tryPlay, so only a retry that follows a final
	 * failure is marked as retry.
	 */
	private boolean retryPending;
	private NetworkChangeReceiver networkReceiver;
	/**
	 * Last network type seen; the receiver compares against it, and onEvent treats 0 as no
	 * network.
	 */
	int networkType;

	BasePlayPresenter(final Activity activity,
			final PlayerViewControl playerView) {
		this.activity = activity;
		this.playerView = playerView;

		this.handler = new WeakHandler<>(this);
		// The keep-screen-on flag is added as soon as the presenter exists and again on each play
		// success; only release clears it.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 设置VideoView
	 */
	@Override
	public void setVideoView(VideoViewSurfaceView videoView) {
		this.videoView = videoView;
		// Attaches at once if a player exists; otherwise tryPlay attaches the view after
		// preparing.
		updateVideoView();
	}

	@Override
	public void playItem(WebItem item, boolean isRetry, int definition, int seek) {
		LogUtils.debug(TAG, "doPlay");
		webItem = item;
		// Registered lazily once per presenter and unregistered in release. The type is read
		// before registering, so the receiver only calls onNetworkChanged on a real change.
		if (networkReceiver == null) {
			networkType = NetworkUtils.getNetworkType(activity);
			networkReceiver = new NetworkChangeReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			activity.registerReceiver(networkReceiver, intentFilter);
		}
		// When NetworkUtils reports type 1 and CloudUtils.getHdCloudEnabled is false, any active
		// player is stopped and the mobile network view is shown instead of playing.
		if (NetworkUtils.getNetworkType(activity) == 1
				&& !CloudUtils.getHdCloudEnabled()) {
			if (player != null
					&& player.getState() != BFCloudPlayer.STATE.IDLE) {
				stopPlayer();
			}
			playerView.showMobileNetView();
		} else if (!tryPlay(item, isRetry, definition, seek) && item != null) {
			// Reached only for a non-null item with neither a final URL nor a URL list, because
			// tryPlay returns false only on that check; a null item just shows the toast.
			onError(-3);
		}
	}

	@Override
	public void stopPlayback() {
		if (player == null) {
			Log.w(TAG, "stop()");
			return;
		}

		LogUtils.debug(TAG, "stop() player.getState() = " + player.getState());

		if (player.getState() != BFCloudPlayer.STATE.IDLE) {

			onPlayReturn();
			stopPlayer();
			LogUtils.debug(TAG, "stop()  player.stop()");
		}
		resetState();
	}

	/**
	 * Only stops the engine: no statistics and no state reset, and an idle or absent player is
	 * left alone.
	 */
	final void stopPlayer() {
		if (player != null && player.getState() != BFCloudPlayer.STATE.IDLE) {
			player.stop();
			LogUtils.warn(TAG, ">>>>> stop()  player.stop()");
		}
	}
	
	/**
	 * Counts both PLAYING and DEFINITION_CHANGING_WHEN_PLAYING as playing.
	 */
	protected final boolean isPlayerPlaying() {
		boolean result = false;
		if (player != null) {
			BFCloudPlayer.STATE playerState = player.getState();
			result = (playerState == BFCloudPlayer.STATE.PLAYING
					|| playerState == BFCloudPlayer.STATE.DEFINITION_CHANGING_WHEN_PLAYING);
		}
		return result;
	}

	/**
	 * Returns false only for a null item or one without URLs; every other path reaches the end and
	 * returns true, with the new player prepared and the timer running.
	 */
	protected boolean tryPlay(WebItem item, boolean isRetry, int definition,
							  int startPosition) {
		boolean isPlaySuccess = false;
		if (item == null
				|| (TextUtils.isEmpty(item.getFinalPlayUrl()) && item.getPlayUrls() == null)) {
			Toast.makeText(activity, "该视频无法播放", Toast.LENGTH_LONG).show();
			return false;
		}

		// Sends the previous session's exit statistics before resetState and the new attempt
		// reset the counters.
		if (player != null
				&& player.getState() != BFCloudPlayer.STATE.IDLE) {
			onPlayReturn();// 发出上一次播放的 returnEvent和一些相关的统计
		}

		webItem = item;

		// resetState runs before playReturned is cleared, so the new attempt starts with no stall,
		// definition or started state and can send its own exit event.
		resetState();
		playReturned = false;
		LogUtils.debug(TAG, "onPlayTry onDTPlayEvent = 1");
		if (this instanceof LivePlayPresenter) {
			StatisticsAgent.onEvent(activity, "tryvv_live");
		} else {
			StatisticsAgent.onEvent(activity, "tryvv_video");
		}

		// The attempt counts as a retry only when the caller says so and the previous attempt
		// ended in onFinalError; retryPending is cleared either way, so the mark applies to one
		// attempt.
		if (isRetry && retryPending) {
			playParaItem.setRetryVv(1);
			LogUtils.debug(TAG, "onPlayTry is retry");
		} else
			playParaItem.setRetryVv(0);
		retryPending = false;
		reportDtPlayEvent(1);

		stopPlayer();
		errorRetryCount = 0;

		// The old player is detached, its listeners cleared and released before createPlayer
		// supplies a new one, so a stale player can no longer call back into this presenter.
		if (player != null) {
			player.detachVideoView();
			player.clearErrorListener();
			player.clearEventListener();
			player.release();
		}
		player = createPlayer();
		// VR items default to "sphere" when the mode is empty; an unlisted value such as "cube"
		// falls to NORMAL. Control mode is always GYROSCOPE for VR, while non-VR items get NORMAL
		// rendering and a single eye.
		if (item.isVR()) {
			String vrRenderMode = item.getVrRenderMode();
			if (TextUtils.isEmpty(vrRenderMode)) {
				vrRenderMode = "sphere";
			}
			switch (vrRenderMode) {
			case "sphere":
				player.setRenderMode(BFVRConst.RenderMode.SPHERE);
				break;

			case "skybox":
				player.setRenderMode(BFVRConst.RenderMode.SKY_BOX);
				break;

			case "semisphere":
				player.setRenderMode(BFVRConst.RenderMode.SEMI_SPHERE);
				break;

			default:
				player.setRenderMode(BFVRConst.RenderMode.NORMAL);
				break;
			}
			player.setControlMode(BFVRConst.ControlMode.GYROSCOPE);
		} else {
			player.setRenderMode(BFVRConst.RenderMode.NORMAL);
			player.setEyeNum(BFVRConst.EyeNum.SINGLE);
		}
		// Stored here and applied later, when event 4012 reports the definitions the SDK offers.
		definitionId = definition;
		player.prepare();
		updateVideoView();
		startPlayerTimer(handler);

		isPlaySuccess = true;
		return isPlaySuccess;
	}

	private void updateVideoView() {
		// Does nothing until both player and view exist, so either setVideoView or tryPlay can
		// come first.
		if (player != null && videoView != null) {
			if (player.getVideoView() == null) {
				player.setVideoView(videoView);
			}
			videoView.setVisibility(View.VISIBLE);
			player.setVideoView(videoView);
		}
	}

	/**
	 * Clears per-session stall and definition state; the timer is left to stopPlayerTimer.
	 */
	private void resetState() {
		bufferingStalled = false;
		stallStartTime = 0;
		definitionSwitchedByUser = false;
		playStarted = false;
		bufferTimestamps.clear();
		switchedToLowDefinition = false;
		// Setting -1 makes playNextLowDefinition read the quality from the player again.
		currentDefinitionId = -1;
	}

	@Override
	public void release() {
		try {
			if (player != null) {
				if (player.getState() != BFCloudPlayer.STATE.IDLE)
					onPlayReturn();

				stopPlayer();
				player.detachVideoView();
				videoView.setVisibility(View.GONE);
				player.clearErrorListener();
				player.clearEventListener();
				player.release();
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		stopPlayerTimer();
		// Passing null drops every pending message, including timer ticks (120) and delayed
		// retries (121), so none run after release.
		handler.removeCallbacksAndMessages(null);

		if (networkReceiver != null) {
			activity.unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}

		errorRetryCount = 0;
	}

	/**
	 * Called for event 4014. Opens landscape and total-duration timing, which onPlayReturn closes
	 * when the exit event is sent.
	 */
	protected void onPlaySuccess(BasePlayer player) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		playStarted = true;
		startLandscapeTiming();
		startDurationTiming();

		// Success statistics are skipped while a user-chosen definition switch is in effect;
		// tryPlay clears that flag through resetState.
		if (!definitionSwitchedByUser) {
			// 播放成功
			playParaItem.setRetryVv(0);
			LogUtils.debug(TAG, "onPlaySuccess onDTPlayEvent = 2");
			if (this instanceof LivePlayPresenter) {
				StatisticsAgent.onEvent(activity, "playsuss_live");
			} else {
				StatisticsAgent.onEvent(activity, "playsuss_video");
			}
			reportDtPlayEvent(2);
		}

		updateVrControl();
		// Touch handling is bound to the presenter's player field, and bindPlayer to the argument;
		// onEvent passes the same player.
		playerView.setOnTouchListener(webItem, this.player);

		playerView.bindPlayer(player);
	}

	@Override
	public boolean isPlaying() {
		return playStarted;
	}

	protected void onCompletion(BasePlayer player) {
		LogUtils.debug(TAG, ("whb onCompletion:" + this));
		stopPlayerTimer();
		onPlayReturn();
		playerView.onStopped();
		resetState();
	}

	@Override
	public void onStart() {
		if (!(this instanceof LivePlayPresenter)
				|| player == null
				|| player.getState() != BFCloudPlayer.STATE.IDLE) {

			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

			if (player != null
					&& player.getState() == BFCloudPlayer.STATE.PLAYING
					&& playStarted)
				startLandscapeTiming();

			String suffix;
			if (isReadyToPlay()) {
				suffix = "0";
			} else {
				suffix = "1";
			}
			if (this instanceof LivePlayPresenter) {
				StatisticsAgent.onEventWithParam(activity, "fullscreenplay",
						"match" + suffix);
			} else if (this instanceof VodPlayPresenter) {
				StatisticsAgent.onEventWithParam(activity, "fullscreenplay",
						"video" + suffix);
			}
		}
	}

	@Override
	public void onStop() {
		released = true;
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
	}

	@Override
	public DTPlayParaItem getStatisticsItem() {
		return playParaItem;
	}

	@Override
	public void setStatisticsItem(DTPlayParaItem item) {
		// A null item is ignored and the previous record kept.
		if (item != null)
			playParaItem = item;
	}

	@Override
	public void onEvent(int event, int errorCode, String msg) {
		if (player != null) {
			final int eventCode = event;
			LogUtils.debug(TAG, "sendEventToHandler onEvent eventCode = "
					+ eventCode + ",Thread = "
					+ Thread.currentThread().getName());
			switch (eventCode) {
			case 4010:
				if (networkType != 0) {
					playerView.resetControls();
				}
				break;

			case 4011:
				playerView.hideControls();
				break;

			case 4005:
				playerView.bindWebItem(webItem);
				break;

			case 4001:
				if (activity != null) {
					LogUtils.debug(TAG, "onBufferStart isSeeking = "
							+ isSeeking()
							+ ",playState = " + player.getState());
					if (isSeeking()) {
						playerView.setBuffering(true);
						break;
					}
					// With network type 0, a buffer start is treated as error 0 instead of
					// waiting.
					if (networkType == 0) {
						LogUtils.debug(TAG, "没有网络情况下loading，直接报错");
						onError(0);
						break;
					}
					if (player.getState() == BFCloudPlayer.STATE.IDLE) {
						break;
					}

					bufferTimestamps.add(System.currentTimeMillis());
					// The last three buffer starts form a sliding window. Starts at 0 s, 8 s and
					// 15 s give 15000 ms, under 20000, so a lower definition is tried; on success
					// a toast shows and no stall is recorded. Removing the oldest means the next
					// start is compared with the second. A window of 20 s or more, or no lower
					// definition, records a stall.
					if (bufferTimestamps.size() == 3) {
						// 第三次后开始判断，卡顿的起始时间，是第一次的起始时间。
						long length = bufferTimestamps.get(2)
								- bufferTimestamps.get(0);
						LogUtils.debug(TAG, ">> onBufferStart 卡顿开始，已经第三次了。三次卡顿时长 = "
								+ length);
						bufferTimestamps.remove(0);

						// 20s内连续卡顿3次，触发尝试切换低一级分辨率
						if (length < 20 * 1000 && playNextLowDefinition(true)) {
							LogUtils.debug(TAG,
									">> >> onBufferStart 切换分比率完成");
							Toast.makeText(activity,
									R.string.change_definition_tips,
									Toast.LENGTH_LONG).show();
							break;
						}
					}

					LogUtils.debug(TAG, ("onBufferStart 卡顿开始"));
					// Start time of the stall, read by reportBufferingStall when it ends or when
					// the play exits.
					stallStartTime = System.currentTimeMillis();
					bufferingStalled = true;
					playerView.setBuffering(true);
				}
				break;

			case 4013:
				onBufferEnd();
				break;

			case 4000:
				onCompletion(player);
				break;

			case 4012:
				webItem.setSDKDefinitions(player.getSdkDefinitions());
				// With no requested definition, the intersection of server and SDK definitions
				// goes through CloudUtils.pickDefinition; a null pick leaves the player's own
				// default. A requested id is applied as is, and the player is attached in both
				// cases.
				if (definitionId <= 0) {
					ArrayList<DefinitionDisplay> definitions = webItem.getAllDefinitions();
					LogUtils.debug(TAG, "onP2PPrepared 服务器提供的分辨率 = " + webItem.getServerDefinitionRates());
					LogUtils.debug(TAG, "onP2PPrepared SDK分辨率 = " + player.getSdkDefinitions());
					LogUtils.debug(TAG, "onP2PPrepared 交集分辨率 = " + definitions);
					DefinitionDisplay definition = CloudUtils.pickDefinition(definitions);
					if (definition != null) {
						webItem.setCurrentDefinitionID(definition.getQuality());
						LogUtils.debug(TAG,
								"onP2PPrepared 选中的分辨率（args） = " + definition.getQuality());
						player.setDefinition(definition.getQuality());
					}
				} else {
					player.setDefinition(definitionId);
					webItem.setCurrentDefinitionID(definitionId);
				}
				playerView.attachPlayer(player);
				break;

			case 4014:
				onPlaySuccess(player);
				break;

			case 4017:
				// 4017 and 4018 both read the definition back from the player; they differ only in
				// the true/false passed to setSwitchDefinition.
				webItem.setCurrentDefinitionID(player.getCurrentDefinition());
				DefinitionDisplay rate = webItem.getCurrentDefinitionRate();
				playerView.setSwitchDefinition(true, rate);
				break;

			case 4018:
				webItem.setCurrentDefinitionID(player.getCurrentDefinition());
				rate = webItem.getCurrentDefinitionRate();
				playerView.setSwitchDefinition(false, rate);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Buffering during a seek only toggles the indicator, so it never counts as a stall.
	 */
	protected void onBufferEnd() {
		if (isSeeking()) {
			playerView.setBuffering(false);
		} else {
			LogUtils.debug(TAG, ("onBufferEnd 卡顿结束"));
			bufferingStalled = false;
			playerView.setBuffering(false);
			reportBufferingStall();
		}
	}

	/**
	 * Requires a player; reads its eye and control mode and mirrors them on the view.
	 */
	private void updateVrControl() {
		BFVRConst.EyeNum eyeMode = player.getEyeNum();
		playerView.setVrControl(webItem.isVR(),
				player.getControlMode(), eyeMode);
	}

	@Override
	public void toggleEyeMode() {
		BFVRConst.EyeNum eyeMode = player.getEyeNum();
		if (eyeMode == BFVRConst.EyeNum.DOUBLE) {
			player.setEyeNum(BFVRConst.EyeNum.SINGLE);
		} else {
			player.setEyeNum(BFVRConst.EyeNum.DOUBLE);
			Toast.makeText(activity, R.string.put_mobile_in_box,
					Toast.LENGTH_LONG).show();
		}
		player.setControlMode(BFVRConst.ControlMode.GYROSCOPE);
		updateVrControl();
		playerView.setOnTouchListener(webItem, player);
	}

	@Override
	public void toggleControlMode() {
		BFVRConst.EyeNum eyeMode = player.getEyeNum();
		if (eyeMode == BFVRConst.EyeNum.DOUBLE) {
			player.setEyeNum(BFVRConst.EyeNum.SINGLE);
		} else {
			BFVRConst.ControlMode controlMode = player.getControlMode();
			if (controlMode == BFVRConst.ControlMode.GYROSCOPE) {
				player.setControlMode(BFVRConst.ControlMode.TOUCH);
			} else {
				player.setControlMode(BFVRConst.ControlMode.GYROSCOPE);
			}
		}
		updateVrControl();
		playerView.setOnTouchListener(webItem, player);
	}

	@Override
	public long getCurrentPosition() {
		return 0;
	}

	@Override
	public long getDuration() {
		return 0;
	}

	/**
	 * 立即发出未发出的playReturn统计
	 */
	final void onPlayReturn() {
		// Repeated calls from stopPlayback, release, onCompletion and onFinalError send only one
		// exit event. Any open stall is reported and both timings are closed before event 3 reads
		// their totals.
		if (!playReturned) {
			playReturned = true;
			LogUtils.debug(TAG, "onPlayReturn onDTPlayEvent = 3");
			if (bufferingStalled) {
				// 未报完的卡顿
				reportBufferingStall();
			}
			playParaItem.setRetryVv(0);

			stopLandscapeTiming();
			stopDurationTiming();
			reportDtPlayEvent(3);
		}
	}

	@Override
	public void onError(int errorCode) {
		stopPlayerTimer();
		if (player == null) {
			onFinalError(errorCode);
		} else {
			LogUtils.warn(TAG, "onError BasePlayPresenter errorCode = "
					+ errorCode);
			
			if (errorCode == 1001 && errorRetryCount < 20) {
				errorRetryCount++;
				handler.sendEmptyMessageDelayed(121, 100);
			} else if (errorCode != 1012
					&& errorCode != 1013
					&& errorCode != 1016) {
				if (!tryFallbackDecode())
					onFinalError(errorCode);
			} else if (player.getDecodeMode() == DecodeMode.SOFT) {
				if (!tryFallbackDecode())
					onFinalError(errorCode);
			} else {
				// 非软解播放失败：先尝试低一级分辨率，没有则切换软解
				LogUtils.warn(TAG, ">> onError 非软解播放失败 errorCode = " + errorCode
						+ "，切换低一个级别的分辨率");
				if (playNextLowDefinition(false)) {
					LogUtils.warn(TAG, ">> >> onError playNextLowDefinition success");
				} else {
					LogUtils.warn(TAG, ">> onError 非软解播放,没有分辨率可以切换，切换软解");
					stopPlayer();
					player.prepare();
					// Decode mode is set between prepare and start.
					player.setDecodeMode(DecodeMode.SOFT);
					player.start();
				}
			}
		}
	}

	/**
	 * Finds the current quality in getAllDefinitions and switches to the entry after it. With [A,
	 * B, C] and current B it picks C; with current C, or a quality not in the list, it returns
	 * false and nothing changes.
	 */
	private boolean playNextLowDefinition(boolean isBufferring) {
		boolean success = false;
		LogUtils.debug(TAG, "onBufferStart >> >> playNextLowDefinition");
		if (webItem != null && player != null) {
			ArrayList<DefinitionDisplay> rates = webItem
					.getAllDefinitions();
			if (rates != null) {
				String nextDefinitionTitle;
				// -1 means the quality is not yet known for this session, so it is read from the
				// player. resetState sets it back to -1.
				if (currentDefinitionId == -1) {
					currentDefinitionId = player.getCurrentDefinition();
				}
				int index = 0;
				for (int n = rates.size(); index < n; index++) {
					DefinitionDisplay rate = rates.get(index);
					LogUtils.debug(TAG,
							"onBufferStart >> >> >> playNextLowDefinition dif = "
									+ rate.getQuality()
									+ ", currentDefinitionID = "
									+ currentDefinitionId);
					if (rate.isEqualseQuality(currentDefinitionId)) {
						int nextIndex = index + 1;
						if (nextIndex <= rates.size() - 1) {
							nextDefinitionTitle = rates.get(nextIndex)
									.getTitle();
							LogUtils.debug(
									TAG,
									"onBufferStart >> >> >> >> playNextLowDefinition 选中nextDefinitionTitle = "
											+ nextDefinitionTitle
											+ ", currentDefinitionID = "
											+ currentDefinitionId);
							switchDefinition(true, rates.get(nextIndex),
									isBufferring);
							switchedToLowDefinition = true;
							success = true;
							break;
						}
					}
				}
				if (!success) {
					LogUtils.debug(TAG,
							"onBufferStart>> >> playNextLowDefinition 但是没有找到更低的分辨率了");
				}
			}

		}
		return success;
	}

	private void onFinalError(int errorCode) {
		LogUtils.warn(TAG, "onFinalError errorCode = " + errorCode);
		// Marks the next tryPlay with isRetry as a real retry.
		retryPending = true;
		if (playParaItem != null) {
			playParaItem.setRetryVv(0);
			playParaItem.setErrorCode(errorCode);
		}
		LogUtils.debug(TAG, "onPlayError onDTPlayEvent = 4");
		if (this instanceof LivePlayPresenter) {
			StatisticsAgent.onEvent(activity, "playfail_live");
		} else {
			StatisticsAgent.onEvent(activity, "playfail_video");
		}

		reportDtPlayEvent(4);
		// An idle player gets the exit event directly; otherwise stopPlayback sends it and stops.
		// With no player, stopPlayback returns at once, so no exit event is sent.
		if (player != null && player.getState() == BFCloudPlayer.STATE.IDLE)
			onPlayReturn();
		else
			stopPlayback();

		playerView.showFailedView(switchedToLowDefinition, errorCode);
		resetState();
	}

	/**
	 * 上报播放统计事件
	 * 
	 * @param what
	 *            1:播放尝试 2：播放尝试成功 4：播放尝试失败 3：播放退出
	 */
	private void reportDtPlayEvent(int what) {
		// Fills the statistics record for event what, then passes it to setPlayInfo.
		long duration;
		if (webItem != null && playParaItem != null) {
			LogUtils.debug(TAG, ("whb onDTPlayEvent status= " + what));
			if (player != null) {
				// The player's definition is used; -1 (no player, or reported by the player) falls
				// back to the item's current rate.
				playParaItem.setDefinition(player.getCurrentDefinition());
			} else {
				playParaItem.setDefinition(-1);
			}
			if (playParaItem.getDefinition() == -1 && webItem != null
					&& webItem.getCurrentDefinitionRate() != null) {
				playParaItem.setDefinition(webItem.getCurrentDefinitionRate()
						.getQuality());
			}

			// Event 1 records the attempt start and 2 measures from it: an attempt at 10000 ms and
			// success at 12500 ms give 2500. Event 3 sends the accumulated landscape and play
			// totals and zeroes them; event 4 sends zero landscape time.
			if (what == 1) {
				playStartTime = System.currentTimeMillis();
				duration = 0;
			} else if (what == 2) {
				duration = System.currentTimeMillis() - playStartTime;
				LogUtils.debug(TAG, "onDTPlayEvent success 点到播放时长（ms）= "
						+ (int) duration);
			} else if (what == 3) {
				LogUtils.debug(TAG, "onDTPlayEvent 横屏总播放时长 = "
						+ landscapeTotalDuration
								+ ",播放总时长 = "
						+ totalPlayDuration);
				playParaItem
						.setCroScreTime((int) landscapeTotalDuration);
				landscapeTotalDuration = 0l;
				landscapeStartTime = 0l;
				duration = totalPlayDuration;
				totalPlayDuration = 0l;
				durationStartTime = 0l;
			} else {
				playParaItem.setCroScreTime(0);
				duration = 0;
			}

			playParaItem
					.setResType(webItem.isVR() ? "vr" : "ordinaryvideo");
			String stype = (webItem.isLive()) ? "live"
					: "video";
			String vrType = webItem.isVR() ? "vr" : "ordinaryvideo";
			if (webItem.getCurrentLiveStream() != null)
				playParaItem.setStreamid(webItem.getCurrentLiveStream().getId());

			playParaItem.setPlayInfo(what, webItem.getSite(),
					(what == 1) ? 0 : (int) duration, stype,
					webItem.getVideoId(), vrType);

			StatisticsAgent.checkArchitecture();

		} else {
			LogUtils.error(TAG,
					"onDTPlayEvent webItem == null or dtItem == null");
		}
	}

	private void reportBufferingStall() {
		// Measures from the stall start to now, logs it, then clears the start.
		int stallLength = (int) (System.currentTimeMillis() - stallStartTime);
		LogUtils.debug(TAG, "卡顿报数，卡顿时长：" + stallLength);
		stallStartTime = 0l;
	}

	@Override
	public boolean isReadyToPlay() {
		// Ready when there is no player or it is idle.
		return player == null || player.getState() == BFCloudPlayer.STATE.IDLE;
	}

	final void startLandscapeTiming() {
		// Starts only in landscape; in portrait the start stays 0 and nothing is added later.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscapeStartTime = System.currentTimeMillis();
			LogUtils.debug(TAG,
					"onLandScapePoint 》》 横屏播放总时长开始计时（起始点）");
		}
	}

	final void stopLandscapeTiming() {
		// Adds the open interval only if the screen is still landscape now; an interval still open
		// in portrait is left as it is.
		if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (landscapeStartTime > 0l) {
				landscapeTotalDuration += System.currentTimeMillis()
						- landscapeStartTime;
				LogUtils.debug(
								TAG,
								"onLandScapePoint 》》 横屏播放总时长计时结束（结束点），总时长累加 = "
										+ landscapeTotalDuration);
			}
			landscapeStartTime = 0l;
		}
	}

	final void startDurationTiming() {
		// A start of 0 means not running; stopDurationTiming adds the elapsed time once. Start
		// 5000, stop 65000 adds 60000.
		durationStartTime = System.currentTimeMillis();
		LogUtils.debug(TAG, "onPlayDurationPoint 播放总时长开始计时（起始点）");
	}

	final void stopDurationTiming() {
		if (durationStartTime > 0) {
			totalPlayDuration += System.currentTimeMillis()
					- durationStartTime;
			LogUtils.debug(TAG,
					"onPlayDurationPoint 播放总时长计时结束（结束点），总时长累加 = "
							+ totalPlayDuration);
		}
		durationStartTime = 0l;
	}

	/**
	 * 启动PlayerTimer
	 * 
	 * @param handler
	 */
	final synchronized void startPlayerTimer(Handler handler) {
		// The first tick fires at once, then one every 500 ms, each posting message 120 to
		// handler.
		stopPlayerTimer();
		LogUtils.debug(TAG, "startPlayerTimer");
		// stopPlayerTimer has just cleared the task, so a new Timer is created on every call.
		if (playerTimer == null) {
			playerTimer = new PlayerTimerTask(handler);
			gcTimer = new Timer();
			gcTimer.schedule(playerTimer, 0, 500);
		}
	}

	/**
	 * 停止PlayerTimer
	 */
	@Override
	public synchronized void stopPlayerTimer() {
		// A cancelled TimerTask cannot be scheduled again, which is why startPlayerTimer builds a
		// fresh task each time.
		LogUtils.debug(TAG, ("stopPlayerTimer"));
		try {
			if (playerTimer != null) {
				playerTimer.cancel();
				playerTimer = null;

			}
			if (gcTimer != null) {
				gcTimer.cancel();
				gcTimer = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on each 500 ms tick, so the KB difference is doubled to give KB per second. A last
	 * sample of 1000 and a new one of 1150 show 300.
	 */
	protected void updateNetworkSpeed() {
		long traffic = TrafficStats.getUidRxBytes(activity
				.getApplicationInfo().uid);
		// When the per-uid count is unsupported, the sample becomes 0, so no speed is shown on the
		// next tick either.
		if (traffic == TrafficStats.UNSUPPORTED) {
			traffic = 0;
		} else {
			traffic = TrafficStats.getTotalRxBytes() / 1024;
		}

		if (lastTrafficKb > 0) {
			float speed = traffic - lastTrafficKb;
			playerView.setNetworkSpeed(speed * 2);
		}
		lastTrafficKb = traffic;
	}

	/**
	 * Runs on the Timer thread and only posts message 120; the work happens in handlerCallback on
	 * the handler's thread. Being static, it holds no presenter reference, only the handler.
	 */
	private static final class PlayerTimerTask extends TimerTask {
		int command = 0;
		Handler handler = null;

		PlayerTimerTask(Handler handler) {
			command = 120;
			this.handler = handler;
		}

		@Override
		public final void run() {
			Message msg = handler.obtainMessage(command);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClickDefinitionTitle(final DefinitionDisplay d, boolean autoSwitch) {
		// Marks the switch as user-made, which skips success statistics until the next tryPlay,
		// and stores the title through CloudUtils.
		if (d != null && webItem != null) {
			definitionSwitchedByUser = true;
			CloudUtils.setSelectedTitle(d.getTitle());
			// Passes whether a stall is in progress as the buffering flag.
			switchDefinition(autoSwitch, d, bufferingStalled);
		}
	}

	private void switchDefinition(boolean autoSwitch, DefinitionDisplay newRate,
			boolean buffering) {
		if (newRate != null) {
			currentDefinitionId = newRate.getQuality();

			LogUtils.debug(TAG,
					"doPlay2Definition newRate = " + newRate.getTitle()
							+ ",quality = " + newRate.getQuality());
			playerView.setDefinition(newRate, autoSwitch, buffering);
			if (player instanceof PausablePlayer) {
				if (player.getState() == BFCloudPlayer.STATE.PAUSED)
					((PausablePlayer)player).resume();
			} else if (player.getState() == BFCloudPlayer.STATE.IDLE) {
				tryPlay(webItem, true, newRate.getQuality(), 0);
				return;
			}
			player.setDefinition(newRate.getQuality());
		}
	}

	@Override
	public void handlerCallback(Message msg) {
		// Messages arriving with no activity are ignored. 120 updates the speed; 121 restarts the
		// current player with stop, prepare and start.
		if (activity != null) {
			final int whatMsg = msg.what;
			switch (whatMsg) {
			case 120:// 监听网速
				this.updateNetworkSpeed();
				break;
			case 121:// 重新播放视频
				LogUtils.debug(TAG, "前贴片播放，发现之前流还没有销毁完成，停止再重试开始播放");
				if (player != null) {
					stopPlayer();
					player.prepare();
					player.start();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Landscape time is closed here only while the player is PLAYING, since the orientation
		// switch to portrait would stop stopLandscapeTiming from adding it.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (player != null
				&& player.getState() == BFCloudPlayer.STATE.PLAYING) {
			if (landscapeStartTime > 0l) {
				landscapeTotalDuration += System.currentTimeMillis()
						- landscapeStartTime;
				LogUtils.debug(
								TAG,
								"onLandScapePoint 》》 横屏播放总时长计时结束（结束点），总时长累加 = "
										+ landscapeTotalDuration);
			}
			landscapeStartTime = 0l;
		}
	}

	@Override
	public void setPlayerListener(BfPlayerView.NetworkChangeListener listener) {
		playerListener = listener;
	}

	@Override
	public void setPlayOnResume(boolean value) {
		muted = value;
	}

	/**
	 * Create internal player
	 * 
	 * @return A player implementation
	 */
	protected abstract BasePlayer createPlayer();
	/**
	 * Called by the receiver only when the network type actually changes, after networkType is
	 * updated.
	 */
	protected abstract void onNetworkChanged(int networkType);
	/**
	 * Returning false makes onError go to onFinalError.
	 */
	protected abstract boolean tryFallbackDecode();

	@Override
	public WebItem getCurrentItem() {
		return webItem;
	}

	/**
	 * While true, buffer start and end only toggle the indicator and are not counted as stalls.
	 */
	protected abstract boolean isSeeking();

	/**
	 * Inner class so it can update networkType; it is registered without a handler, so Android
	 * delivers onReceive on the main thread.
	 */
	private final class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				int networkType = NetworkUtils.getNetworkType(context);
				if (networkType != BasePlayPresenter.this.networkType) {
					BasePlayPresenter.this.networkType = networkType;
					BasePlayPresenter.this.onNetworkChanged(BasePlayPresenter.this.networkType);
				}
			}
		}
	}
}
