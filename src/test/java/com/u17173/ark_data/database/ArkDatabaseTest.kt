/*
 * Checks the Room database ArkDatabase under Robolectric. One test round-trips message files and
 * recent emojis through a freshly built database. The other writes a version-1 file by hand with
 * raw SQLite, then opens it through ArkDatabase.instance and expects the old rows kept and the
 * RecentEmoji table added. Both tests run their DAO calls inside runBlocking and close the
 * database at the end.
 */
package com.u17173.ark_data.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.syvonia.scaffold.common.config.AppManager
import com.u17173.ark_data.model.MessageFile
import com.u17173.ark_data.model.RecentEmoji
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ArkDatabaseTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun messageFilesAndRecentEmojisSurviveTheDatabase() = runBlocking {
        val db = Room.databaseBuilder(app, ArkDatabase::class.java, "dao-test.db").build()
        val files = db.getMessageFileDao()
        files.insertMessageFile(MessageFile(42L, "/sdcard/a.pdf"))
        files.insertMessageFile(MessageFile(43L, "/sdcard/b.pdf"))
        assertEquals(MessageFile(42L, "/sdcard/a.pdf"), files.findByMessageId(42L))
        // The path here differs from the stored one, yet the row is expected to go, so deletion
        // must match on messageId alone.
        files.deleteMessageFile(MessageFile(42L, ""))
        assertNull(files.findByMessageId(42L))
        assertEquals("/sdcard/b.pdf", files.findByMessageId(43L)?.filePath)

        val emojis = db.getRecentEmojiDao()
        // Ids go in out of order, each stamped with id seconds, so any ordering must come from the
        // date, not from insertion order.
        for (i in listOf(3L, 8L, 1L, 5L, 2L, 7L, 4L, 6L)) {
            emojis.insertRecentEmoji(RecentEmoji(i, "e$i", "alias$i", Date(i * 1000)))
        }
        val recent = emojis.getRecentEmojis()
        // Eight rows go in and seven come out, newest first, so id 1, the oldest at Date(1000), is
        // dropped.
        assertEquals((8L downTo 2L).toList(), recent.map { it.id })
        assertEquals(RecentEmoji(8L, "e8", "alias8", Date(8000)), recent.first())
        db.close()
    }

    @Test
    fun migrationFromVersion1CreatesRecentEmoji() = runBlocking {
        val file = app.getDatabasePath("17173ark.db")
        file.parentFile?.mkdirs()
        // use closes this raw connection before Room opens the same file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v1 ->
            v1.execSQL("CREATE TABLE IF NOT EXISTS `MessageFile` (`messageId` INTEGER, `filePath` TEXT NOT NULL, PRIMARY KEY(`messageId`))")
            v1.execSQL("INSERT INTO `MessageFile` (`messageId`,`filePath`) VALUES (?,?)", arrayOf<Any>(7L, "/sdcard/old.png"))
            // Sets SQLite's user_version to 1, which Room reads as the stored schema version to
            // migrate from.
            v1.version = 1
        }

        AppManager.instance.app = app
        val db = ArkDatabase.instance
        assertEquals(MessageFile(7L, "/sdcard/old.png"), db.getMessageFileDao().findByMessageId(7L))
        db.getRecentEmojiDao().insertRecentEmoji(RecentEmoji(1L, "😀", "grinning", Date(1000)))
        assertEquals(listOf(RecentEmoji(1L, "😀", "grinning", Date(1000))), db.getRecentEmojiDao().getRecentEmojis())
        db.close()
    }
}
