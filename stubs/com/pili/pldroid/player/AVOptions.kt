// Stands in for PLDroidPlayer's AVOptions (com.pili.pldroid.player, shipped as a jar with native libraries, on no
// Maven registry): the player's options by name. The stand-in player (widget.PLVideoTextureView) plays through the
// framework's MediaPlayer, which has none of these options, so nothing reads them.
package com.pili.pldroid.player

class AVOptions {
    private val integers = HashMap<String, Int>()

    fun setInteger(key: String, value: Int) {
        integers[key] = value
    }
}
