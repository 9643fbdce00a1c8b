/*
 * Implements VideoSearchDao on Room: an insertion adapter binds each VideoItem into an INSERT OR
 * IGNORE, a shared DELETE clears the table, and getAllPaged passes a freshly acquired query to
 * VideoSourceFactory. Each write runs in a transaction that is marked successful only after its
 * statement completes, so an exception rolls the whole write back. Every blocking method first
 * checks that it is not running inside a suspending transaction.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

import app.model.VideoItem;

/**
 * Room DAO over youtube_search, the stored results of a video search.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoSearchDaoImpl implements VideoSearchDao {
    public final RoomDatabase __db;

    // Holds the compiled insert and reuses it for every item of a batch.
    public final EntityInsertionAdapter<VideoItem> __insertionAdapterOfVideoItem;

    // Shared DELETE statement. Each acquire must be paired with a release so that the next call
    // can take it again.
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public VideoSearchDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVideoItem = new EntityInsertionAdapter<VideoItem>(__db) {
            @Override
            public String createQuery() {
                // video_id is the key: a video already stored keeps its row.
                return "INSERT OR IGNORE INTO `youtube_search` (`video_id`,`title`,`channel`,`date`,`date_millis`,`duration`,`views`,`thumb_url`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoItem value) {
                // Parameters 1 to 8 follow the column order of the INSERT. String fields go
                // through __bindString, so a null field is stored as SQL NULL.
                __bindString(stmt, 1, value.videoId);
                __bindString(stmt, 2, value.title);
                __bindString(stmt, 3, value.channel);
                __bindString(stmt, 4, value.date);
                // dateMillis is bound as a number, with no null check.
                stmt.bindLong(5, value.dateMillis);
                __bindString(stmt, 6, value.duration);
                __bindString(stmt, 7, value.views);
                __bindString(stmt, 8, value.thumbUrl);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM youtube_search";
            }
        };
    }

    // Android's bindString does not accept null, so a null value is bound with bindNull instead.
    private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void insertAll(final List<VideoItem> items) {
        // Room forbids blocking calls inside a suspending transaction, and this check throws early
        // when that happens.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list is inserted in one transaction. If any item throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back the batch.
            __insertionAdapterOfVideoItem.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public DataSource.Factory<Integer, VideoItem> getAllPaged() {
        // The query has zero bind arguments. From here the statement belongs to the factory and is
        // not released in this method.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM youtube_search", 0);
        return new VideoSourceFactory(__db, _statement);
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The count of deleted rows is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }
}
