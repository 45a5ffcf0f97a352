/*
 * Stores and looks up the file path kept for a message in the MessageFile table through Room. The
 * constructor builds two prepared-statement adapters: one writes a row and one deletes by
 * messageId. The two write methods run these adapters inside a transaction on Room's coroutine
 * executor. The lookup binds its id into a pooled query, reads at most one row into a MessageFile,
 * and hands back the cursor and query in a finally block. Each method takes a Continuation and
 * returns what CoroutinesRoom.execute returns, so callers use it as a suspend function.
 */
package app.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.u17173.ark_data.model.MessageFile;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.concurrent.Callable;

public final class MessageFileRoomDao implements MessageFileDao {
    public final RoomDatabase database;

    /**
     * Reused for every insert; with INSERT OR REPLACE, a row that clashes on a unique key is
     * overwritten instead of raising an error.
     */
    public final EntityInsertionAdapter<MessageFile> insertAdapter;

    public final EntityDeletionOrUpdateAdapter<MessageFile> deleteAdapter;

    public MessageFileRoomDao(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<MessageFile>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `MessageFile` (`messageId`,`filePath`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageFile value) {
                // A null property is bound as SQL NULL because bindLong cannot take a null Long;
                // positions 1 and 2 follow the column order in the query above.
                if (value.getMessageId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getMessageId());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFilePath());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<MessageFile>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `MessageFile` WHERE `messageId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageFile value) {
                // A null messageId binds NULL, and `messageId = NULL` is never true in SQL, so
                // such a delete removes no row.
                if (value.getMessageId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getMessageId());
                }
            }
        };
    }

    @Override
    public Object insertMessageFile(final MessageFile file, Continuation<? super Unit> arg1) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    insertAdapter.insert(file);
                    // Reached only if insert did not throw; without this call, endTransaction
                    // rolls the insert back.
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, arg1);
    }

    @Override
    public Object deleteMessageFile(final MessageFile file, Continuation<? super Unit> arg1) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    // The deleted-row count returned by handle is dropped, so deleting a row that
                    // is not there finishes without error.
                    deleteAdapter.handle(file);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, arg1);
    }

    @Override
    public Object findByMessageId(long messageId, Continuation<? super MessageFile> arg1) {
        final String sql = "SELECT * FROM messagefile WHERE messageId = ?";
        // Takes a pooled query with one argument slot; it must be released after use, which the
        // finally block below does.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        statement.bindLong(_argIndex, messageId);
        return CoroutinesRoom.execute(database, false, new Callable<MessageFile>() {
            @Override
            public MessageFile call() throws Exception {
                Cursor _cursor = DBUtil.query(database, statement, false, null);
                try {
                    int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
                    int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
                    final MessageFile _result;
                    // Only the first row is read; if no row matches, the result is null rather
                    // than an exception.
                    if(_cursor.moveToFirst()) {
                        final Long _tmpMessageId;
                        if (_cursor.isNull(_cursorIndexOfMessageId)) {
                            _tmpMessageId = null;
                        } else {
                            _tmpMessageId = _cursor.getLong(_cursorIndexOfMessageId);
                        }
                        final String _tmpFilePath;
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                        _result = new MessageFile(_tmpMessageId,_tmpFilePath);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Release returns the query object to Room's pool, so nothing may use it after
                    // this.
                    statement.release();
                }
            }
        }, arg1);
    }
}
