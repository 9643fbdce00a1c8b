/*
 * Both fields are final and set once in the constructor, so every source a subclass's create
 * builds shares one database and one already-bound query object.
 */
package app.dao;

import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

/**
 * What every DAO's paged-source factory holds: the database and the statement that each source it
 * builds runs. The subclasses only say which paging source that is.
 */
public abstract class StatementSourceFactory<T> extends DataSource.Factory<Integer, T> {
    protected final RoomDatabase db;
    protected final RoomSQLiteQuery statement;

    protected StatementSourceFactory(RoomDatabase db, RoomSQLiteQuery statement) {
        this.db = db;
        this.statement = statement;
    }
}
