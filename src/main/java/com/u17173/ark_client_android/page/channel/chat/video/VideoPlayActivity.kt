/*
 * Plays one video whose address, preview image and file name come in as intent extras. onCreate
 * sets the layout, then initView wires the cover image, buffering view, player options, listeners,
 * source and controller into videoView. After that, onResume starts playback, onPause hides the
 * controller popup and pauses, and onDestroy stops playback. The error listener reports failures
 * and closes the screen, except on an IO error. The completion listener passes end of playback to
 * the controller, and the rotate button steps a stored display angle.
 */
package com.u17173.ark_client_android.page.channel.chat.video

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import app.net.ErrorReporter
import app.ui.image.loadImage
import app.util.DebugLog

import com.alibaba.android.arouter.facade.annotation.Route
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.PLOnCompletionListener
import com.pili.pldroid.player.PLOnErrorListener
import com.u17173.ark_client_android.R

import kotlinx.android.synthetic.main.chat_activity_video_play.*

/**
 * @description 视频播放界面
 */
@Route(path = "/page/channel/video")
class VideoPlayActivity : AppCompatActivity() {

    //视频url
    private val videoUrl: String? by lazy {
        intent?.getStringExtra("video_url_params")
    }

    //预览图url
    private val previewUrl: String? by lazy {
        intent?.getStringExtra("preview_url_params")
    }

    //文件名
    private val fileName: String? by lazy {
        intent?.getStringExtra("filename_params")
    }

    // Display angle in degrees, kept within 0, 90, 180 and 270 by onClickRotate.
    private var rotation = 0

    // Code -3 returns false before reaching finish(), so the screen stays open; every other code
    // is reported, then the activity finishes and true is returned.
    private val errorListener = PLOnErrorListener { errorCode ->
        DebugLog.error(Throwable("Error happened, errorCode = $errorCode"))
        when (errorCode) {
            -2 -> {
                ErrorReporter.report(Throwable("failed to open player !"))
            }
            -3 -> {
                ErrorReporter.report(Throwable("IO Error"))
                // IO 错误时不关闭界面
                return@PLOnErrorListener false
            }
            -4 -> {
                ErrorReporter.report(Throwable("failed to seek !"))
            }
            else -> {
                ErrorReporter.report(Throwable("unknown error !"))
            }
        }
        finish()
        true
    }

    private val completionListener = PLOnCompletionListener {
        DebugLog.debug("VideoPlayActivity", "onCompletion")
        mediaController.onPlaybackComplete()
    }

    // Lazy because property initializers run in declaration order and speedListener comes later;
    // by the time initView first reads this, the listener is set.
    private val mediaController by lazy {
        MediaController(this, false, true).also {
            it.setOnClickSpeedAdjustListener(speedListener)
        }
    }

    private val speedListener = object : MediaController.OnClickSpeedAdjustListener {

        override fun onSpeedOne() {
            videoView.setPlaySpeed(0x10002)
        }

        override fun onSpeedTwo() {
            videoView.setPlaySpeed(0x10001)
        }

        override fun onSpeedThree() {
            videoView.setPlaySpeed(0x20001)
        }
    }

    // The factory object is itself a () -> AVOptions, so it can be handed to lazy as the
    // initializer.
    private val avOptions: AVOptions by lazy(DefaultAvOptionsFactory)

    private fun initView() {
        ivCover.loadImage(previewUrl)
        videoView.setBufferingIndicator(loadingView)
        videoView.setCoverView(ivCover)
        videoView.setAVOptions(avOptions)
        videoView.setOnCompletionListener(completionListener)
        videoView.setOnErrorListener(errorListener)
        DebugLog.debug("VideoPlayActivity", videoUrl)
        videoView.setVideoPath(videoUrl)
        videoView.setLooping(false)
        videoView.setMediaController(mediaController)
    }

    fun onClickRotate(v: View?) {
        // Example: from 270, (270 + 90) % 360 gives 0, so four taps return to the starting angle.
        rotation = (rotation + 90) % 360
        videoView.setDisplayOrientation(rotation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_activity_video_play)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoView.stopPlayback()
    }

    override fun onPause() {
        super.onPause()
        // The controller's popup window is dismissed each time the activity leaves the foreground,
        // before the player is paused.
        mediaController.window.dismiss()
        videoView.pause()
    }

    override fun onResume() {
        super.onResume()
        videoView.start()
    }

    // Each invoke builds a new AVOptions with timeout 10 * 1000 = 10000, live-streaming 0,
    // mediacodec 2 and log-level 5.
    private object DefaultAvOptionsFactory : () -> AVOptions {

        override fun invoke() = AVOptions().apply {
            this.setInteger("timeout", 10 * 1000)
            this.setInteger("live-streaming", 0)
            this.setInteger("mediacodec", 2)
            this.setInteger("log-level", 5)
        }
    }

}
