/*
 * Callers reach these accessors through DatabaseComponent.db. Each accessor returns the same DAO
 * instance on every call, because AppDatabase_Impl builds each DAO once and caches it.
 */
package data;

import androidx.room.RoomDatabase;

import app.dao.CategoryDao;
import app.dao.EntryDao;
import app.dao.EntrySearchDao;
import app.dao.FeedDao;
import app.dao.VideoDao;
import app.dao.VideoSearchDao;
import app.dao.YoutubeTypeDao;

/**
 * The app's Room database. Room's builder loads the hand-written AppDatabase_Impl beside it by name.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract EntryDao entryDao();

    public abstract CategoryDao categoryDao();

    public abstract FeedDao getFeedDao();

    public abstract YoutubeTypeDao getChannelDao();

    public abstract EntrySearchDao entrySearchDao();

    public abstract VideoDao videoDao();

    public abstract VideoSearchDao videoSearchDao();
}
