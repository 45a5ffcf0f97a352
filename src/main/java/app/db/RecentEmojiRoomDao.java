/*
 * Saves emoji records into the RecentEmoji table and reads back the seven with the largest stored
 * addDate. Inserts run through a prepared INSERT OR REPLACE adapter inside a transaction. The
 * shared DateConverters instance turns addDate into a long on the way in and back into a Date on
 * the way out. The read acquires a pooled query, maps every cursor row to a RecentEmoji, and
 * releases the cursor and query in a finally block. Both methods are driven by
 * CoroutinesRoom.execute and are called as suspend functions.
 */
package app.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.u17173.ark_data.model.RecentEmoji;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class RecentEmojiRoomDao implements RecentEmojiDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<RecentEmoji> insertAdapter;

    /**
     * One converter instance serves both the insert binding and the row mapping, so stored numbers
     * and returned Dates pass through the same pair of methods.
     */
    public final DateConverters converter = new DateConverters();

    public RecentEmojiRoomDao(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<RecentEmoji>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `RecentEmoji` (`id`,`raw`,`enAlias`,`addDate`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecentEmoji value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getRaw() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getRaw());
                }
                if (value.getEnAlias() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getEnAlias());
                }

                // addDate is bound as a number without a null branch; the value dateToLong returns
                // is what the ORDER BY in getRecentEmojis sorts on.
                stmt.bindLong(4, converter.dateToLong(value.getAddDate()));
            }
        };
    }

    @Override
    public Object insertRecentEmoji(final RecentEmoji emoji, Continuation<? super Unit> arg1) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                // If insert throws, setTransactionSuccessful is skipped and endTransaction in the
                // finally block rolls the write back.
                try {
                    insertAdapter.insert(emoji);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, arg1);
    }

    @Override
    public Object getRecentEmojis(Continuation<? super List<RecentEmoji>> arg0) {
        // Newest first by stored addDate and capped at 7 rows; an empty table gives an empty list,
        // and rows with equal addDate come back in no fixed order.
        final String sql = "SELECT * FROM recentemoji ORDER BY addDate DESC LIMIT 7";
        // Zero bind slots, because the query has no placeholders.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        return CoroutinesRoom.execute(database, false, new Callable<List<RecentEmoji>>() {
            @Override
            public List<RecentEmoji> call() throws Exception {
                Cursor _cursor = DBUtil.query(database, statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "raw");
                    int _cursorIndexOfEnAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "enAlias");
                    int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
                    // Sized from the cursor's row count, which the LIMIT keeps at 7 or fewer.
                    final List<RecentEmoji> _result = new ArrayList<RecentEmoji>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final RecentEmoji _item;
                        final Long _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getLong(_cursorIndexOfId);
                        }
                        final String _tmpRaw;
                        _tmpRaw = _cursor.getString(_cursorIndexOfRaw);
                        final String _tmpEnAlias;
                        _tmpEnAlias = _cursor.getString(_cursorIndexOfEnAlias);
                        final Date _tmpAddDate;
                        final long _tmp;
                        _tmp = _cursor.getLong(_cursorIndexOfAddDate);
                        // The stored long goes back through the same converter the insert used.
                        _tmpAddDate = converter.longToDate(_tmp);
                        _item = new RecentEmoji(_tmpId,_tmpRaw,_tmpEnAlias,_tmpAddDate);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    statement.release();
                }
            }
        }, arg0);
    }
}
