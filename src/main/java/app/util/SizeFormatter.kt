package app.util

import java.io.File
import java.text.DecimalFormat

object SizeFormatter {

    /**
     * Bytes as B, KB, MB or GB (1024 each), up to two decimals: 0 gives "0B", 1536 gives "1.5KB". Null counts as 0.
     */
    @JvmStatic
    fun format(size: Long?): String {
        var value = (size ?: 0L).toDouble()
        val units = arrayOf("B", "KB", "MB", "GB")
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return DecimalFormat("0.##").format(value) + units[unit]
    }

    @JvmStatic
    fun formatSize(size: Long?): String = format(size)

    /**
     * The length of the file in bytes, 0 for none.
     */
    @JvmStatic
    fun sizeOf(file: File?): Long = file?.length() ?: 0L
}
