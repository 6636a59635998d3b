/*
 * Drives a custom overlay on the YouTube player: the play/pause label and tap follow the last
 * reported player state, and the full-screen button toggles the player view. As a player listener
 * it records the latest video id and playback second, and as a full-screen listener it passes
 * those to EventListeners.onFullScreen on entering full screen. Its fields change only through
 * these callbacks.
 */
package com.talnenia.connect.ytplayer

import android.content.Context
import android.view.View
import android.widget.TextView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.chirm.connect.R
import com.talnenia.connect.admin.utility.EventListeners

/**
 * The YouTube player's own controls (custom_player_ui): play/pause follows the player's state, and the full-screen
 * button toggles full screen, and entering it hands the current video and second to the listener.
 */
class CustomPlayerUiController(
    private val context: Context,
    customPlayerUi: View?,
    private val youTubePlayer: YouTubePlayer?,
    private val youTubePlayerView: YouTubePlayerView?,
    private val listener: EventListeners
) : AbstractYouTubePlayerListener(), YouTubePlayerFullScreenListener {

    private val playPause: TextView? = customPlayerUi?.findViewById(R.id.tvYtPlayPause)
    /**
     * True while playing or buffering; decides both what a tap on play/pause does and which label
     * it shows.
     */
    private var playing = false
    private var videoId = ""
    /**
     * Updated on every time report, so entering full screen hands over the latest position; before
     * any report it stays 0.
     */
    private var second = 0f

    init {
        playPause?.setOnClickListener { if (playing) youTubePlayer?.pause() else youTubePlayer?.play() }
        customPlayerUi?.findViewById<View>(R.id.tvYtFullScreen)?.setOnClickListener { youTubePlayerView?.toggleFullScreen() }
    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        // Buffering counts as playing, so a tap during buffering pauses rather than starts
        // playback.
        playing = state == PlayerConstants.PlayerState.PLAYING || state == PlayerConstants.PlayerState.BUFFERING
        playPause?.text = if (playing) "Pause" else "Play"
    }

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        this.second = second
    }

    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
        this.videoId = videoId
    }

    override fun onYouTubePlayerEnterFullScreen() = listener.onFullScreen(videoId, second)

    override fun onYouTubePlayerExitFullScreen() {
        // Leaving full screen writes the label again from the stored state.
        playPause?.text = if (playing) "Pause" else "Play"
    }
}
