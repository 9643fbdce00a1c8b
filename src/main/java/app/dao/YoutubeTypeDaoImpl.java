/*
 * Implements YoutubeTypeDao on Room with three cached statements: an INSERT OR REPLACE adapter, an
 * UPDATE matched on id, and a shared DELETE of the whole table. Both adapters bind the five
 * columns through __bindChannelInfo, so their column lists must keep its order. Reads go through
 * __query, which turns each cursor row into a ChannelInfo and always closes the cursor and
 * releases the statement. Writes commit only if the statement completes without throwing.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.model.ChannelInfo;

/**
 * Room DAO over youtube_type, the channels and playlists shown as YouTube tabs. ChannelInfo.typeId
 * is the id column.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class YoutubeTypeDaoImpl implements YoutubeTypeDao {
    public final RoomDatabase __db;

    // On a key conflict the existing row is deleted and the new one written, so inserting an id
    // that is already stored overwrites that row.
    public final EntityInsertionAdapter<ChannelInfo> __insertionAdapterOfChannelInfo;

    // UPDATE OR ABORT fails the statement on a constraint conflict. Rows are matched by id.
    public final EntityDeletionOrUpdateAdapter<ChannelInfo> __updateAdapterOfChannelInfo;

    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public YoutubeTypeDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfChannelInfo = new EntityInsertionAdapter<ChannelInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `youtube_type` (`id`,`unique_id`,`title`,`is_channel`,`order_num`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChannelInfo value) {
                __bindChannelInfo(stmt, value);
            }
        };
        this.__updateAdapterOfChannelInfo = new EntityDeletionOrUpdateAdapter<ChannelInfo>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `youtube_type` SET `id` = ?,`unique_id` = ?,`title` = ?,`is_channel` = ?,`order_num` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChannelInfo value) {
                __bindChannelInfo(stmt, value);
                // Parameter 6 is the WHERE id. It takes the same typeId as parameter 1, so an
                // update never moves a row to a different id.
                stmt.bindLong(6, value.typeId);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM youtube_type";
            }
        };
    }

    // Binds parameters 1 to 5 in the column order shared by the INSERT and the UPDATE. The two
    // string columns become SQL NULL when null, because bindString rejects null.
    private static void __bindChannelInfo(SupportSQLiteStatement stmt, ChannelInfo value) {
        stmt.bindLong(1, value.typeId);
        if (value.uniqueId == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.uniqueId);
        }
        if (value.title == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.title);
        }
        stmt.bindLong(4, value.isChannel);
        stmt.bindLong(5, value.orderNum);
    }

    @Override
    public long[] insert(final List<ChannelInfo> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns one row id per item, in list order. A conflicting row is replaced rather
            // than skipped.
            long[] _result = __insertionAdapterOfChannelInfo.insertAndReturnIdsArray(items);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(final List<ChannelInfo> items) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            // handleMultiple sums the rows changed by each item, and an item whose id is not
            // stored adds 0. For example, updating three items when one id is missing returns 2.
            _total += __updateAdapterOfChannelInfo.handleMultiple(items);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Uses the same acquire, transaction and release order as VideoSearchDaoImpl.deleteAll, so
        // the shared statement is returned even on failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<ChannelInfo> getAll() {
        // Rows come back sorted by order_num, ascending. __query releases the statement
        // afterwards.
        return __query(RoomSQLiteQuery.acquire("SELECT * FROM youtube_type ORDER BY order_num", 0));
    }

    @Override
    public ChannelInfo getByUniqueId(final String uniqueId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM youtube_type WHERE unique_id = ?", 1);
        // A null uniqueId is bound as NULL. In SQL, `unique_id = NULL` is never true, so it
        // matches no row and the method returns null.
        if (uniqueId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, uniqueId);
        }
        // Every match is mapped, but only the first is returned. Without ORDER BY, SQLite promises
        // no particular order among duplicates.
        final List<ChannelInfo> _rows = __query(_statement);
        // No matching row gives null.
        return _rows.isEmpty() ? null : _rows.get(0);
    }

    // Runs the query and maps every row. It takes ownership of the statement and releases it in
    // finally together with the cursor, so callers must not reuse it.
    private List<ChannelInfo> __query(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up once by name. A missing column throws
            // IllegalArgumentException instead of letting a wrong field be read.
            final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfIsChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "is_channel");
            final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
            // The list is sized from the row count. An empty result gives an empty list, never
            // null.
            final List<ChannelInfo> _result = new ArrayList<ChannelInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChannelInfo _item = new ChannelInfo();
                _item.typeId = _cursor.getInt(_cursorIndexOfTypeId);
                // Text columns check isNull first so that SQL NULL becomes Java null. Integer
                // columns are read with getInt directly, with no null check.
                _item.uniqueId = _cursor.isNull(_cursorIndexOfUniqueId) ? null : _cursor.getString(_cursorIndexOfUniqueId);
                _item.title = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                _item.isChannel = _cursor.getInt(_cursorIndexOfIsChannel);
                _item.orderNum = _cursor.getInt(_cursorIndexOfOrderNum);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
