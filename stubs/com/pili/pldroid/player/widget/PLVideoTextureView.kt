// Stands in for PLDroidPlayer's PLVideoTextureView (com.pili.pldroid.player.widget, on no Maven registry): the called
// members over the framework's VideoView (MediaPlayer). Plays a path or URL; shows the buffering view until the
// video is prepared and the cover until it plays; speed in the player's form (numerator << 16 | denominator, e.g.
// 0x20001 = 2x); rotation in degrees; completion and errors reach the PLDroid listeners (MediaPlayer's IO error as
// ERROR_CODE_IO_ERROR, any other as ERROR_CODE_OPEN_FAILED); a tap shows or hides the media controller.
package com.pili.pldroid.player.widget

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.VideoView
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.IMediaController
import com.pili.pldroid.player.PLOnCompletionListener
import com.pili.pldroid.player.PLOnErrorListener

class PLVideoTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IMediaController.MediaPlayerControl {

    private val videoView = VideoView(context)
    private var player: MediaPlayer? = null
    private var bufferingIndicator: View? = null
    private var coverView: View? = null
    private var controller: IMediaController? = null
    private var completionListener: PLOnCompletionListener? = null
    private var errorListener: PLOnErrorListener? = null
    private var looping = false
    private var speed = 0x10001

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER))
        videoView.setOnPreparedListener { mp ->
            player = mp
            mp.isLooping = looping
            applySpeed()
            bufferingIndicator?.visibility = View.GONE
        }
        videoView.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) coverView?.visibility = View.GONE
            false
        }
        videoView.setOnCompletionListener { completionListener?.onCompletion() }
        videoView.setOnErrorListener { _, _, extra ->
            bufferingIndicator?.visibility = View.GONE
            val code = if (extra == MediaPlayer.MEDIA_ERROR_IO) PLOnErrorListener.ERROR_CODE_IO_ERROR else PLOnErrorListener.ERROR_CODE_OPEN_FAILED
            errorListener?.onError(code) ?: false
        }
    }

    fun setBufferingIndicator(view: View?) {
        bufferingIndicator = view
    }

    fun setCoverView(view: View?) {
        coverView = view
    }

    fun setAVOptions(options: AVOptions) {
        // The framework player takes none of these options.
    }

    fun setOnCompletionListener(listener: PLOnCompletionListener?) {
        completionListener = listener
    }

    fun setOnErrorListener(listener: PLOnErrorListener?) {
        errorListener = listener
    }

    fun setVideoPath(path: String?) {
        bufferingIndicator?.visibility = View.VISIBLE
        coverView?.visibility = View.VISIBLE
        videoView.setVideoPath(path)
    }

    fun setLooping(looping: Boolean) {
        this.looping = looping
        player?.isLooping = looping
    }

    fun setMediaController(controller: IMediaController?) {
        this.controller = controller
        controller?.setMediaPlayer(this)
        controller?.setAnchorView(this)
    }

    fun setPlaySpeed(speed: Int) {
        this.speed = speed
        applySpeed()
    }

    private fun applySpeed() {
        val mp = player ?: return
        val rate = (speed ushr 16).toFloat() / (speed and 0xFFFF)
        runCatching { mp.playbackParams = mp.playbackParams.setSpeed(rate) }
    }

    fun setDisplayOrientation(degrees: Int) {
        videoView.rotation = degrees.toFloat()
    }

    fun stopPlayback() {
        videoView.stopPlayback()
        player = null
    }

    override fun start() = videoView.start()

    override fun pause() = videoView.pause()

    override fun isPlaying(): Boolean = videoView.isPlaying

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            controller?.let { if (it.isShowing()) it.hide() else it.show() }
        }
        return true
    }
}
