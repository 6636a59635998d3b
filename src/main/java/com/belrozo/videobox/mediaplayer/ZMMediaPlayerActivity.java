/*
 * Full-screen activity that plays one video, named by a path or URI string in an intent extra,
 * through an ExoPlayer instance. The player is built in initializePlayer and torn down in
 * releasePlayer, which saves play-when-ready, position and window so the next build resumes at the
 * same spot. On Android N and later the player lives from onStart to onStop, since the activity
 * can stay visible while paused in multi-window; on older versions it lives from onResume to
 * onPause. Controller visibility is mirrored onto the top panel.
 */
package com.belrozo.videobox.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import com.belrozo.videobox.util.ActivityLauncher;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmOsUtils;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.videomeetings.R;

public class ZMMediaPlayerActivity extends ZMActivity implements PlayerControlView.VisibilityListener,
		View.OnClickListener {

	private static final String TAG = "ZMMediaPlayerActivity";
	public static final String EXTRA_VIDEO_PATH = "args_video_path";

	private PlayerView playerView;
	private SimpleExoPlayer player;

	private boolean playWhenReady = true;
	private int windowIndex = 0;
	private long position = 0;

	private PlayerStateListener playerListener;

	// UI
	private ImageButton backButton;
	private View controlsPanel;

	// Data
	private String videoPath;

	/**
	 * Does nothing for a null context or an empty path.
	 */
	public static void start(Activity context, String path) {
		if (context == null || ZmStringUtils.isEmptyOrNull(path)) {
			return;
		}
		Intent i = new Intent(context, ZMMediaPlayerActivity.class);
		i.putExtra(EXTRA_VIDEO_PATH, path);
		ActivityLauncher.startActivity(context, i);
	}

	public static void start(Context context, String path) {
		if (context == null || ZmStringUtils.isEmptyOrNull(path)) {
			return;
		}
		Intent i = new Intent(context, ZMMediaPlayerActivity.class);
		i.putExtra(EXTRA_VIDEO_PATH, path);
		// Launching from a context that is not an activity requires a new task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityLauncher.startActivity(context, i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_media_player);

		Intent intent = getIntent();
		// Without an intent there is no path to play, so the activity closes.
		if (intent == null) {
			finish();
			return;
		}
		videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH);

		controlsPanel = findViewById(R.id.panelTop);
		backButton = findViewById(R.id.btnBack);

		playerView = findViewById(R.id.playerView);
		if (playerView != null) {
			playerView.setControllerVisibilityListener(this);
		}
		if (backButton != null) {
			backButton.setOnClickListener(this);
		}

		// A single listener is kept for the activity's lifetime, so releasePlayer removes the same
		// object that initializePlayer added.
		playerListener = new PlayerStateListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Before Android N the player is released in onPause, matching its creation in onResume.
		if (!ZmOsUtils.isAtLeastN()) {
			releasePlayer();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (ZmOsUtils.isAtLeastN()) {
			initializePlayer();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (ZmOsUtils.isAtLeastN()) {
			releasePlayer();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hide the system UI.
		hideSystemUi();
		if (!ZmOsUtils.isAtLeastN()) {
			// Builds a player only when the previous one has been released.
			if (player == null) {
				initializePlayer();
			}
		}
	}

	private void initializePlayer() {
		if (player == null) {
			player = new SimpleExoPlayer.Builder(this).build();
		}
		if (playerView != null) {
			playerView.setPlayer(player);
		}
		MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoPath));
		if (playerListener != null) {
			player.addListener(playerListener);
		}

		player.setMediaItem(mediaItem);
		player.setPlayWhenReady(playWhenReady);
		// Restores the saved spot; the first run starts at window 0, position 0 and plays as soon
		// as it is ready.
		player.seekTo(windowIndex, position);
		player.prepare();
	}

	private void releasePlayer() {
		if (player != null) {
			// State is read before release, because the player cannot be queried after it is
			// released.
			playWhenReady = player.getPlayWhenReady();
			position = player.getContentPosition();
			windowIndex = player.getCurrentWindowIndex();
			player.removeListener(playerListener);
			player.release();
			player = null;
		}
	}

	private void hideSystemUi() {
		if (playerView != null) {
			// Sticky immersive full screen hides the status and navigation bars while keeping the
			// layout stable as they appear and disappear.
			playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	@Override
	public void onVisibilityChange(int visibility) {
		if (controlsPanel != null) {
			controlsPanel.setVisibility(visibility);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	/**
	 * Only logs each playback state change; it does not drive the UI.
	 */
	private static class PlayerStateListener implements Player.EventListener {
		@Override
		public void onPlaybackStateChanged(int state) {
			String stateString = "UNKNOWN_STATE             -";
			switch (state) {
				case Player.STATE_IDLE:
					stateString = "ExoPlayer.STATE_IDLE      -";
					break;
				case Player.STATE_BUFFERING:
					stateString = "ExoPlayer.STATE_BUFFERING -";
					break;
				case Player.STATE_READY:
					stateString = "ExoPlayer.STATE_READY     -";
					break;
				case Player.STATE_ENDED:
					stateString = "ExoPlayer.STATE_ENDED     -";
					break;
				default:
					break;
			}
			ZMLog.d(TAG, "changed state to " + stateString);
		}
	}
}
