/*
 * Supplies the paging library with a new PostPagingSource on each create call, all built from the
 * one database and statement handed to the constructor, so a rebuilt source after invalidation
 * reruns the same query.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import model.EntryItem;

/**
 * Builds the paged source of the entry_search results (EntrySearchDao.getEntriesFactory).
 */
public class FeedSourceFactory extends StatementSourceFactory<EntryItem> {
    public FeedSourceFactory(RoomDatabase db, RoomSQLiteQuery statement) {
        super(db, statement);
    }

    @Override
    public DataSource<Integer, EntryItem> create() {
        return new PostPagingSource(this, db, statement, false, true, "entry_search");
    }
}
