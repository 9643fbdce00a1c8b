package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.model.Entry;

/**
 * Builds the paged source of one EntryDao factory method; every source runs the same statement.
 */
public class EntryFactoryN extends DataSource.Factory<Integer, Entry> {
    private final RoomDatabase db;
    private final RoomSQLiteQuery statement;

    public EntryFactoryN(RoomDatabase db, RoomSQLiteQuery statement) {
        this.db = db;
        this.statement = statement;
    }

    @Override
    public DataSource<Integer, Entry> create() {
        return new EntryPagingSourceN(this, db, statement, false, true, "entries", "feed");
    }
}
