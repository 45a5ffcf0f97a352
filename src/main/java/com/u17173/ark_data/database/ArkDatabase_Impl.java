/*
 * Builds the Room open helper and DAOs for a version-2 schema of two tables, MessageFile and
 * RecentEmoji. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, validates and
 * opens the database. Room compares IDENTITY_HASH with the hash stored in room_master_table before
 * it uses an existing file. onOpen hands the connection to the base class and starts invalidation
 * tracking for the tables that createInvalidationTracker lists. The DAO getters build each DAO
 * once per database instance, and clearAllTables empties both tables off the main thread.
 */
package com.u17173.ark_data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.MessageFileDao;
import app.db.MessageFileRoomDao;
import app.db.RecentEmojiDao;
import app.db.RecentEmojiRoomDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What Room's annotation processor generates for ArkDatabase (Room finds it by name). The tables
 * here match MIGRATION_1_2 and the SQL of the hand-written DAOs.
 */
public final class ArkDatabase_Impl extends ArkDatabase {
    /**
     * messageId is a nullable INTEGER primary key and filePath is NOT NULL, matching what
     * onValidateSchema expects.
     */
    private static final String CREATE_MESSAGE_FILE = "CREATE TABLE IF NOT EXISTS `MessageFile` (`messageId` INTEGER, `filePath` TEXT NOT NULL, PRIMARY KEY(`messageId`))";

    private static final String CREATE_RECENT_EMOJI = "CREATE TABLE IF NOT EXISTS `RecentEmoji` (`id` INTEGER, `raw` TEXT, `enAlias` TEXT, `addDate` INTEGER, PRIMARY KEY(`id`))";

    // md5 of the two CREATE statements above, stored in room_master_table
    private static final String IDENTITY_HASH = "a7f33cec09be20cfe10cda732d314e27";

    /**
     * volatile, so a DAO written inside the synchronized block below is visible to threads that
     * read it without the lock.
     */
    private volatile MessageFileDao _messageFileDao;

    private volatile RecentEmojiDao _recentEmojiDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 is the schema version; IDENTITY_HASH, passed with the delegate, is checked against
        // the stored hash when a file is opened.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL(CREATE_MESSAGE_FILE);
                _db.execSQL(CREATE_RECENT_EMOJI);
                _db.execSQL(RoomMasterTable.CREATE_QUERY);
                // The hash is written as the last creation step, marking the new file as holding
                // this schema; INSERT OR REPLACE keeps a single row if it is written again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `MessageFile`");
                _db.execSQL("DROP TABLE IF EXISTS `RecentEmoji`");
                // Callbacks learn of the destructive migration only after both tables are gone.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker starts and before user
                // callbacks run, so both can use this connection.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Sync triggers are dropped before migrations run, so they do not fire while
                // tables change.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each Column records name, declared type, NOT NULL flag, primary-key position (1
                // for messageId, 0 otherwise) and default; TableInfo.read must yield an equal
                // description.
                final HashMap<String, TableInfo.Column> _columnsMessageFile = new HashMap<String, TableInfo.Column>(2);
                _columnsMessageFile.put("messageId", new TableInfo.Column("messageId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageFile.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoMessageFile = new TableInfo("MessageFile", _columnsMessageFile, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingMessageFile = TableInfo.read(_db, "MessageFile");
                // The first mismatching table ends validation with a message giving the expected
                // and found layouts, so RecentEmoji is not checked when MessageFile fails.
                if (!_infoMessageFile.equals(_existingMessageFile)) {
                    return new RoomOpenHelper.ValidationResult(false, "MessageFile(com.u17173.ark_data.model.MessageFile).\n"
                            + " Expected:\n" + _infoMessageFile + "\n"
                            + " Found:\n" + _existingMessageFile);
                }
                final HashMap<String, TableInfo.Column> _columnsRecentEmoji = new HashMap<String, TableInfo.Column>(4);
                // Every RecentEmoji column is nullable at the SQL level, and addDate is stored as
                // an INTEGER.
                _columnsRecentEmoji.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecentEmoji.put("raw", new TableInfo.Column("raw", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecentEmoji.put("enAlias", new TableInfo.Column("enAlias", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecentEmoji.put("addDate", new TableInfo.Column("addDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoRecentEmoji = new TableInfo("RecentEmoji", _columnsRecentEmoji, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingRecentEmoji = TableInfo.read(_db, "RecentEmoji");
                if (!_infoRecentEmoji.equals(_existingRecentEmoji)) {
                    return new RoomOpenHelper.ValidationResult(false, "RecentEmoji(com.u17173.ark_data.model.RecentEmoji).\n"
                            + " Expected:\n" + _infoRecentEmoji + "\n"
                            + " Found:\n" + _existingRecentEmoji);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        // The file name comes from the configuration, and the callback is the RoomOpenHelper
        // above, so creating, migrating and opening all pass through the delegate.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Both tables are tracked for changes; the empty maps mean no shadow tables or views feed
        // into them.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MessageFile", "RecentEmoji");
    }

    @Override
    public void clearAllTables() {
        // Fails at once on the main thread unless the configuration allows main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETEs share one transaction, so on a throw neither table is emptied.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `MessageFile`");
            _db.execSQL("DELETE FROM `RecentEmoji`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves the deletes into the main
            // database file before it is compacted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when a caller's outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // DateConverters is not a provided converter: the DAOs create their own.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(MessageFileDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(RecentEmojiDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Both auto-migration methods return empty collections, so this database declares no
        // auto-migrations.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return new ArrayList<Migration>();
    }

    @Override
    public MessageFileDao getMessageFileDao() {
        // The fast path reads the volatile field without locking. Only early callers take the
        // lock, and the null check inside stops a second caller from building another DAO.
        if (_messageFileDao != null) {
            return _messageFileDao;
        } else {
            synchronized (this) {
                if (_messageFileDao == null) {
                    _messageFileDao = new MessageFileRoomDao(this);
                }
                return _messageFileDao;
            }
        }
    }

    @Override
    public RecentEmojiDao getRecentEmojiDao() {
        // Same scheme as getMessageFileDao, giving one RecentEmojiRoomDao per database instance.
        if (_recentEmojiDao != null) {
            return _recentEmojiDao;
        } else {
            synchronized (this) {
                if (_recentEmojiDao == null) {
                    _recentEmojiDao = new RecentEmojiRoomDao(this);
                }
                return _recentEmojiDao;
            }
        }
    }
}
