/*
 * Turns each page of one category's entries, newest first, into Entry objects for Room's
 * limit/offset paging. The statement comes from EntryDaoImpl.loadCategoryEntriesDescending through
 * CategoryDescendingEntryFactory, with the category id already bound. LimitOffsetDataSource runs
 * it one LIMIT/OFFSET window at a time and calls convertRows with each window's cursor. After any
 * invalidation the factory supplies a new instance.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;

import java.util.ArrayList;
import java.util.List;

import app.model.Entry;

public class CategoryDescendingEntryPagingSource extends LimitOffsetDataSource<Entry>{
    @Override
    public List<Entry> convertRows(Cursor cursor) {
        // The cursor holds a single page, so getCount() is at most the page size and sizes the
        // list exactly; an empty page gives an empty list.
        final List<Entry> _destination = new ArrayList<Entry>(cursor.getCount());

        while (cursor.moveToNext()) {
            final Entry _item;
            _item = new Entry();

            // Positions 0 to 10 follow EntryDaoImpl.COLUMNS: id, feed_id, title, date,
            // date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked.
            // Reordering that constant shifts every field here. Author and content are not
            // selected, so this method never sets them.
            _item.id = cursor.getInt(0);
            _item.feedId = cursor.getInt(1);
            final String _tmpTitle;
            // Text columns are checked with isNull first so a SQL NULL stays null; numeric columns
            // are read without that check.
            if (cursor.isNull(2)) {
                _tmpTitle = null;
            } else {
                _tmpTitle = cursor.getString(2);
            }
            _item.title = _tmpTitle;

            final String _tmpDate;
            if (cursor.isNull(3)) {
                _tmpDate = null;
            } else {
                _tmpDate = cursor.getString(3);
            }
            _item.date = _tmpDate;

            _item.dateMillis = cursor.getLong(4);

            final String _tmpUrl;
            if (cursor.isNull(5)) {
                _tmpUrl = null;
            } else {
                _tmpUrl = cursor.getString(5);
            }
            _item.url = _tmpUrl;
            final String _tmpThumbUrl;
            if (cursor.isNull(6)) {
                _tmpThumbUrl = null;
            } else {
                _tmpThumbUrl = cursor.getString(6);
            }
            _item.thumbUrl = _tmpThumbUrl;
            final String _tmpExcerpt;
            if (cursor.isNull(7)) {
                _tmpExcerpt = null;
            } else {
                _tmpExcerpt = cursor.getString(7);
            }
            _item.excerpt = _tmpExcerpt;
            _item.isUnread = cursor.getInt(8);
            _item.isRecentRead = cursor.getInt(9);

            _item.isBookmarked = cursor.getInt(10);

            _destination.add(_item);
        }
        return _destination;
    }

    public CategoryDescendingEntryPagingSource(EntryDaoImpl.CategoryDescendingEntryFactory sourceQueryFactory,
                             RoomDatabase db, RoomSQLiteQuery sourceQuery,
                             boolean inTransaction, boolean registerObserverImmediately,
                             String... tables) {
        // The factory passes the tables entries and feed, so a feed moving to another category
        // invalidates this source as well as any entry write.
        super(db, sourceQuery, inTransaction, registerObserverImmediately, tables);
    }
}
