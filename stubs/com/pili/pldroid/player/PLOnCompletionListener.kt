// Stands in for PLDroidPlayer's PLOnCompletionListener (com.pili.pldroid.player, on no Maven registry): the video
// played to its end.
package com.pili.pldroid.player

fun interface PLOnCompletionListener {
    fun onCompletion()
}
