/*
 * Gives Room paging a new oldest-first category data source over the one shared statement whenever
 * create() is called.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.model.Entry;

/**
 * Builds the paged source of one EntryDao factory method; every source runs the same statement.
 */
public class CategoryAscendingEntryFactory extends StatementSourceFactory<Entry> {
    public CategoryAscendingEntryFactory(RoomDatabase db, RoomSQLiteQuery statement) {
        super(db, statement);
    }

    @Override
    public DataSource<Integer, Entry> create() {
        // Watches feed as well as entries because the query filters through feed.category_id;
        // moving a feed between categories also invalidates the list.
        return new CategoryAscendingEntryPagingSource(this, db, statement, false, true, "entries", "feed");
    }
}
