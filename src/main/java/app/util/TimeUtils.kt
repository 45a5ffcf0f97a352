package app.util

object TimeUtils {

    /**
     * Whole minutes from `to` to `from` (times in milliseconds); negative when from is earlier.
     */
    @JvmStatic
    fun diffMinutes(from: Long, to: Long): Long = (from - to) / 60_000

    /**
     * Whole seconds from `to` to `from` (times in milliseconds); negative when from is earlier.
     */
    @JvmStatic
    fun diffSeconds(from: Long, to: Long): Long = (from - to) / 1_000
}
