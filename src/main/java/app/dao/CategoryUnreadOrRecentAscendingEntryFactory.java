/*
 * Gives Room paging a new data source for one category's unread or recent-read entries, oldest
 * first, over the one shared statement on each create().
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.model.Entry;

/**
 * Builds the paged source of one EntryDao factory method; every source runs the same statement.
 */
public class CategoryUnreadOrRecentAscendingEntryFactory extends StatementSourceFactory<Entry> {
    public CategoryUnreadOrRecentAscendingEntryFactory(RoomDatabase db, RoomSQLiteQuery statement) {
        super(db, statement);
    }

    @Override
    public DataSource<Integer, Entry> create() {
        // Watches entries and feed because both the flags and the category filter can change the
        // result; a write to either invalidates the source.
        return new CategoryUnreadOrRecentAscendingEntryPagingSource(this, db, statement, false, true, "entries", "feed");
    }
}
