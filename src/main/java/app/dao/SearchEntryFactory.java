/*
 * Hands Room's limit/offset paging a new SearchEntryPagingSource on every create call, built from
 * the database and bound statement held by StatementSourceFactory.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.model.Entry;

/**
 * Builds the paged source of one EntryDao factory method; every source runs the same statement.
 */
public class SearchEntryFactory extends StatementSourceFactory<Entry> {
    public SearchEntryFactory(RoomDatabase db, RoomSQLiteQuery statement) {
        super(db, statement);
    }

    @Override
    public DataSource<Integer, Entry> create() {
        // Listing entries and entries_fts lets a change to either table invalidate the source.
        return new SearchEntryPagingSource(this, db, statement, false, true, "entries", "entries_fts");
    }
}
