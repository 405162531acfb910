package com.bd.sdk.opensdk.core.video.reward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bd.sdk.opensdk.core.AppContext;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.core.video.model.PlayEvent;
import com.bd.sdk.opensdk.core.video.player.MediaPlayerWrapper;
import com.bd.sdk.opensdk.core.video.utils.VideoUtils;
import com.bd.sdk.opensdk.core.video.nativevideo.NativeVideoLayer;
import com.bd.sdk.opensdk.core.video.nativevideo.NativeVideoPlayer;
import com.bd.sdk.opensdk.core.video.nativevideo.VideoControlCallbacks;
import com.bd.sdk.opensdk.core.video.nativevideo.VideoStateListener;
import com.bd.sdk.opensdk.core.video.nativevideo.VideoViewEvents;
import com.bd.sdk.opensdk.core.video.nativevideo.VideoViewEvents.ViewType;
import com.bd.sdk.opensdk.core.video.renderview.RenderView;
import com.bd.sdk.opensdk.core.widget.control.ControlEvent;
import com.bd.sdk.opensdk.util.AppUtils;
import com.bd.sdk.opensdk.util.Logger;
import com.bd.sdk.opensdk.util.NetworkUtil;
import com.bd.sdk.opensdk.util.ResourceUtils;
import com.bd.sdk.opensdk.util.ViewUtils;
import com.bd.sdk.opensdk.util.WeakHandler;
import com.landarix.feiji.StringDecoder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Base controller that drives a media player and its native video layer.
 */

public abstract class VideoController implements NativeVideoPlayer, VideoControlCallbacks, WeakHandler.MessageListener {
	// UI container that hosts the video view/surface
	private final ViewGroup container;
	private final WeakHandler handler = new WeakHandler(this);
	final WeakReference<Context> contextRef;
	final SessionConfig adInfo;
	private NativeVideoLayer nativeLayer;
	private MediaPlayerWrapper player;
	private NativeVideoPlayer.PlaybackListener playbackListener;
	private WeakReference<VideoStateListener> stateListener;

	// Timing/state fields
	private long startTime = 0;
	private long playTime = 0;
	private long currentPosition = 0;
	private long maxPosition = 0;
	long duration;
	private long seekPosition;
	long savedPosition;

	private boolean prepared = false;
	private boolean initialized = false;
	private boolean autoPlay = true;
	private boolean mute = false;
	private long offset = 0;
	private long totalPlayDuration = 0;
	private boolean retrying = false;
	private boolean userStopped = false;
	private boolean ended = false;
	private boolean surfaceReady;


	// Requests the duration shortly after playback starts
	private final Runnable durationTask = new Runnable() {

		@Override
		public void run() {
			if (player != null) {
				player.requestDuration();
			}
		}
	};

	// Notifies the listener when buffering lasts too long
	private final Runnable timeoutTask = new Runnable() {

		@Override
		public void run() {
			if (playbackListener != null) {
				playbackListener.onBufferTimeout();
			}
		}
	};

	private boolean fullScreen = false;
	private ArrayList<Runnable> pendingTasks;
	
	private final boolean isApi17OrAbove;

