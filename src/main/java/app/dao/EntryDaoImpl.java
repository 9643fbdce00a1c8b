/*
 * Implements EntryDao with fixed SQL over entries, reaching into feed for category filters and
 * into entries_fts for full-text search. Writes use Room's insertion and update adapters, two
 * shared prepared statements, or statements built per call with one placeholder per list item.
 * Each write runs between beginTransaction and endTransaction, so a throw before
 * setTransactionSuccessful rolls it back. Reads acquire a pooled RoomSQLiteQuery, map the cursor,
 * then close the cursor and release the query in finally. Paged reads return factories that keep
 * one acquired statement and build LimitOffsetDataSource subclasses, which read columns by their
 * position in COLUMNS.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.model.Entry;

/**
 * Room DAO over the entries table (and its full-text twin entries_fts). Every blocking method runs
 * on the caller's thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EntryDaoImpl implements EntryDao {
    // This order fixes positions 0 to 10, which every paging source's convertRows reads. Author
    // and content are left out, so paged entries never carry them.
    private static final String COLUMNS = "id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked";

    // The same eleven columns, each prefixed with entries so none is ambiguous in the join with
    // entries_fts. The order must stay in step with COLUMNS.
    private static final String SEARCH_COLUMNS = "entries.id, entries.feed_id, entries.title, entries.date, entries.date_millis, entries.url, entries.thumb_url, entries.excerpt, entries.is_unread, entries.is_recent_read, entries.is_bookmarked";

    // Every query, transaction and compiled statement in this class goes through this database.
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<Entry> __insertionAdapterOfEntry;

    public final EntityDeletionOrUpdateAdapter<Entry> __updateAdapterOfEntry;

    // Compiled once and handed out by acquire(). Every user must call release(), which
    // clearRecentRead does in finally.
    public final SharedSQLiteStatement __preparedStmtOfClearRecentRead;

    // Shared like the statement above; deleteByUrl binds the url on each use and releases the
    // statement in finally.
    public final SharedSQLiteStatement __preparedStmtOfDeleteByUrl;

    public EntryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // With INSERT OR REPLACE, a row that clashes on a key or unique column is replaced instead
        // of making the insert fail. For example, an Entry with id 7 overwrites any existing row
        // 7.
        this.__insertionAdapterOfEntry = new EntityInsertionAdapter<Entry>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) lets SQLite pick the id of a new entry.
                return "INSERT OR REPLACE INTO `entries` (`id`,`feed_id`,`title`,`author`,`date`,`date_millis`,`url`,`thumb_url`,`content`,`excerpt`,`is_unread`,`is_recent_read`,`is_bookmarked`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Entry value) {
                __bindEntry(stmt, value);
            }
        };
        // With UPDATE OR ABORT, a constraint violation aborts the statement and the exception
        // propagates, so update() ends its transaction without marking it successful.
        this.__updateAdapterOfEntry = new EntityDeletionOrUpdateAdapter<Entry>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `entries` SET `id` = ?,`feed_id` = ?,`title` = ?,`author` = ?,`date` = ?,`date_millis` = ?,`url` = ?,`thumb_url` = ?,`content` = ?,`excerpt` = ?,`is_unread` = ?,`is_recent_read` = ?,`is_bookmarked` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Entry value) {
                __bindEntry(stmt, value);
                // Positions 1 to 13 are the SET values from __bindEntry, and 14 is the WHERE id. A
                // row is matched by the entry's own id, and an id with no row updates nothing.
                stmt.bindLong(14, value.id);
            }
        };
        this.__preparedStmtOfClearRecentRead = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The WHERE filter skips rows already at 0, so only flags that are set get
                // rewritten.
                return "UPDATE entries SET is_recent_read = 0 WHERE is_recent_read = 1";
            }
        };
        this.__preparedStmtOfDeleteByUrl = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM entries WHERE url = ?";
            }
        };
    }

    // Binds the 13 columns in the order of the insert and update statements.
    private static void __bindEntry(SupportSQLiteStatement stmt, Entry value) {
        // These positions must match the column lists of both the insert and the update statement;
        // the update adapter adds position 14 after them.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.feedId);
        __bindString(stmt, 3, value.title);
        __bindString(stmt, 4, value.author);
        __bindString(stmt, 5, value.date);
        stmt.bindLong(6, value.dateMillis);
        __bindString(stmt, 7, value.url);
        __bindString(stmt, 8, value.thumbUrl);
        __bindString(stmt, 9, value.content);
        __bindString(stmt, 10, value.excerpt);
        stmt.bindLong(11, value.isUnread);
        stmt.bindLong(12, value.isRecentRead);
        stmt.bindLong(13, value.isBookmarked);
    }

    private static void __bindString(SupportSQLiteProgram stmt, int index, String value) {
        // A null string binds SQL NULL instead of failing. In a url = ? test that NULL matches no
        // row.
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public long insert(final Entry entry) {
        // This is Room's check that a blocking call is not made inside a suspending transaction.
        // Every method here runs it before touching the database.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the rowid of the row just written, whether it is new or replaced.
            long _result = __insertionAdapterOfEntry.insertAndReturnId(entry);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; an exception from the
            // insert leaves the transaction to roll back.
            __db.endTransaction();
        }
    }

    @Override
    public List<Long> insertAll(final List<Entry> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns one id per entry, in list order. All rows commit together, or none do if any
            // insert throws.
            List<Long> _result = __insertionAdapterOfEntry.insertAndReturnIdsList(list);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(final List<Entry> entries) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            // handleMultiple binds and runs the update once per entry and returns the total rows
            // changed; an entry whose id matches no row adds 0.
            _total += __updateAdapterOfEntry.handleMultiple(entries);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void setUnread(final int isUnread, final List<String> urls) {
        __updateByUrls("UPDATE entries SET is_unread = ? WHERE url IN (", isUnread, urls);
    }

    @Override
    public void setBookmarked(final int isBookmarked, final List<String> urls) {
        __updateByUrls("UPDATE entries SET is_bookmarked = ? WHERE url IN (", isBookmarked, urls);
    }

    @Override
    public void markRecentRead(final int isRecentRead, final List<String> urls) {
        __updateByUrls("UPDATE entries SET is_recent_read = ? WHERE url IN (", isRecentRead, urls);
    }

    // Sets one flag column on the rows whose url is in the list: one placeholder per url.
    private void __updateByUrls(final String prefix, final int flag, final List<String> urls) {
        __db.assertNotSuspendingTransaction();
        // Example: urls [a, b] with flag 1 build UPDATE entries SET is_unread = ? WHERE url IN
        // (?,?), with 1 bound at position 1 and the two urls at positions 2 and 3.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append(prefix);
        StringUtil.appendPlaceholders(_stringBuilder, urls.size());
        _stringBuilder.append(")");
        // The SQL text changes with the list length, so it is compiled on each call instead of
        // being a shared statement.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        // The flag takes position 1, so url placeholders start at 2. A null url binds NULL and
        // matches no row.
        _stmt.bindLong(1, flag);
        int _argIndex = 2;
        for (String _item : urls) {
            __bindString(_stmt, _argIndex, _item);
            _argIndex++;
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clearRecentRead() {
        __db.assertNotSuspendingTransaction();
        // acquire() hands out the shared compiled statement. release() in finally gives it back
        // even if the update throws, so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearRecentRead.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearRecentRead.release(_stmt);
        }
    }

    @Override
    public void deleteByUrl(final String url) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUrl.acquire();
        // A null url binds NULL, which equals no url, so nothing is deleted.
        __bindString(_stmt, 1, url);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByUrl.release(_stmt);
        }
    }

    @Override
    public void deleteByIds(final List<Integer> ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Example: ids [4, 9] build DELETE FROM entries WHERE id IN (?,?); binding starts at 1
        // because there is no other parameter.
        _stringBuilder.append("DELETE FROM entries WHERE id IN (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        int _argIndex = 1;
        for (Integer _item : ids) {
            // A null id binds NULL, which no id equals, so it deletes nothing.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public String getUrlById(final int entryId) {
        // RoomSQLiteQuery comes from a shared pool; release() in finally returns it only after the
        // cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT url FROM entries WHERE id = ?", 1);
        _statement.bindLong(1, entryId);
        __db.assertNotSuspendingTransaction();
        // false asks DBUtil not to copy the cursor, and null passes no cancellation signal; the
        // same call shape is used by every read here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // No row, or a NULL url, gives null.
            if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                return _cursor.getString(0);
            }
            return null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getBookmarkedUrls() {
        // Only rows whose flag is exactly 1 are returned.
        return __queryStrings(RoomSQLiteQuery.acquire("SELECT url FROM entries WHERE is_bookmarked = 1", 0));
    }

    @Override
    public List<String> getReadUrls() {
        // Read means is_unread is 0; rows with any other value are left out.
        return __queryStrings(RoomSQLiteQuery.acquire("SELECT url FROM entries WHERE is_unread = 0", 0));
    }

    private List<String> __queryStrings(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Only column 0 is read, so the query must select a single text column first. No ORDER
            // BY is given, so the order is whatever SQLite returns.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(_cursor.isNull(0) ? null : _cursor.getString(0));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countByFeedUrl(final int feedId, final String url) {
        // A null url binds NULL. Since url = NULL is never true, the count is then 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM entries WHERE feed_id = ? AND url = ?", 2);
        _statement.bindLong(1, feedId);
        __bindString(_statement, 2, url);
        return __queryInt(_statement);
    }

    @Override
    public int countByFeedTitleDate(final int feedId, final String title, final long dateMillis) {
        // A null title gives 0 for the same reason: title = NULL matches no row.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM entries WHERE feed_id = ? AND title = ? AND date_millis = ?", 3);
        _statement.bindLong(1, feedId);
        __bindString(_statement, 2, title);
        _statement.bindLong(3, dateMillis);
        return __queryInt(_statement);
    }

    @Override
    public int countUnreadInCategory(final int categoryId) {
        // If is_unread holds only 0 or 1, the SUM is the number of unread entries in the
        // category's feeds. For example, flags 1, 0 and 1 give 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT SUM(is_unread) FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?)", 1);
        _statement.bindLong(1, categoryId);
        return __queryInt(_statement);
    }

    @Override
    public int sumUnread() {
        // Sums the flag over all entries; an empty table falls under the __queryInt rule.
        return __queryInt(RoomSQLiteQuery.acquire("SELECT SUM(is_unread) FROM entries", 0));
    }

    @Override
    public int findFeedIdByUrl(final String url) {
        // There is no LIMIT. If several rows share the url, the first row the cursor returns
        // decides which feed_id comes back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT feed_id FROM entries WHERE url = ?", 1);
        __bindString(_statement, 1, url);
        return __queryInt(_statement);
    }

    @Override
    public int findIdByUrl(final String url) {
        // A url with no row returns 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id FROM entries WHERE url = ? LIMIT 1", 1);
        __bindString(_statement, 1, url);
        return __queryInt(_statement);
    }

    // The first column of the first row. No row, or a NULL (SUM over no rows), reads as 0.
    private int __queryInt(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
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
    public int runRawCount(final SupportSQLiteQuery query) {
        // The query is built and owned by the caller, so it is not released here; only the cursor
        // is closed.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            final int _result;
            // Uses the same rule as __queryInt: the first column of the first row, or 0 when there
            // is no row.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public Entry findByUrl(final String url) {
        // SELECT * lets __queryEntries fill every field, including author and content, by column
        // name.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM entries WHERE url = ? LIMIT 1", 1);
        __bindString(_statement, 1, url);
        return __queryFirstEntry(_statement);
    }

    @Override
    public Entry findById(final int entryId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM entries WHERE id = ?", 1);
        _statement.bindLong(1, entryId);
        return __queryFirstEntry(_statement);
    }

    @Override
    public Entry findByFeedAndUrl(final int feedId, final String url) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM entries WHERE feed_id = ? AND url = ? LIMIT 1", 2);
        _statement.bindLong(1, feedId);
        __bindString(_statement, 2, url);
        return __queryFirstEntry(_statement);
    }

    @Override
    public List<Entry> findByIds(final List<Long> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Example: ids [3, 8, 5] build SELECT * FROM entries WHERE id IN (?,?,?) and acquire a
        // query for 3 parameters.
        _stringBuilder.append("SELECT * FROM entries WHERE id IN (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        // GROUP BY url keeps one row per url, and SQLite picks which row supplies the other
        // columns. Results run newest date_millis first, with ties ordered by smaller id.
        _stringBuilder.append(") GROUP BY url ORDER BY date_millis DESC, id");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), ids.size());
        int _argIndex = 1;
        for (Long _item : ids) {
            // A null id binds NULL and matches nothing.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        return __queryEntries(_statement);
    }

    @Override
    public List<Entry> findRelatedByCategory(final int categoryId, final String url, final int limit) {
        // The query selects ten columns and omits author, content and excerpt, so those fields
        // come back null through the mapping by name. A null url makes url NOT IN (NULL) unknown
        // for every row, which empties the result. A negative limit removes the limit in SQLite.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id, feed_id, title, date, date_millis, url, thumb_url, is_unread, is_recent_read, is_bookmarked FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?) AND url NOT IN (?) GROUP BY url ORDER BY date_millis DESC, id LIMIT ?", 3);
        _statement.bindLong(1, categoryId);
        __bindString(_statement, 2, url);
        _statement.bindLong(3, limit);
        return __queryEntries(_statement);
    }

    private Entry __queryFirstEntry(final RoomSQLiteQuery _statement) {
        final List<Entry> _rows = __queryEntries(_statement);
        // No matching row gives null.
        return _rows.isEmpty() ? null : _rows.get(0);
    }

    // Maps rows by column name. A column the query does not select leaves its field at the default.
    private List<Entry> __queryEntries(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getColumnIndex returns -1 for a column the cursor lacks. Looking up names once
            // before the loop avoids a lookup on every row.
            final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfFeedId = CursorUtil.getColumnIndex(_cursor, "feed_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndex(_cursor, "author");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndex(_cursor, "date");
            final int _cursorIndexOfDateMillis = CursorUtil.getColumnIndex(_cursor, "date_millis");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndex(_cursor, "url");
            final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndex(_cursor, "thumb_url");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndex(_cursor, "content");
            final int _cursorIndexOfExcerpt = CursorUtil.getColumnIndex(_cursor, "excerpt");
            final int _cursorIndexOfIsUnread = CursorUtil.getColumnIndex(_cursor, "is_unread");
            final int _cursorIndexOfIsRecentRead = CursorUtil.getColumnIndex(_cursor, "is_recent_read");
            final int _cursorIndexOfIsBookmarked = CursorUtil.getColumnIndex(_cursor, "is_bookmarked");
            final List<Entry> _result = new ArrayList<Entry>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Entry _item = new Entry();
                _item.id = __int(_cursor, _cursorIndexOfId);
                _item.feedId = __int(_cursor, _cursorIndexOfFeedId);
                _item.title = __string(_cursor, _cursorIndexOfTitle);
                _item.author = __string(_cursor, _cursorIndexOfAuthor);
                _item.date = __string(_cursor, _cursorIndexOfDate);
                // dateMillis is a long, so it is read here directly with the same -1 rule that
                // __int applies.
                _item.dateMillis = _cursorIndexOfDateMillis == -1 ? 0 : _cursor.getLong(_cursorIndexOfDateMillis);
                _item.url = __string(_cursor, _cursorIndexOfUrl);
                _item.thumbUrl = __string(_cursor, _cursorIndexOfThumbUrl);
                _item.content = __string(_cursor, _cursorIndexOfContent);
                _item.excerpt = __string(_cursor, _cursorIndexOfExcerpt);
                _item.isUnread = __int(_cursor, _cursorIndexOfIsUnread);
                _item.isRecentRead = __int(_cursor, _cursorIndexOfIsRecentRead);
                _item.isBookmarked = __int(_cursor, _cursorIndexOfIsBookmarked);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // An index of -1 from getColumnIndex maps to 0 instead of reaching the cursor.
    private static int __int(Cursor cursor, int index) {
        return index == -1 ? 0 : cursor.getInt(index);
    }

    // Both an absent column (-1) and a SQL NULL give null.
    private static String __string(Cursor cursor, int index) {
        return index == -1 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public int[] searchIds(final String search) {
        // MATCH treats the search text as a full-text query on entries_fts, and docid links each
        // FTS row to entries.id. GROUP BY url returns one id per url.
        return __queryIds("SELECT entries.id FROM entries JOIN entries_fts ON (entries.id = entries_fts.docid) WHERE entries_fts MATCH ? GROUP BY entries.url ORDER BY entries.date_millis DESC, entries.id", search);
    }

    @Override
    public int[] searchBookmarkedIds(final String search) {
        // The same search, limited to bookmarked rows.
        return __queryIds("SELECT entries.id FROM entries JOIN entries_fts ON (entries.id = entries_fts.docid) WHERE entries_fts MATCH ? AND (entries.is_bookmarked = 1) GROUP BY entries.url ORDER BY entries.date_millis DESC, entries.id ", search);
    }

    @Override
    public int[] getCategoryIdsAscending(final int categoryId) {
        // Ascending is the mirror of descending: oldest date_millis first, with ties ordered by
        // larger id. For example, rows (id 3, t 100), (id 5, t 100) and (id 2, t 50) give 2, 5, 3
        // here and 3, 5, 2 from the descending query.
        return __queryIds("SELECT id FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis, id DESC", categoryId);
    }

    @Override
    public int[] getCategoryIdsDescending(final int categoryId) {
        // A category with no feeds, or feeds with no entries, gives an empty array.
        return __queryIds("SELECT id FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis DESC, id", categoryId);
    }

    @Override
    public int[] getUnreadOrRecentIdsAscending() {
        // A row with is_unread 0 still appears while is_recent_read is 1; clearRecentRead drops
        // all such rows from this set at once.
        return __queryIds("SELECT id FROM entries WHERE is_unread = 1 OR is_recent_read = 1 GROUP BY url ORDER BY date_millis, id DESC");
    }

    @Override
    public int[] getUnreadOrRecentIdsDescending() {
        return __queryIds("SELECT id FROM entries WHERE is_unread = 1 OR is_recent_read = 1 GROUP BY url ORDER BY date_millis DESC, id");
    }

    @Override
    public List<Integer> getAllIdsDescendingList() {
        // Boxes the same ids as getAllIdsDescending into a list, in the same order.
        final int[] _ids = __queryIds("SELECT id FROM entries GROUP BY url ORDER BY date_millis DESC, id");
        final List<Integer> _result = new ArrayList<Integer>(_ids.length);
        for (int _id : _ids) {
            _result.add(_id);
        }
        return _result;
    }

    @Override
    public int[] getAllIdsAscending() {
        return __queryIds("SELECT id FROM entries GROUP BY url ORDER BY date_millis, id DESC");
    }

    @Override
    public int[] getAllIdsDescending() {
        return __queryIds("SELECT id FROM entries GROUP BY url ORDER BY date_millis DESC, id");
    }

    @Override
    public int[] getBookmarkedIdsDescending() {
        return __queryIds("SELECT id FROM entries WHERE is_bookmarked = 1 GROUP BY url ORDER BY date_millis DESC, id");
    }

    @Override
    public int[] getBookmarkedIdsAscending() {
        return __queryIds("SELECT id FROM entries WHERE is_bookmarked = 1 GROUP BY url ORDER BY date_millis, id DESC");
    }

    @Override
    public int[] getUnreadOrRecentIdsInCategoryDescending(final int categoryId) {
        // The parentheses keep the OR inside the category filter. Without them AND would bind
        // first and admit recent-read rows from every category.
        return __queryIds("SELECT id FROM entries WHERE (is_unread = 1 OR is_recent_read = 1) AND feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis DESC, id", categoryId);
    }

    @Override
    public int[] getUnreadOrRecentIdsInCategoryAscending(final int categoryId) {
        return __queryIds("SELECT id FROM entries WHERE (is_unread = 1 OR is_recent_read = 1) AND feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis, id DESC", categoryId);
    }

    // Runs an id query; args (an Integer or a String each) are bound in order.
    private int[] __queryIds(final String _sql, final Object... args) {
        final RoomSQLiteQuery _statement = __acquire(_sql, args);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // For a full query cursor getCount() is the whole result size, so the array is filled
            // exactly; no rows gives an empty array.
            final int[] _result = new int[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                // Only column 0 is read, and every caller selects the id first.
                _result[_index] = _cursor.getInt(0);
                _index++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private static RoomSQLiteQuery __acquire(final String _sql, final Object... args) {
        // The parameter count is taken from args, so args must match the placeholders in _sql one
        // for one.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, args.length);
        int _argIndex = 1;
        for (Object _arg : args) {
            // An Integer binds as a long. Anything else is cast to String, so null binds NULL and
            // any other type throws ClassCastException.
            if (_arg instanceof Integer) {
                _statement.bindLong(_argIndex, (Integer) _arg);
            } else {
                __bindString(_statement, _argIndex, (String) _arg);
            }
            _argIndex++;
        }
        return _statement;
    }

    // Paging data sources: the statement is acquired once, when the factory is built, and every
    // data source that create() returns runs it.
    @Override
    public DataSource.Factory<Integer, Entry> allFactoryDescending() {
        // The statement is acquired here and kept by the factory for its whole life. Its COLUMNS
        // order is what the paging source reads by position.
        return new AllDescendingEntryFactory(__db, __acquire("SELECT " + COLUMNS + " FROM entries GROUP BY url ORDER BY date_millis DESC, id"));
    }

    @Override
    public DataSource.Factory<Integer, Entry> allFactoryAscending() {
        return new AllAscendingEntryFactory(__db, __acquire("SELECT " + COLUMNS + " FROM entries GROUP BY url ORDER BY date_millis, id DESC"));
    }

    @Override
    public DataSource.Factory<Integer, Entry> unreadOrRecentFactoryDescending() {
        return new UnreadOrRecentDescendingEntryFactory(__db, __acquire("SELECT " + COLUMNS + " FROM entries WHERE is_unread = 1 OR is_recent_read = 1 GROUP BY url ORDER BY date_millis DESC, id"));
    }

    @Override
    public DataSource.Factory<Integer, Entry> unreadOrRecentFactoryAscending() {
        return new UnreadOrRecentAscendingEntryFactory(__db, __acquire("SELECT " + COLUMNS + " FROM entries WHERE is_unread = 1 OR is_recent_read = 1 GROUP BY url ORDER BY date_millis, id DESC"));
    }

    @Override
    public DataSource.Factory<Integer, Entry> bookmarkedFactoryAscending() {
        return new BookmarkedAscendingEntryFactory(__db, __acquire("SELECT " + COLUMNS + " FROM entries WHERE is_bookmarked = 1 GROUP BY url ORDER BY date_millis, id DESC"));
    }

    @Override
    public DataSource.Factory<Integer, Entry> bookmarkedFactoryDescending() {
        return new BookmarkedDescendingEntryFactory(__db, __acquire("SELECT " + COLUMNS + " FROM entries WHERE is_bookmarked = 1 GROUP BY url ORDER BY date_millis DESC, id"));
    }

    @Override
    public DataSource.Factory<Integer, Entry> loadCategoryEntriesDescending(final int categoryId) {
        // categoryId is bound once into the factory's statement; a different category needs a new
        // factory.
        return new CategoryDescendingEntryFactory(__db, __acquire("SELECT " + COLUMNS + " FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis DESC, id", categoryId));
    }

    @Override
    public DataSource.Factory<Integer, Entry> loadCategoryEntriesAscending(final int categoryId) {
        return new CategoryAscendingEntryFactory(__db, __acquire("SELECT " + COLUMNS + " FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis, id DESC", categoryId));
    }

    @Override
    public DataSource.Factory<Integer, Entry> unreadOrRecentInCategoryFactoryDescending(final int categoryId) {
        return new CategoryUnreadOrRecentDescendingEntryFactory(__db, __acquire("SELECT " + COLUMNS + " FROM entries WHERE (is_unread = 1 OR is_recent_read = 1) AND feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis DESC, id", categoryId));
    }

    @Override
    public DataSource.Factory<Integer, Entry> unreadOrRecentInCategoryFactoryAscending(final int categoryId) {
        return new CategoryUnreadOrRecentAscendingEntryFactory(__db, __acquire("SELECT " + COLUMNS + " FROM entries WHERE (is_unread = 1 OR is_recent_read = 1) AND feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis, id DESC", categoryId));
    }

    @Override
    public DataSource.Factory<Integer, Entry> searchFactoryDescending(final String search) {
        // SEARCH_COLUMNS keeps the positions of COLUMNS while naming entries explicitly in the
        // join. The search text is bound once for the factory's life.
        return new SearchEntryFactory(__db, __acquire("SELECT " + SEARCH_COLUMNS + " FROM entries JOIN entries_fts ON (entries.id = entries_fts.docid) WHERE entries_fts MATCH ? GROUP BY entries.url ORDER BY entries.date_millis DESC, entries.id", search));
    }

    @Override
    public DataSource.Factory<Integer, Entry> searchBookmarkedFactory(final String search) {
        return new BookmarkedSearchEntryFactory(__db, __acquire("SELECT " + SEARCH_COLUMNS + " FROM entries JOIN entries_fts ON (entries.id = entries_fts.docid) WHERE entries_fts MATCH ? AND (entries.is_bookmarked = 1) GROUP BY entries.url ORDER BY entries.date_millis DESC, entries.id", search));
    }

    // Builds a new data source on each create() over the one statement. It watches only entries,
    // because the query reads no other table.
    public static class AllDescendingEntryFactory extends StatementSourceFactory<Entry> {
        public AllDescendingEntryFactory(RoomDatabase db, RoomSQLiteQuery statement) {
            super(db, statement);
        }

        @Override
        public DataSource<Integer, Entry> create() {
            return new AllDescendingEntryPagingSource(this, db, statement, false, true, "entries");
        }
    }

    // Same as above for oldest-first order; only the statement it receives differs.
    public static class AllAscendingEntryFactory extends StatementSourceFactory<Entry> {
        public AllAscendingEntryFactory(RoomDatabase db, RoomSQLiteQuery statement) {
            super(db, statement);
        }

        @Override
        public DataSource<Integer, Entry> create() {
            return new AllAscendingEntryPagingSource(this, db, statement, false, true, "entries");
        }
    }

    // Watches only entries, so changes to either flag invalidate the list and the next source
    // picks them up.
    public static class UnreadOrRecentDescendingEntryFactory extends StatementSourceFactory<Entry> {
        public UnreadOrRecentDescendingEntryFactory(RoomDatabase db, RoomSQLiteQuery statement) {
            super(db, statement);
        }

        @Override
        public DataSource<Integer, Entry> create() {
            return new UnreadOrRecentDescendingEntryPagingSource(this, db, statement, false, true, "entries");
        }
    }

    public static class UnreadOrRecentAscendingEntryFactory extends StatementSourceFactory<Entry> {
        public UnreadOrRecentAscendingEntryFactory(RoomDatabase db, RoomSQLiteQuery statement) {
            super(db, statement);
        }

        @Override
        public DataSource<Integer, Entry> create() {
            return new UnreadOrRecentAscendingEntryPagingSource(this, db, statement, false, true, "entries");
        }
    }

    // Creates the source for bookmarkedFactoryAscending, which watches entries for changes to
    // is_bookmarked.
    public static class BookmarkedAscendingEntryFactory extends StatementSourceFactory<Entry> {
        public BookmarkedAscendingEntryFactory(RoomDatabase db, RoomSQLiteQuery statement) {
            super(db, statement);
        }

        @Override
        public DataSource<Integer, Entry> create() {
            return new BookmarkedAscendingEntryPagingSource(this, db, statement, false, true, "entries");
        }
    }

    // Creates the source for bookmarkedFactoryDescending; toggling a bookmark invalidates it
    // through the entries table.
    public static class BookmarkedDescendingEntryFactory extends StatementSourceFactory<Entry> {
        public BookmarkedDescendingEntryFactory(RoomDatabase db, RoomSQLiteQuery statement) {
            super(db, statement);
        }

        @Override
        public DataSource<Integer, Entry> create() {
            return new BookmarkedDescendingEntryPagingSource(this, db, statement, false, true, "entries");
        }
    }

    // Watches feed as well as entries because the query filters through feed.category_id, so
    // moving a feed between categories also invalidates the list.
    public static class CategoryDescendingEntryFactory extends StatementSourceFactory<Entry> {
        public CategoryDescendingEntryFactory(RoomDatabase db, RoomSQLiteQuery statement) {
            super(db, statement);
        }

        @Override
        public DataSource<Integer, Entry> create() {
            return new CategoryDescendingEntryPagingSource(this, db, statement, false, true, "entries", "feed");
        }
    }
}
