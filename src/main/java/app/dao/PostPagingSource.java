package app.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;

import model.EntryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged source that turns each row of the entry query into an EntryItem, one page of rows per
 * convertRows call.
 */
public class PostPagingSource extends LimitOffsetDataSource<EntryItem> {

    /**
     * Constructor
     *
     * @param db                           the database instance
     * @param sqLiteQuery                  the query in a {@link RoomSQLiteQuery} wrapper
     * @param inTransaction                {@code true} if the query should be run in a transaction,
     *                                     {@code false} otherwise.
     * @param registerObserverImmediately  {@code true} to watch the tables for changes from the
     *                                     start, {@code false} to begin with the first load.
     * @param tables                       varargs list of tables that this query reads from
     */
    public PostPagingSource(FeedSourceFactory sourceFactory, @NonNull RoomDatabase db, @NonNull RoomSQLiteQuery sqLiteQuery, boolean inTransaction, boolean registerObserverImmediately,
                            @NonNull String... tables) {
        super(db, sqLiteQuery, inTransaction, registerObserverImmediately, tables);
    }

    // Columns are read by position: 0..10 in the order of the source query.
    @Override
    public List<EntryItem> convertRows(Cursor cursor) {
        // The list is sized to the page's row count so it does not regrow. moveToNext starts
        // before the first row, so each row is read once and an empty cursor gives an empty list.
        final List<EntryItem> items = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            final EntryItem _item;
            _item = new EntryItem();
            // There is no lookup by name, so reordering the query's columns shifts values into the
            // wrong fields without any error.
            _item.id = cursor.getInt(0);
            _item.feedId = cursor.getInt(1);
            // Text columns keep SQL NULL as null. The int and long reads at 0, 1, 4 and 8 to 10
            // have no such check, so a NULL there becomes 0.
            if (cursor.isNull(2)) {
                _item.title = null;
            } else {
                _item.title = cursor.getString(2);
            }
            if (cursor.isNull(3)) {
                _item.date = null;
            } else {
                _item.date = cursor.getString(3);
            }
            _item.dateMillis = cursor.getLong(4);
            if (cursor.isNull(5)) {
                _item.url = null;
            } else {
                _item.url = cursor.getString(5);
            }
            if (cursor.isNull(6)) {
                _item.thumbUrl = null;
            } else {
                _item.thumbUrl = cursor.getString(6);
            }
            if (cursor.isNull(7)) {
                _item.excerpt = null;
            } else {
                _item.excerpt = cursor.getString(7);
            }
            _item.isUnread = cursor.getInt(8);
            _item.isRecentRead = cursor.getInt(9);
            _item.isBookmarked = cursor.getInt(10);
            items.add(_item);
        }
        return items;
    }
}