	// Pauses playback or reacts to network changes depending on the action
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (StringDecoder.decode("").equals(action)){
				pause();
			}else if (StringDecoder.decode("").equals(action)) {
				onNetworkChanged(context);
			}
		}
	};
	private int networkType = 1;
	private boolean receiverRegistered = false;

	VideoController(Context context, ViewGroup container, SessionConfig adInfo) {
		networkType = NetworkUtil.getNetworkType(context);
		this.container = container;
		contextRef = new WeakReference<>(context);
		this.adInfo = adInfo;
		initView(context);
		
		// Detect API level once at construction time
		isApi17OrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	private boolean hasContext() {
		return contextRef != null && contextRef.get() != null;
	}	

	private void runPendingTasks() {
		if (pendingTasks == null || pendingTasks.isEmpty()) {
			return;
		}
		// Create a copy to avoid concurrent modification
		ArrayList<Runnable> tasksCopy = new ArrayList<>(pendingTasks);
		for (Runnable task : tasksCopy) {
			task.run();
		}
		pendingTasks.clear();
	}

	/**
	 * Fits a landscape video to the screen width while in portrait orientation.
	 */
	private void adjustVideoSize() {
		try {
			if (contextRef == null || contextRef.get() == null || getRenderView() == null || player == null || player.getMediaPlayer() == null) {
				return;
			}
			int orientation = contextRef.get().getResources().getConfiguration().orientation;
			boolean isVertical = Configuration.ORIENTATION_PORTRAIT == orientation;
			float screenWidth = ViewUtils.getScreenWidth(contextRef.get());
			float screenHeight = ViewUtils.getScreenHeight(contextRef.get());
			final MediaPlayer mp = player.getMediaPlayer();
			float videoWidth = mp.getVideoWidth();
			float videoHeight = mp.getVideoHeight();
			Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + videoHeight + StringDecoder.decode("") + videoWidth);
			Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + screenWidth + StringDecoder.decode("") + screenHeight);
			
			// Skip resizing for vertical videos
			if (videoWidth < videoHeight) {
				return;
			}
			
			// Guard against invalid dimensions to avoid NaN/Zero divisions
			if (videoHeight <= 0 || videoWidth <= 0) {
				return;
			}
			RelativeLayout.LayoutParams layoutParams = null;
			float scaledHeight = 0;
			if (isVertical) {
				scaledHeight = videoHeight * screenWidth / videoWidth;
			}
			if (Float.valueOf(scaledHeight).isNaN()) {
				return;
			}
			if (isVertical) {
				layoutParams = new RelativeLayout.LayoutParams((int) screenWidth, (int) scaledHeight);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			if (layoutParams == null) {
				return;
			}

			if (getRenderView() instanceof TextureView) {
				((TextureView) getRenderView()).setLayoutParams(layoutParams);
			} else if (getRenderView() instanceof SurfaceView) {
				((SurfaceView) getRenderView()).setLayoutParams(layoutParams);
			}

			Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
		} catch (Throwable e) {
			Logger.debugWithThrowable(StringDecoder.decode(""), StringDecoder.decode(""), e);
		}
	}

	/**
	 * Flips the fullscreen flag and restores the portrait layout.
	 */
	private void toggleFullScreen(){
		if (!hasContext()) {
			return;
		}
		setFullScreen(!fullScreen);
		if (!(contextRef.get() instanceof Activity)) {
			Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}
		if (nativeLayer != null) {
			nativeLayer.exitFullScreen(container);
			nativeLayer.setTopBarVisible(false);
		}
		setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		VideoStateListener listener = stateListener != null ? stateListener.get() : null;
		if (listener != null) {
			// Notify listeners that fullscreen state has changed
			listener.onFullScreenChanged(fullScreen);
		}
	}

	/**
	 * Returns the current render view (TextureView or SurfaceView) in portrait orientation, otherwise null.
	 */
	private RenderView getRenderView(){
		if (contextRef == null || contextRef.get() == null || contextRef.get().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT || nativeLayer == null){
			return null;
		}
		
		return nativeLayer.getRenderView();
	}
	
	/**
	 * Resets the native layer's views.
	 */
	private void releaseNativeView(){
		if (nativeLayer != null) {
			nativeLayer.setBackgroundColor(0);
			nativeLayer.showPlayButton(false, false);
			nativeLayer.setTopBarVisible(false);
			nativeLayer.hideCover();
			nativeLayer.resetProgress();
		}
	}

	/**
	 * Registers a receiver for the pause and network-change actions.
	 */
	private void registerReceiver() {
		if (receiverRegistered) return;
		Context context = AppContext.getContext().getApplicationContext();
		receiverRegistered = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(StringDecoder.decode(""));
		filter.addAction(StringDecoder.decode(""));
		try {
			context.registerReceiver(receiver, filter);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Unregisters the network change receiver.
	 */
	private void unregisterReceiver(){
		if (!receiverRegistered){
			return;
		}
		Context context = AppContext.getContext().getApplicationContext();
		receiverRegistered = false;
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception ignored) {
		}
	}

	private void updatePosition(long currentTimeJ, long totalTime) {
		currentPosition = currentTimeJ;
		duration = totalTime;
		nativeLayer.setProgressTime(currentPosition, totalTime);
		int progress = VideoUtils.getPercent(currentPosition, totalTime);
		nativeLayer.setProgress(progress);
		if (playbackListener != null) {
			playbackListener.onProgressUpdate(currentPosition, duration);
		}
	}

	private void seekTo(long position, boolean justStart){
		if (player == null){
			return;
		}
		if (justStart) {
			// Reset the native view before changing progress
			releaseNativeView();
			player.seekTo(position);
			return;
		}
		player.seekTo(position);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		EnumSet<ViewType> configurableFlags = EnumSet.noneOf(ViewType.class);
		configurableFlags.add(ViewType.DEFAULT);
		configurableFlags.add(ViewType.EMBEDDED);

		View view = LayoutInflater.from(context.getApplicationContext()).inflate(ResourceUtils.getIdId(context, StringDecoder.decode("")), null, false);
		nativeLayer = new NativeVideoLayer(context.getApplicationContext(), view, true, configurableFlags, adInfo, this);
		nativeLayer.setVideoController(this);
	}

	private void runWhenReady(Runnable task) {
		if (task == null) {
			return;
		}
		if (nativeLayer.isRenderViewCreated() && surfaceReady) {
			task.run();
		} else {
			addPendingTask(task);
		}
	}

	private void startPlayback(String videoUrl) {
		if (player != null) {
			PlayEvent data = new PlayEvent();
			data.url = videoUrl;
			if (adInfo != null) {
				data.tag = String.valueOf(AppUtils.getEventCode(adInfo.getLogExtra()));
			}
			data.type = 1;
			player.setDataSource(data);
		}

		startTime = System.currentTimeMillis();
		if (!TextUtils.isEmpty(videoUrl)) {
			nativeLayer.setRenderViewVisibility(View.GONE);
			nativeLayer.setRenderViewVisibility(View.VISIBLE);
			runWhenReady(new Runnable() {
				@Override
				public void run() {
					startTime = System.currentTimeMillis();
					nativeLayer.setBackgroundColor(0);
					if (player != null && currentPosition == 0) {
						player.start(true, 0, !mute);
					} else if (player != null) {
						player.start(true, currentPosition, !mute);
					}
					if (handler != null) {
						handler.postDelayed(durationTask, 100);
					}
					startProgressUpdates();
				}
			});
		}

		registerReceiver();
	}

	@Override
	public void replay() {
		if (nativeLayer != null) {
			nativeLayer.hideCover();
			nativeLayer.hideEndCard();
		}
		if (nativeLayer != null) {
			nativeLayer.hideErrorView();
		}
		playFromPosition(-1);
		if (player != null) {
			player.restart();
		}
	}

	/** Sets the requested screen orientation and updates the fullscreen window flag. */
	public void setScreenOrientation(int orientation) {
		if (!hasContext()) {
			return;
		}
		boolean isLandscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		Context context = contextRef.get();

		if (!(context instanceof Activity)) {
			return;
		}

		Activity activity = (Activity) context;

		try {
			activity.setRequestedOrientation(orientation);
		} catch (Throwable e) {
			// Ignore failures to change the orientation
		}

		if (isLandscape) {
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void setCurrentPosition(long play) {
		currentPosition = play;
		maxPosition = maxPosition > currentPosition ? maxPosition : currentPosition;
	}

	@Override
	public void onMessage(Message msg) {
		if (nativeLayer == null || msg == null || hasContext() == false || contextRef.get() == null) {
			return;
		}
		
		switch (msg.what) {
			// Duration reported
			case 108: {
				if (msg.obj instanceof Long && (long) msg.obj > 0) {
					duration = (long) msg.obj;
				}
				break;
			}
			// Position reported
			case 109: {
				if (msg.obj instanceof Long) {
					currentPosition = (long) msg.obj;
					maxPosition = maxPosition > currentPosition ? maxPosition : currentPosition;
					updatePosition(currentPosition, duration);
				}
				break;
			}
			case 302: {
				onPlayStarted(msg.what);
				break;
			}
			case 303: {
				handler.removeCallbacks(timeoutTask);
				if (nativeLayer != null) {
					nativeLayer.hideLoading();
				}
				if (playbackListener != null) {
					playbackListener.onError(playTime, VideoUtils.getPercent(currentPosition, duration));
				}
				break;
			}
			// Media info codes from the player
			case 304: {
				int code = msg.arg1;
				if (nativeLayer != null) {
					if (code == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || code == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
						nativeLayer.hideLoading();
						handler.removeCallbacks(timeoutTask);
					} else if (code == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						nativeLayer.showLoading();
						scheduleTimeout();
					}
				}
				if (isApi17OrAbove && code == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && !prepared) {
					onVideoRendering();
					prepared = true;
				}
				break;
			}
			case 305: {
				if (handler != null) {
					handler.removeCallbacks(timeoutTask);
				}
				if (!isApi17OrAbove && !prepared) {
					onVideoRenderingLegacy();
					prepared = true;
				}
				if (nativeLayer != null) {
					nativeLayer.hideLoading();
				}
				break;
			}
			case 306: {
				handler.removeCallbacks(timeoutTask);
				if (nativeLayer != null) {
					nativeLayer.hideLoading();
				}
				adjustVideoSize();
				break;
			}
			case 311: {
				adjustVideoSize();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onStopTrackingTouch(VideoViewEvents eventView, int eventAction) {
		if (player == null) {
			return;
		}
		startProgressUpdates();
		seekTo(seekPosition, isSupported(eventAction));
	}

	@Override
	public void onProgressChanged(VideoViewEvents eventView, int progress, boolean fromUser) {
		if (!hasContext()){
			return;
		}
		long position = (long) (progress * duration * 1f / ResourceUtils.getInteger(contextRef.get(), StringDecoder.decode("")));
		if (duration > 0) {
			seekPosition = (int) position;
		} else {
			seekPosition = 0;
		}
		if (nativeLayer != null) {
			nativeLayer.showSeekTime(seekPosition);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(VideoViewEvents eventView, SurfaceTexture surface) {
		surfaceReady = true;
		if (player == null){
			return;
		}
		player.setSurface(surface);
		runPendingTasks();
	}

	@Override
	public void onSurfaceCreated(VideoViewEvents eventView, SurfaceHolder holder) {
		surfaceReady = true;
		if (player == null){
			return;
		}
		player.setDisplay(holder);
		runPendingTasks();
	}

	@Override
	public void onSurfaceChanged(VideoViewEvents eventView, SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void onPlayPauseClick(VideoViewEvents eventView, View targetView) {
		if (player == null || hasContext() == false){
			return;
		}
		if (player.isPlaying()){
			pause();
			nativeLayer.updatePlayIcon(true, false);
			nativeLayer.refreshControls();
		} else if (player.isPaused()) {
			resume();
			if (nativeLayer != null) {
				nativeLayer.updatePlayIcon(false, false);
			}
		}else {
			if (nativeLayer != null){
				nativeLayer.attachTo(container);
			}
			playFromPosition(currentPosition);
			if (nativeLayer != null) {
				nativeLayer.updatePlayIcon(false, false);
			}
		}
	}

	public void onFullScreenToggle(VideoViewEvents eventView, View clickedView, boolean wasHandled) {
		toggleFullScreen();
	}

	@Override
	public void onVisibilityChanged(VideoViewEvents eventView, View targetView, boolean firstShown, boolean isVisible) {
		if (autoPlay == true) {
			pause();
		}
		if (firstShown == true && autoPlay == false && isPlayCompleted() == false) {
			nativeLayer.updatePlayIcon(!isPlaying(), false);
			nativeLayer.showStartButton(isVisible, true, false);
		}
		if (player != null && player.isPlaying()) {
			nativeLayer.refreshControls();
			nativeLayer.hideCover();
		} else {
			nativeLayer.refreshControls();
		}
	}

	@Override
	public void setPlaybackListener(PlaybackListener listener) {
		playbackListener = listener;
	}

	@Override
	public void setExtraListener(NativeVideoPlayer.ExtraListener listener) {
	}

	@Override
	public void setStateListener(VideoStateListener listener) {
		stateListener = new WeakReference<>(listener);
	}

	@Override
	public void onControlEvent(ControlEvent event, String eventData) {
		switch (event) {
			case PAUSE:
				pause();
				break;
			case CLOSE:
				close(true);
				break;
			case CONTINUE:
				resume();
				retrying = false;
				userStopped = true;
				break;
			default:
				break;
		}
	}

	@Override
	public void close(boolean userInitiated){
		release();
	}

	@Override
	public boolean playVideo(String videoUrl, String coverUrl, int width, int height, List<String> formats, String fallbackUrl, long initialPosition, boolean startMuted) {
		Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + videoUrl);
		if (TextUtils.isEmpty(videoUrl)) {
			Logger.errorWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
			return false;
		}
		mute = startMuted;
		if (initialPosition > 0) {
			currentPosition = initialPosition;
			maxPosition = maxPosition > currentPosition ? maxPosition : currentPosition;
		}
		if (nativeLayer != null) {
			nativeLayer.hideEndCard();
			nativeLayer.resetProgress();
			nativeLayer.setVideoSize(width, height);
			nativeLayer.attachTo(container);
		}
		if (player == null) {
			player = new MediaPlayerWrapper(handler);
		}
		playTime = 0;
		try {
			startPlayback(videoUrl);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public void pause() {
		savedPosition = getCurrentPlayTime();
		if (player != null) {
			player.pause();
		}

		if (initialized == false && prepared == true) {
			onResumePlayback();
		}
		unregisterReceiver();
	}

	@Override
	public void setTimeOffset(long loopPlayCount) {
		offset = loopPlayCount;
	}

	@Override
	public void setTotalPlayDuration(long playDuration) {
		totalPlayDuration = playDuration;
	}

	/** The play time kept at a pause, which the resume reports. */
	public void setPausedTime(long pausedTime) {
		savedPosition = pausedTime;
	}

	@Override
	public void setShowProgress(boolean show) {
		nativeLayer.setProgressVisible(show);
	}

	@Override
	public void onStartTrackingTouch(VideoViewEvents eventView, int DragDirection) {
		if (player != null) {
			stopProgressUpdates();
		}
		if (nativeLayer != null) {
			nativeLayer.refreshControls();
		}
	}

	@Override
	public void onSurfaceTextureDestroyed(VideoViewEvents eventView, SurfaceTexture surface) {
		surfaceReady = false;
	}

	@Override
	public void onSurfaceDestroyed(VideoViewEvents eventView, SurfaceHolder holder) {
		surfaceReady = false;
	}

	@Override
	public void onSwitchFullScreen(VideoViewEvents eventView, View clickedView) {
		switchFullScreen(eventView, clickedView, false, false);
	}

	public void switchFullScreen(VideoViewEvents eventView, View clickedView, boolean rotateBack, boolean suppressExit) {
		if (!hasContext()) {
			return;
		}
		setFullScreen(!fullScreen);
		if (!(contextRef.get() instanceof Activity)) {
			Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}
		if (fullScreen) {
			setScreenOrientation(rotateBack ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (nativeLayer != null) {
				nativeLayer.enterFullScreen(container);
				nativeLayer.setTopBarVisible(false);
			}
		} else {
			setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (nativeLayer != null) {
				nativeLayer.exitFullScreen(container);
				nativeLayer.setTopBarVisible(false);
			}
		}
		VideoStateListener listener = stateListener != null ? stateListener.get() : null;
		if (listener != null) {
			// Notify listeners that fullscreen state has changed
			listener.onFullScreenChanged(fullScreen);
		}
	}

	@Override
	public void setAutoPlay(boolean enabled) {
		autoPlay = enabled;
		nativeLayer.setAutoPlay(autoPlay);
	}

	@Override
	public void stop() {
		if (player != null) {
			player.stop();
		}
	}

	@Override
	public void setDuration(long totalTime) {
		duration = totalTime;
	}

	@Override
	public void onCloseClick(VideoViewEvents eventView, View clickedView) {
		if (nativeLayer != null) {
			nativeLayer.release();
		}
		close(true);
	}

	@Override
	public void setMute(boolean muteAudio) {
		mute = muteAudio;
		if (player != null) {
			player.setMute(muteAudio);
		}
	}

	@Override
	public void resume() {
		if (nativeLayer != null) {
			nativeLayer.hideEndCard();
		}
		if (nativeLayer != null) {
			nativeLayer.hideErrorView();
		}
		if (player != null) {
			player.start(false, currentPosition, !mute);
			startProgressUpdates();
			registerReceiver();
		}

		if (initialized == false && prepared == true) {
			onPrepared();
		}
	}

	public void playFromPosition(long startPosition) {
		currentPosition = startPosition;
		maxPosition = maxPosition > currentPosition ? maxPosition : currentPosition;
		if (nativeLayer != null) {
			nativeLayer.hideEndCard();
		}
		if (player != null) {
			player.start(true, currentPosition, !mute);
			startProgressUpdates();
			registerReceiver();
		}
	}

	@Override
	public void onBackClick(VideoViewEvents eventView, View view) {
		if (fullScreen) {
			setFullScreen(false);
			if (nativeLayer != null) {
				nativeLayer.exitFullScreen(container);
			}
			setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			close(true);
		}
	}

	@Override
	public void setEnded(boolean isEnded) {
		ended = isEnded;
	}

	@Override
	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}

		if (nativeLayer != null) {
			nativeLayer.release();
		}

		if (handler != null) {
			handler.removeCallbacks(timeoutTask);
			handler.removeCallbacks(durationTask);
			stopProgressUpdates();
		}
		unregisterReceiver();
		playbackListener = null;
	}

	@Override
	public void onFullScreenButtonClick(VideoViewEvents eventView, View targetView) {
		onFullScreenToggle(eventView, targetView, false);
	}

	@Override
	public void setEffectEnabled(boolean effectEnabled) {
	}

	@Override
	public void destroy() {
		release();
	}

	@Override
	public void onMoreClick(VideoViewEvents eventView, View clickedView) {
	}

	@Override
	public long getCurrentPosition() {
		return currentPosition;
	}

	@Override
	public long getCurrentPlayTime() {
		if (player == null) {
			return 0;
		}
		return player.getCurrentTime() + offset;
	}

	@Override
	public long getTotalPlayTime() {
		if (player == null) {
			return 0;
		}
		return player.getTotalTime() + offset + totalPlayDuration;
	}

	@Override
	public int getMaxProgressPercent() {
		return VideoUtils.getPercent(maxPosition, duration);
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public boolean isRetrying(){
		return retrying;
	}

	@Override
	public MediaPlayerWrapper getPlayer() {
		return player;
	}

	@Override
	public NativeVideoLayer getNativeLayer(){
		return nativeLayer;
	}

	@Override
	public boolean isEnded() {
		return ended;
	}

	public void notifyPrepared() {
		if (initialized == false && prepared == true) {
			onPrepared();
		}
	}

	public boolean isPlayCompleted() {
		return player.isCompleted();
	}

	public boolean isPlaying() {
		if (player != null) {
			return player.isPlaying();
		}
		return false;
	}

	private boolean isSupported(int eventAction) {
		return nativeLayer.canSeek(eventAction);
	}

	private boolean startOnNetwork(int reason) {
		int netType = NetworkUtil.getNetworkType(AppContext.getContext());
		if (netType == 4 || netType == 0) {
			if (netType == 4) {
				retrying = false;
				if (nativeLayer != null) {
					nativeLayer.showNoNetworkView();
				}
			}
			return true;
		}
		pause();
		retrying = true;
		userStopped = false;
		if (nativeLayer != null && adInfo != null) {
			return nativeLayer.showMobileNetworkTip(reason, adInfo.getVideo());
		}
		return true;
	}

	private void addPendingTask(Runnable task) {
		if (pendingTasks == null) {
			pendingTasks = new ArrayList<>();
		}
		pendingTasks.add(task);
	}

	private void onPlayStarted(int seqNo) {
		if (hasContext() == false){
			return;
		}
		if (nativeLayer == null) {
			return;
		}
		playTime = System.currentTimeMillis() - startTime;
		if (nativeLayer != null) {
			nativeLayer.hideLoading();
		}
		handler.removeCallbacks(timeoutTask);
		if (playbackListener != null) {
			playbackListener.onComplete(playTime, VideoUtils.getPercent(currentPosition, duration));
		}

		if (initialized != true) {
			onStartPlayback();
			initialized = true;
			updatePosition(duration, duration);
			currentPosition = duration;
			maxPosition = currentPosition;
		}
		ended = true;
	}

	public void onNetworkChanged(Context context) {
		if (!hasContext()){
			return;
		}
		int netType = NetworkUtil.getNetworkType(context);
		if (networkType == netType){
			return;
		}
		if (!userStopped){
			startOnNetwork(2);
		}
		networkType = netType;
	}

	private void setFullScreen(boolean fg){
		fullScreen = fg;
	}

	private void scheduleTimeout(){
		int timeout = AppContext.getSettings().getBufferTimeout();
		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, timeout * 1000);
	}

	private void startProgressUpdates(){
		stopProgressUpdates();
		handler.postDelayed(progressTask, 800);
	}

	private void stopProgressUpdates(){
		handler.removeCallbacks(progressTask);
	}

	// Periodically requests the playback position, and the duration while it is still unknown
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (player != null) {
				if (duration <= 0){
					player.requestDuration();
				}
				player.requestPosition();
			}
			handler.postDelayed(this, 200);
		}
	};

	protected abstract void onStartPlayback();

	protected abstract void onResumePlayback();

	protected abstract void onPrepared();

	protected abstract void onVideoRendering();

	protected abstract void onVideoRenderingLegacy();
}
