// Stands in for PLDroidPlayer's IMediaController (com.pili.pldroid.player, on no Maven registry): the playback
// controls a video view shows over itself, and the player they drive.
package com.pili.pldroid.player

import android.view.View

interface IMediaController {
    fun setMediaPlayer(player: MediaPlayerControl)
    fun setAnchorView(view: View)
    fun show()
    fun hide()
    fun isShowing(): Boolean

    interface MediaPlayerControl {
        fun start()
        fun pause()
        fun isPlaying(): Boolean
    }
}
