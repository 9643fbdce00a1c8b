/*
 * Implements the entry_search operations on a Room database, running each SQL statement directly
 * and copying rows into EntryItem objects. The constructor builds three reusable statement
 * holders: an insert-or-replace adapter, an update-by-id adapter and a shared DELETE. The insert,
 * update and deleteAll methods borrow these holders inside a transaction, so a batch either
 * commits whole or rolls back. Lookups and counts instead take a pooled RoomSQLiteQuery per call,
 * bind their arguments by 1-based index, read the cursor, and close and release both in a finally
 * block. The paged listing only builds its query and hands it, with the database, to
 * FeedSourceFactory.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

import model.EntryItem;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EntrySearchDaoImpl implements EntrySearchDao {
  // Every query, cursor and transaction in this class goes through this database, and each
  // statement holder is built on it too.
  public final RoomDatabase __db;

  // Built once in the constructor and reused by insert; it binds all thirteen EntryItem columns in
  // the order of its INSERT column list.
  public final EntityInsertionAdapter<EntryItem> __insertionAdapterOfEntryItem;

  // Reused by update; it binds the same thirteen columns, then the id a second time for the WHERE
  // clause.
  public final EntityDeletionOrUpdateAdapter<EntryItem> __updateAdapterOfEntryItem;

  // The compiled DELETE used by deleteAll, which borrows it with acquire and must hand it back
  // with release.
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only stores the database and builds the holders; no SQL runs here, because each holder gets
  // its text from createQuery when it needs it.
  public EntrySearchDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntryItem = new EntityInsertionAdapter<EntryItem>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an item whose id is still 0 is never stored with a
        // literal key of 0. OR REPLACE deletes any row that clashes on a unique constraint before
        // inserting the new one.
        return "INSERT OR REPLACE INTO `entry_search` (`id`,`feed_id`,`title`,`author`,`date`,`date_millis`,`url`,`thumb_url`,`content`,`excerpt`,`is_unread`,`is_recent_read`,`is_bookmarked`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntryItem value) {
        // Placeholders are numbered from 1 and must match the column list above; reordering either
        // side puts values into the wrong columns. Each string field is checked so that a Java
        // null is stored as SQL NULL.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.feedId);
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if(value.author==null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.author);
        }
        if (value.date == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.date);
        }
        stmt.bindLong(6, value.dateMillis);
        if (value.url == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.url);
        }
        if (value.thumbUrl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.thumbUrl);
        }
        if (value.content == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.content);
        }
        if (value.excerpt == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.excerpt);
        }
        // The three flags are ints on EntryItem and are stored exactly as given, with no mapping
        // to 0 or 1.
        stmt.bindLong(11, value.isUnread);
        stmt.bindLong(12, value.isRecentRead);
        stmt.bindLong(13, value.isBookmarked);
      }
    };
    this.__updateAdapterOfEntryItem = new EntityDeletionOrUpdateAdapter<EntryItem>(__db) {
      @Override
      public String createQuery() {
        // The row is matched by id, and the id column is set to the same id, so update can never
        // move an item to a different key. OR ABORT stops the statement on a constraint clash.
        return "UPDATE OR ABORT `entry_search` SET `id` = ?,`feed_id` = ?,`title` = ?,`author` = ?,`date` = ?,`date_millis` = ?,`url` = ?,`thumb_url` = ?,`content` = ?,`excerpt` = ?,`is_unread` = ?,`is_recent_read` = ?,`is_bookmarked` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntryItem value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.feedId);
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if(value.author==null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.author);
        }
        if (value.date == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.date);
        }
        stmt.bindLong(6, value.dateMillis);
        if (value.url == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.url);
        }
        if (value.thumbUrl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.thumbUrl);
        }
        if (value.content == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.content);
        }
        if (value.excerpt == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.excerpt);
        }
        stmt.bindLong(11, value.isUnread);
        stmt.bindLong(12, value.isRecentRead);
        stmt.bindLong(13, value.isBookmarked);
        // This fourteenth argument feeds WHERE id = ?; an item whose id has no stored row changes
        // nothing and adds 0 to the count.
        stmt.bindLong(14, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM entry_search";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insert(final List<EntryItem> entries) {
    // The check runs before any work starts. Wrapping the whole list in one transaction means a
    // failure part way through leaves none of the entries written.
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Gives one row id per entry, in list order.
      List<Long> _result = this.__insertionAdapterOfEntryItem.insertAndReturnIdsList(entries);
      // Marking success here is what makes endTransaction commit; if the adapter throws, this line
      // is skipped and the batch rolls back.
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int update(final List<EntryItem> entries) {
    this.__db.assertNotSuspendingTransaction();
    int _total = 0;
    this.__db.beginTransaction();
    try {
      // handleMultiple sums the rows changed over all entries; for example, three items where one
      // id has no stored row give 2.
      _total += this.__updateAdapterOfEntryItem.handleMultiple(entries);
      this.__db.setTransactionSuccessful();
      return _total;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public EntryItem findByUrl(final String url) {
    final String _sql = "SELECT * FROM entry_search WHERE url = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // In SQL, url = NULL is never true, so a null url always yields no row and a null result.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before any reading; getColumnIndexOrThrow
      // fails if the result lacks any of these thirteen columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDateMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "date_millis");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_url");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfExcerpt = CursorUtil.getColumnIndexOrThrow(_cursor, "excerpt");
      final int _cursorIndexOfIsUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "is_unread");
      final int _cursorIndexOfIsRecentRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_recent_read");
      final int _cursorIndexOfIsBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_bookmarked");
      final EntryItem _result;
      // Only the first row is read. When several rows share the url, the query sets no order, so
      // which of them comes first is left to SQLite.
      if(_cursor.moveToFirst()) {
        final int _id = _cursor.getInt(_cursorIndexOfId);
        final int _item_feedId = _cursor.getInt(_cursorIndexOfFeedId);
        final String _item_title;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item_title = null;
        } else {
          _item_title = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _item_author;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _item_author = null;
        } else {
          _item_author = _cursor.getString(_cursorIndexOfAuthor);
        }
        final String _item_date;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item_date = null;
        } else {
          _item_date = _cursor.getString(_cursorIndexOfDate);
        }
        // dateMillis and the three int flags are read with no null check, so a NULL stored there
        // comes back as 0.
        final long _item_dateMillis = _cursor.getLong(_cursorIndexOfDateMillis);
        final String _item_url;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item_url = null;
        } else {
          _item_url = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _item_thumbUrl;
        if (_cursor.isNull(_cursorIndexOfThumbUrl)) {
          _item_thumbUrl = null;
        } else {
          _item_thumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
        }
        final String _item_content;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item_content = null;
        } else {
          _item_content = _cursor.getString(_cursorIndexOfContent);
        }
        final String _item_excerpt;
        if (_cursor.isNull(_cursorIndexOfExcerpt)) {
          _item_excerpt = null;
        } else {
          _item_excerpt = _cursor.getString(_cursorIndexOfExcerpt);
        }
        final int _item_isUnread = _cursor.getInt(_cursorIndexOfIsUnread);
        final int _item_isRecentRead = _cursor.getInt(_cursorIndexOfIsRecentRead);
        final int _item_isBookmarked = _cursor.getInt(_cursorIndexOfIsBookmarked);
        _result = new EntryItem();
        _result.id = _id;
        _result.feedId = _item_feedId;
        _result.title = _item_title;
        _result.author = _item_author;
        _result.date = _item_date;
        _result.dateMillis = _item_dateMillis;
        _result.url = _item_url;
        _result.thumbUrl = _item_thumbUrl;
        _result.content = _item_content;
        _result.excerpt = _item_excerpt;
        _result.isUnread = _item_isUnread;
        _result.isRecentRead = _item_isRecentRead;
        _result.isBookmarked = _item_isBookmarked;
      } else {
        // With no matching row the caller gets null, not an empty EntryItem.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, on both the normal path and
      // the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EntryItem findByFeedAndUrl(final int feedId, final String url) {
    final String _sql = "SELECT * FROM entry_search WHERE feed_id = ? AND url = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The feed id is bound first and the url second, matching the order of the placeholders in the
    // WHERE clause.
    _statement.bindLong(_argIndex, feedId);
    _argIndex = 2;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDateMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "date_millis");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_url");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfExcerpt = CursorUtil.getColumnIndexOrThrow(_cursor, "excerpt");
      final int _cursorIndexOfIsUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "is_unread");
      final int _cursorIndexOfIsRecentRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_recent_read");
      final int _cursorIndexOfIsBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_bookmarked");
      final EntryItem _result;
      if(_cursor.moveToFirst()) {
        _result = new EntryItem();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.feedId = _cursor.getInt(_cursorIndexOfFeedId);
        _result.title = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
        _result.author = _cursor.isNull(_cursorIndexOfAuthor) ? null : _cursor.getString(_cursorIndexOfAuthor);
        _result.date = _cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getString(_cursorIndexOfDate);
        _result.dateMillis = _cursor.getLong(_cursorIndexOfDateMillis);
        _result.url = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
        _result.thumbUrl = _cursor.isNull(_cursorIndexOfThumbUrl) ? null : _cursor.getString(_cursorIndexOfThumbUrl);
        _result.content = _cursor.isNull(_cursorIndexOfContent) ? null : _cursor.getString(_cursorIndexOfContent);
        _result.excerpt = _cursor.isNull(_cursorIndexOfExcerpt) ? null : _cursor.getString(_cursorIndexOfExcerpt);
        _result.isUnread = _cursor.getInt(_cursorIndexOfIsUnread);
        _result.isRecentRead = _cursor.getInt(_cursorIndexOfIsRecentRead);
        _result.isBookmarked = _cursor.getInt(_cursorIndexOfIsBookmarked);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countByFeedTitleAndDate(final int feedId, final String title, final long dateMillis) {
    final String _sql = "SELECT COUNT(*) FROM entry_search WHERE feed_id = ? AND title = ? AND date_millis = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, feedId);
    _argIndex = 2;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    _argIndex = 3;
    // The millisecond value is bound as a long, so it must equal the stored date_millis exactly
    // for a row to count.
    _statement.bindLong(_argIndex, dateMillis);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row, so the 0 branch only guards against an empty
      // cursor.
      if(_cursor.moveToFirst()) {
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
  public int countByFeedAndUrl(final int feedId, final String url) {
    final String _sql = "SELECT COUNT(*) FROM entry_search WHERE feed_id = ? AND url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, feedId);
    _argIndex = 2;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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
  public void deleteAll() {
    this.__db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and is released only after it ends,
    // so it stays reserved for the whole delete.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      // Release must follow endTransaction on every path, or the shared statement would stay
      // marked as in use.
      this.__preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, EntryItem> getEntriesFactory() {
    // GROUP BY url keeps one row per distinct url, and SQLite picks which grouped row supplies the
    // other columns. The query does not select author or content.
    final String _sql = "SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entry_search GROUP BY url ORDER BY id, date_millis DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new FeedSourceFactory(__db, _statement);
  }
}
