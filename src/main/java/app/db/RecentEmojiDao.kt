/*
 * Room access to recently used emojis: a read returns at most the seven newest rows by addDate,
 * and an insert replaces any conflicting row.
 */
package app.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.u17173.ark_data.model.RecentEmoji

@Dao
interface RecentEmojiDao {

    @Query("SELECT * FROM recentemoji ORDER BY addDate DESC LIMIT 7")
    suspend fun getRecentEmojis(): List<RecentEmoji>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecentEmoji(recentEmoji: RecentEmoji)

}
