package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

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

    /**
     * Whole days from `from` to `to` (times in milliseconds).
     */
    @JvmStatic
    fun daysBetween(from: Long, to: Long): Long = TimeUnit.MILLISECONDS.toDays(to - from)

    /**
     * A message's time as the chat shows it: the hour and minute of a time of today, else the date with them.
     */
    @JvmStatic
    fun format(time: Long): String {
        val day = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val pattern = if (day.format(Date(time)) == day.format(Date())) "HH:mm" else "MM-dd HH:mm"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
    }
}
