/*
 * Shows playback controls in a PopupWindow at the bottom of the anchor view. show does nothing
 * until setAnchorView has run and the anchor is attached to a window, and the play button does
 * nothing until setMediaPlayer has run. A play tap toggles the player and then redraws the icon
 * from isPlaying. A speed tap only calls the listener, which picks the rate. The constructor flags
 * are never read.
 */
package com.u17173.ark_client_android.page.channel.chat.video

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.pili.pldroid.player.IMediaController
import com.u17173.ark_client_android.R

/**
 * Playback controls in a popup along the bottom of the video: play/pause and three speeds. This controller has no
 * fast-forward buttons and no progress bar, whatever useFastForward and disableProgressBar ask for.
 */
class MediaController(
    context: Context,
    useFastForward: Boolean,
    disableProgressBar: Boolean
) : FrameLayout(context), IMediaController {

    /**
     * Called for taps on the three speed labels; the controller changes no speed itself.
     */
    interface OnClickSpeedAdjustListener {
        fun onSpeedOne()
        fun onSpeedTwo()
        fun onSpeedThree()
    }

    /**
     * Inflated with attachToRoot false, so the controls live only in the popup and this
     * FrameLayout stays empty.
     */
    private val controls: View = LayoutInflater.from(context).inflate(R.layout.chat_layout_media_controller, this, false)

    val window = PopupWindow(controls, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    private val ivPlay: ImageView = controls.findViewById(R.id.ivPlay)

    private var player: IMediaController.MediaPlayerControl? = null
    private var anchor: View? = null
    private var speedListener: OnClickSpeedAdjustListener? = null

    init {
        ivPlay.setOnClickListener {
            // With no player yet, the tap is ignored.
            val p = player ?: return@setOnClickListener
            if (p.isPlaying()) p.pause() else p.start()
            updatePlayButton()
        }
        controls.findViewById<TextView>(R.id.tvSpeedOne).setOnClickListener { speedListener?.onSpeedOne() }
        controls.findViewById<TextView>(R.id.tvSpeedTwo).setOnClickListener { speedListener?.onSpeedTwo() }
        controls.findViewById<TextView>(R.id.tvSpeedThree).setOnClickListener { speedListener?.onSpeedThree() }
    }

    fun setOnClickSpeedAdjustListener(listener: OnClickSpeedAdjustListener) {
        speedListener = listener
    }

    /**
     * The video ended: the controls come up with the play button, to play it again.
     */
    fun onPlaybackComplete() {
        updatePlayButton()
        show()
    }

    private fun updatePlayButton() {
        // A playing player shows the pause icon; a paused player, or no player at all, shows the
        // play icon.
        ivPlay.setImageResource(if (player?.isPlaying() == true) R.drawable.video_pause else R.drawable.video_play)
    }

    override fun setMediaPlayer(player: IMediaController.MediaPlayerControl) {
        this.player = player
    }

    override fun setAnchorView(view: View) {
        anchor = view
    }

    override fun show() {
        val view = anchor ?: return
        // showAtLocation needs an attached window token, and the isShowing check stops a second
        // show.
        if (window.isShowing || view.windowToken == null) return
        // The player may have changed state while the controls were hidden, so the icon is
        // refreshed on each show.
        updatePlayButton()
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    override fun hide() {
        window.dismiss()
    }

    override fun isShowing(): Boolean = window.isShowing
}
