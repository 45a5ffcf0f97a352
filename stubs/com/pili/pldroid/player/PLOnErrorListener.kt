// Stands in for PLDroidPlayer's PLOnErrorListener (com.pili.pldroid.player, on no Maven registry): playback failed
// with one of the player's codes (ERROR_CODE_OPEN_FAILED -2, ERROR_CODE_IO_ERROR -3, ERROR_CODE_SEEK_FAILED -4);
// answers whether the error was handled.
package com.pili.pldroid.player

fun interface PLOnErrorListener {
    fun onError(errorCode: Int): Boolean

    companion object {
        const val ERROR_CODE_OPEN_FAILED = -2
        const val ERROR_CODE_IO_ERROR = -3
        const val ERROR_CODE_SEEK_FAILED = -4
    }
}
