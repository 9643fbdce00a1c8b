/*
 * Maps each page of the bookmarked full-text search into Entry objects. The rows come from the
 * join of entries with entries_fts that EntryDaoImpl.searchBookmarkedFactory builds. That query
 * selects SEARCH_COLUMNS, the table-qualified twin of COLUMNS, so the same reading by position 0
 * to 10 fits it.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;

import java.util.ArrayList;
import java.util.List;

import app.model.Entry;

/**
 * Pages Entry rows through Room's limit/offset data source. The superclass runs the query and
 * passes each page's cursor to convertRows.
 */
public class BookmarkedSearchEntryPagingSource extends LimitOffsetDataSource<Entry> {

    @Override
    public List<Entry> convertRows(Cursor cursor) {
        // A page cursor holds at most one page of rows, so the list is sized once; an empty page
        // returns an empty list.
        final List<Entry> _result = new ArrayList<Entry>(cursor.getCount());
        while(cursor.moveToNext()) {
            final Entry _item;
            _item = new Entry();
            // Columns are read by position, so the query must return id, feedId, title, date,
            // dateMillis, url, thumbUrl, excerpt, isUnread, isRecentRead and isBookmarked in exactly this order.
            _item.id = cursor.getInt(0);
            _item.feedId = cursor.getInt(1);
            // Text columns go through isNull so a SQL NULL stays null. Author and content are not
            // selected and stay unset.
            _item.title = cursor.isNull(2) ? null : cursor.getString(2);
            _item.date = cursor.isNull(3) ? null : cursor.getString(3);
            _item.dateMillis = cursor.getLong(4);
            _item.url = cursor.isNull(5) ? null : cursor.getString(5);
            _item.thumbUrl = cursor.isNull(6) ? null : cursor.getString(6);
            _item.excerpt = cursor.isNull(7) ? null : cursor.getString(7);
            _item.isUnread = cursor.getInt(8);
            _item.isRecentRead = cursor.getInt(9);
            _item.isBookmarked = cursor.getInt(10);
            _result.add(_item);
        }
        return _result;
    }

    public BookmarkedSearchEntryPagingSource(BookmarkedSearchEntryFactory factory, RoomDatabase db, RoomSQLiteQuery query, boolean inTransaction, boolean registerObserverImmediately, String... tables) {
        // The tables arrive as entries and entries_fts from the factory; a change to either one
        // invalidates this source.
        super(db, query, inTransaction, registerObserverImmediately, tables);
    }
}
