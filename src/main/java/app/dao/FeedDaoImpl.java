/*
 * Implements the feed queries against a RoomDatabase. It binds SQL statements field by field and
 * maps cursor rows onto Feed fields. The constructor builds reusable statement objects once, the
 * insertion adapter and the shared delete statement, and insertAll and deleteAll run these inside
 * transactions. Each read method acquires a pooled query, binds its argument, walks the cursor and
 * releases both cursor and query in a finally block, so the pool gets the query back even when
 * mapping throws. Every method first asserts that it is not running inside a suspending
 * transaction.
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

import app.model.Feed;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one RoomDatabase for its lifetime, and every statement it prepares is tied to that
 * database.
 */
public final class FeedDaoImpl implements FeedDao {
    /**
     * All statements and queries run against this database, and its transaction calls bracket
     * every write.
     */
    public final RoomDatabase __db;

    /**
     * Built in the constructor and reused for every insertAll call; it binds one Feed per row into
     * the INSERT OR REPLACE statement.
     */
    public final EntityInsertionAdapter<Feed> __insertionAdapterOfFeed;

    /**
     * A single DELETE statement shared across deleteAll calls; each call must acquire it and
     * release it afterwards so it can be reused.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public FeedDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFeed = new EntityInsertionAdapter<Feed>(__db) {
            @Override
            public String createQuery() {
                // Columns are listed in the same order that bind fills positions 1 to 9. nullif(?,
                // 0) stores NULL in the id column when the Feed's id is 0, so id 0 is inserted as
                // NULL while id 7 is inserted as 7. OR REPLACE means a row whose key collides with
                // an existing row replaces that row.
                return "INSERT OR REPLACE INTO `feed` (`id`,`category_id`,`title`,`feed_url`,`site_url`,`google_blog_id`,`is_json`,`is_google_json`,`is_wordpress_json`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Feed value) {
                // The id is bound as is, and the statement's nullif turns 0 into NULL.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.categoryId);
                // Nullable text columns use bindNull because bindString does not accept null; the
                // same check repeats for feedUrl, siteUrl and googleBlogId.
                if (value.title == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.title);
                }
                if (value.feedUrl == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.feedUrl);
                }
                if (value.siteUrl == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.siteUrl);
                }
                if (value.googleBlogId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.googleBlogId);
                }
                // The three flags are plain ints bound as integers, with no null case.
                stmt.bindLong(7, value.isJson);
                stmt.bindLong(8, value.isGoogleJson);
                stmt.bindLong(9, value.isWordpressJson);
            }
        };
        new EntityDeletionOrUpdateAdapter<Feed>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR IGNORE `feed` SET `id` = ?,`category_id` = ?,`title` = ?,`feed_url` = ?,`site_url` = ?,`google_blog_id` = ?,`is_json` = ?,`is_google_json` = ?,`is_wordpress_json` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Feed value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.categoryId);
                if (value.title == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.title);
                }
                if (value.feedUrl == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.feedUrl);
                }
                if (value.siteUrl == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.siteUrl);
                }
                if (value.googleBlogId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.googleBlogId);
                }
                stmt.bindLong(7, value.isJson);
                stmt.bindLong(8, value.isGoogleJson);
                stmt.bindLong(9, value.isWordpressJson);
                stmt.bindLong(10, value.id);
            }
        };
        // The delete takes no arguments, so one compiled statement can be shared between calls.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM feed";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final List<Feed> items) {
        // Fails fast when called inside a suspending transaction, where this blocking write is not
        // allowed.
        __db.assertNotSuspendingTransaction();
        // One transaction makes the list land as a whole. If any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls every row back. An empty
        // list commits an empty transaction.
        __db.beginTransaction();
        try {
            __insertionAdapterOfFeed.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful ran, and rolls back otherwise.
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction begins and released only after
        // it ends, in the finally block, so it is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Deletes every row; the affected-row count it returns is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public int getCategoryId(int feedId) {
        final String _sql = "SELECT category_id FROM feed WHERE id = ?";
        // Acquires a pooled query with one argument slot, and the finally block must release it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The feedId fills the only placeholder, at position 1.
        _statement.bindLong(_argIndex, feedId);
        __db.assertNotSuspendingTransaction();
        // No cursor copy and no cancellation signal are requested.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // Only the first row is read. When no feed has this id the method returns 0, which
            // cannot be told apart from a feed whose category_id is 0: feedId 99 with no row gives
            // 0.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Feed> getAll() {
        final String _sql = "SELECT * FROM feed";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once before the loop, and a missing column
            // throws IllegalArgumentException rather than reading the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfFeedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_url");
            final int _cursorIndexOfSiteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "site_url");
            final int _cursorIndexOfGoogleBlogId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_blog_id");
            final int _cursorIndexOfIsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "is_json");
            final int _cursorIndexOfIsGoogleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "is_google_json");
            final int _cursorIndexOfIsWordpressJson = CursorUtil.getColumnIndexOrThrow(_cursor, "is_wordpress_json");
            // Pre-sized to the row count; an empty table gives an empty list, never null.
            final List<Feed> _result = new ArrayList<Feed>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Feed _item;
                _item = new Feed();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.categoryId = _cursor.getInt(_cursorIndexOfCategoryId);
                // SQL NULL text stays null on the Feed instead of being read as a string.
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfFeedUrl)) {
                    _item.feedUrl = null;
                } else {
                    _item.feedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
                }
                if (_cursor.isNull(_cursorIndexOfSiteUrl)) {
                    _item.siteUrl = null;
                } else {
                    _item.siteUrl = _cursor.getString(_cursorIndexOfSiteUrl);
                }
                if (_cursor.isNull(_cursorIndexOfGoogleBlogId)) {
                    _item.googleBlogId = null;
                } else {
                    _item.googleBlogId = _cursor.getString(_cursorIndexOfGoogleBlogId);
                }
                // Flag columns are read with getInt, without a null check.
                _item.isJson = _cursor.getInt(_cursorIndexOfIsJson);
                _item.isGoogleJson = _cursor.getInt(_cursorIndexOfIsGoogleJson);
                _item.isWordpressJson = _cursor.getInt(_cursorIndexOfIsWordpressJson);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Feed> getByCategory(int categoryId) {
        final String _sql = "SELECT * FROM feed WHERE category_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The categoryId fills the only placeholder.
        _statement.bindLong(_argIndex, categoryId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfFeedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_url");
            final int _cursorIndexOfSiteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "site_url");
            final int _cursorIndexOfGoogleBlogId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_blog_id");
            final int _cursorIndexOfIsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "is_json");
            final int _cursorIndexOfIsGoogleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "is_google_json");
            final int _cursorIndexOfIsWordpressJson = CursorUtil.getColumnIndexOrThrow(_cursor, "is_wordpress_json");
            final List<Feed> _result = new ArrayList<Feed>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Feed _item;
                _item = new Feed();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.categoryId = _cursor.getInt(_cursorIndexOfCategoryId);
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfFeedUrl)) {
                    _item.feedUrl = null;
                } else {
                    _item.feedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
                }
                if (_cursor.isNull(_cursorIndexOfSiteUrl)) {
                    _item.siteUrl = null;
                } else {
                    _item.siteUrl = _cursor.getString(_cursorIndexOfSiteUrl);
                }
                if (_cursor.isNull(_cursorIndexOfGoogleBlogId)) {
                    _item.googleBlogId = null;
                } else {
                    _item.googleBlogId = _cursor.getString(_cursorIndexOfGoogleBlogId);
                }
                _item.isJson = _cursor.getInt(_cursorIndexOfIsJson);
                _item.isGoogleJson = _cursor.getInt(_cursorIndexOfIsGoogleJson);
                _item.isWordpressJson = _cursor.getInt(_cursorIndexOfIsWordpressJson);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
