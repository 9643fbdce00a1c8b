/*
 * Gives Room paging a new bookmarked full-text search data source over the one shared statement
 * whenever create() is called.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.model.Entry;

/**
 * Builds the paged source of one EntryDao factory method; every source runs the same statement.
 */
public class BookmarkedSearchEntryFactory extends StatementSourceFactory<Entry> {
    public BookmarkedSearchEntryFactory(RoomDatabase db, RoomSQLiteQuery statement) {
        super(db, statement);
    }

    @Override
    public DataSource<Integer, Entry> create() {
        // Both entries and entries_fts are watched because the query joins them; a write to either
        // invalidates the current source.
        return new BookmarkedSearchEntryPagingSource(this, db, statement, false, true, "entries", "entries_fts");
    }
}
