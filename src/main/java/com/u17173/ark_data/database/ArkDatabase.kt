/*
 * Defines the Room database with the MessageFile and RecentEmoji tables at schema version 2, and
 * registers DateConverters for column conversion. The companion builds one lazily created instance
 * on the app's base context and applies the 1-to-2 migration. Callers reach the tables through the
 * abstract DAO getters, whose bodies Room generates.
 */
package com.u17173.ark_data.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.db.DateConverters
import app.db.MessageFileDao
import app.db.RecentEmojiDao
import com.syvonia.scaffold.common.config.AppManager
import com.u17173.ark_data.model.MessageFile
import com.u17173.ark_data.model.RecentEmoji

@Database(entities = [MessageFile::class,RecentEmoji::class], version = 2)
@TypeConverters(DateConverters::class)
abstract class ArkDatabase : RoomDatabase() {
    abstract fun getMessageFileDao(): MessageFileDao
    abstract fun getRecentEmojiDao(): RecentEmojiDao

    companion object {

        /**
         * Runs only when a version-1 file is opened and adds the RecentEmoji table. Without it,
         * Room would fail to open the upgraded database.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                //新增最近使用emoji表
                database.execSQL("CREATE TABLE `RecentEmoji` (`id` INTEGER , `raw` text, `enAlias` text, `addDate` INTEGER, PRIMARY KEY(`id`))")
            }
        }

        /**
         * The database is built on first access and shared after that. Kotlin's lazy is
         * synchronized by default, so concurrent first calls still get a single database.
         */
        val instance by lazy {
            Room.databaseBuilder(
                    AppManager.instance.app.baseContext,
                ArkDatabase::class.java,
                    "17173ark.db"
            ).addMigrations(MIGRATION_1_2).build()
        }
    }
}
