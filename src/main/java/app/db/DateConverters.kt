/*
 * Lets Room store a Date as its epoch-millisecond Long and read it back.
 */
package app.db

import androidx.room.TypeConverter
import java.util.Date

class DateConverters {

    @TypeConverter
    fun dateToLong(date: Date): Long =
        date.time

    @TypeConverter
    fun longToDate(long: Long): Date =
        Date(long)

}
