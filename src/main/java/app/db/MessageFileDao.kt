/*
 * Room access to MessageFile rows: an insert replaces any conflicting row, delete removes the
 * given row, and lookup by messageId returns null when nothing matches.
 */
package app.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.u17173.ark_data.model.MessageFile

@Dao
interface MessageFileDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessageFile(messageFile: MessageFile)

    @Delete
    suspend fun deleteMessageFile(messageFile: MessageFile)

    @Query("SELECT * FROM messagefile WHERE messageId = :messageId")
    suspend fun findByMessageId(messageId: Long): MessageFile?

}
