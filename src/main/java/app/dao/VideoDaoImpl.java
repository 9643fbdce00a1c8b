/*
 * Reads and writes youtube_video rows as PlaylistItem objects. Inserts and updates go through Room
 * adapters whose shared binder fills ten columns in one fixed order. Lookups and counts acquire
 * pooled RoomSQLiteQuery objects and release them after closing the cursor, and deletes reuse two
 * shared compiled statements. Every write runs inside its own transaction, so a failure partway
 * through a list rolls back the whole call. The paged methods only bind a query and return a
 * factory, leaving the query to run when a paging source loads.
 */
package app.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

import app.model.PlaylistItem;

/**
 * Room DAO over youtube_video, the videos of the channel and playlist tabs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoDaoImpl implements VideoDao {
    public final RoomDatabase __db;

    // Inserts use INSERT OR REPLACE, so a row with a clashing key is replaced instead of raising a
    // conflict.
    public final EntityInsertionAdapter<PlaylistItem> __insertionAdapterOfPlaylistItem;

    public final EntityDeletionOrUpdateAdapter<PlaylistItem> __updateAdapterOfPlaylistItem;

    // Shared statements are compiled once and handed out through acquire and release, so the
    // delete methods must return them in finally.
    public final SharedSQLiteStatement __preparedStmtOfDeleteByType;

    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public VideoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPlaylistItem = new EntityInsertionAdapter<PlaylistItem>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) lets SQLite pick the id of a new video row.
                return "INSERT OR REPLACE INTO `youtube_video` (`id`,`type_id`,`video_id`,`title`,`channel`,`date`,`date_millis`,`duration`,`views`,`thumb_url`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlaylistItem value) {
                // A PlaylistItem with id 0 binds 0, nullif turns it into NULL and SQLite assigns a
                // fresh id; id 7 stays 7 and replaces row 7 if present.
                __bindPlaylistItem(stmt, value);
            }
        };
        this.__updateAdapterOfPlaylistItem = new EntityDeletionOrUpdateAdapter<PlaylistItem>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation abort this statement and throw, which
                // leaves the transaction in updateVideos unmarked so it rolls back.
                return "UPDATE OR ABORT `youtube_video` SET `id` = ?,`type_id` = ?,`video_id` = ?,`title` = ?,`channel` = ?,`date` = ?,`date_millis` = ?,`duration` = ?,`views` = ?,`thumb_url` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlaylistItem value) {
                __bindPlaylistItem(stmt, value);
                // Parameter 11 is the WHERE id; since SET id binds the same value, an update never
                // changes a row's id.
                stmt.bindLong(11, value.id);
            }
        };
        this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM youtube_video WHERE type_id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM youtube_video";
            }
        };
    }

    // Binds parameters 1 to 10 in the column order that both the insert and the update list, so
    // changing either query's column order means changing this too.
    private static void __bindPlaylistItem(SupportSQLiteStatement stmt, PlaylistItem value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.typeId);
        __bindString(stmt, 3, value.videoId);
        __bindString(stmt, 4, value.title);
        __bindString(stmt, 5, value.channel);
        __bindString(stmt, 6, value.date);
        stmt.bindLong(7, value.dateMillis);
        __bindString(stmt, 8, value.duration);
        __bindString(stmt, 9, value.views);
        __bindString(stmt, 10, value.thumbUrl);
    }

    private static void __bindString(SupportSQLiteProgram stmt, int index, String value) {
        // A null string becomes SQL NULL through bindNull, so bindString only ever receives
        // non-null text.
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public long[] insertVideos(final List<PlaylistItem> playlistItemList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns one row id per item, in list order; an empty list gives an empty array and
            // changes nothing.
            long[] _result = __insertionAdapterOfPlaylistItem.insertAndReturnIdsArray(playlistItemList);
            // Marking success before returning lets endTransaction commit; an exception skips
            // this, so the finally block rolls back every insert of the list.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updateVideos(final List<PlaylistItem> playlistItemList) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            // handleMultiple sums the rows each item's WHERE id matches: three items with one
            // unknown id give 2, and the unknown one is skipped without error.
            _total += __updateAdapterOfPlaylistItem.handleMultiple(playlistItemList);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public PlaylistItem findByTypeAndVideoId(final int typeId, final String videoId) {
        // Acquires a pooled query with two parameters; the release in finally returns it to Room's
        // pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM youtube_video WHERE type_id = ? AND video_id = ? LIMIT 1", 2);
        _statement.bindLong(1, typeId);
        // A null videoId binds NULL, and video_id = NULL is never true in SQL, so the lookup then
        // finds no row.
        __bindString(_statement, 2, videoId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name because of SELECT *; a missing column throws rather than
            // being misread.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfDateMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "date_millis");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
            final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_url");
            final PlaylistItem _result;
            // No matching row gives null.
            if (_cursor.moveToFirst()) {
                _result = new PlaylistItem();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.typeId = _cursor.getInt(_cursorIndexOfTypeId);
                _result.videoId = _cursor.isNull(_cursorIndexOfVideoId) ? null : _cursor.getString(_cursorIndexOfVideoId);
                _result.title = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                _result.channel = _cursor.isNull(_cursorIndexOfChannel) ? null : _cursor.getString(_cursorIndexOfChannel);
                _result.date = _cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getString(_cursorIndexOfDate);
                _result.dateMillis = _cursor.getLong(_cursorIndexOfDateMillis);
                _result.duration = _cursor.isNull(_cursorIndexOfDuration) ? null : _cursor.getString(_cursorIndexOfDuration);
                _result.views = _cursor.isNull(_cursorIndexOfViews) ? null : _cursor.getString(_cursorIndexOfViews);
                _result.thumbUrl = _cursor.isNull(_cursorIndexOfThumbUrl) ? null : _cursor.getString(_cursorIndexOfThumbUrl);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement here frees both even when mapping
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countByTypeAndVideoId(final int typeId, final String videoId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM youtube_video WHERE type_id = ? AND video_id = ?", 2);
        _statement.bindLong(1, typeId);
        __bindString(_statement, 2, videoId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) always yields one row, so the result is that row's value; a null videoId
            // counts 0 for the same reason as in the lookup.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DataSource.Factory<Integer, PlaylistItem> pagedVideosByTypeByDate(final int typeId) {
        // The LEFT JOIN selects only youtube_video columns and keeps videos whose type row is
        // missing. Binding happens once, here, and every source the returned factory creates
        // reruns this statement with the newest date_millis first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT youtube_video.* FROM youtube_video LEFT JOIN youtube_type ON (youtube_video.type_id = youtube_type.id) WHERE (youtube_video.type_id = ?) ORDER BY youtube_video.date_millis DESC", 1);
        _statement.bindLong(1, typeId);
        return new VideoQueryFactory(__db, _statement);
    }

    @Override
    public DataSource.Factory<Integer, PlaylistItem> pagedVideosByTypeById(final int typeId) {
        // Uses the same filter as the date query, ordered by ascending id instead, and wraps it in
        // VideoDataSourceFactory rather than VideoQueryFactory.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT youtube_video.* FROM youtube_video LEFT JOIN youtube_type ON (youtube_video.type_id = youtube_type.id) WHERE (youtube_video.type_id = ?) ORDER BY youtube_video.id ASC", 1);
        _statement.bindLong(1, typeId);
        return new VideoDataSourceFactory(__db, _statement);
    }

    @Override
    public void deleteByType(final int typId) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is bound before the transaction opens; a typeId with no rows
        // deletes nothing and raises no error.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
        _stmt.bindLong(1, typId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release follows endTransaction, so the statement goes back for reuse on success and
            // failure alike.
            __preparedStmtOfDeleteByType.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every video of every type in one statement.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    // Builds a VideoEntryPagingSource on each create call from the shared database and the
    // statement it was given, naming youtube_video and youtube_type along with them.
    public static class VideoQueryFactory extends StatementSourceFactory<PlaylistItem> {
        public VideoQueryFactory(RoomDatabase db, RoomSQLiteQuery statement) {
            super(db, statement);
        }

        @Override
        public DataSource<Integer, PlaylistItem> create() {
            return new VideoEntryPagingSource(this, db, statement, false, true, "youtube_video", "youtube_type");
        }
    }
}
