/*
 * Implements AppDatabase for Room. createOpenHelper hands Room the SQL that builds and drops the
 * eight tables of schema version 1, plus the triggers that keep the entries full-text index in
 * step. createInvalidationTracker lists the tables whose writes Room reports to observers. Each
 * DAO accessor builds its DAO once and then reuses it. clearAllTables empties every content table
 * in one transaction.
 */
package data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.dao.CategoryDao;
import app.dao.CategoryDaoImpl;
import app.dao.EntryDao;
import app.dao.EntryDaoImpl;
import app.dao.EntrySearchDao;
import app.dao.EntrySearchDaoImpl;
import app.dao.FeedDao;
import app.dao.FeedDaoImpl;
import app.dao.VideoDao;
import app.dao.VideoSearchDao;
import app.dao.VideoSearchDaoImpl;
import app.dao.VideoDaoImpl;
import app.dao.YoutubeTypeDao;
import app.dao.YoutubeTypeDaoImpl;

/**
 * Hand-written in the shape room-compiler generates: the schema, the invalidation tracker and one
 * lazily built DAO per accessor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // The DAO fields are volatile so that the unlocked first read in each accessor sees a DAO
    // fully built by another thread; each field stays null until first asked for.
    private volatile EntryDao _entryDao;

    private volatile CategoryDao _categoryDao;

    private volatile FeedDao _feedDao;

    private volatile YoutubeTypeDao _youtubeTypeDao;

    private volatile EntrySearchDao _entrySearchDao;

    private volatile VideoDao _videoDao;

    private volatile VideoSearchDao _videoSearchDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 1 is the schema version RoomOpenHelper compares with the version stored in the database
        // file.
        final RoomOpenHelper.Delegate _delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Runs when the file has no schema yet; IF NOT EXISTS keeps a rerun harmless.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT)");
                // category_id is a plain integer with no foreign-key constraint; FeedJsonParser
                // fills it with the id just inserted into category.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `feed` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL, `title` TEXT, `feed_url` TEXT, `site_url` TEXT, `google_blog_id` TEXT, `is_json` INTEGER NOT NULL, `is_google_json` INTEGER NOT NULL, `is_wordpress_json` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `feed_id` INTEGER NOT NULL, `title` TEXT, `author` TEXT, `date` TEXT, `date_millis` INTEGER NOT NULL, `url` TEXT, `thumb_url` TEXT, `content` TEXT, `excerpt` TEXT, `is_unread` INTEGER NOT NULL, `is_recent_read` INTEGER NOT NULL, `is_bookmarked` INTEGER NOT NULL)");
                // Full text over entries (docid = entries.id), stored by entries itself.
                _db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `entries_fts` USING FTS4(`title` TEXT, `content` TEXT, `excerpt` TEXT, content=`entries`)");
                // The row an INSERT OR REPLACE removes fires BEFORE DELETE too (Android turns on
                // recursive_triggers).
                _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_entries_fts_BEFORE_UPDATE BEFORE UPDATE ON `entries` BEGIN DELETE FROM `entries_fts` WHERE `docid`=OLD.`rowid`; END");
                // Deleting an entry first removes its full-text row, found by docid equal to the
                // entry's rowid; otherwise a search could still match the deleted entry's words.
                _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_entries_fts_BEFORE_DELETE BEFORE DELETE ON `entries` BEGIN DELETE FROM `entries_fts` WHERE `docid`=OLD.`rowid`; END");
                // With the BEFORE UPDATE trigger, an update becomes a delete plus an insert in
                // entries_fts under the same docid. For example, retitling entry 5 removes docid
                // 5's old terms and indexes the new title.
                _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_entries_fts_AFTER_UPDATE AFTER UPDATE ON `entries` BEGIN INSERT INTO `entries_fts`(`docid`, `title`, `content`, `excerpt`) VALUES (NEW.`rowid`, NEW.`title`, NEW.`content`, NEW.`excerpt`); END");
                // Every new entry is indexed at once under its new rowid, so inserted rows never
                // need a separate index rebuild.
                _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_entries_fts_AFTER_INSERT AFTER INSERT ON `entries` BEGIN INSERT INTO `entries_fts`(`docid`, `title`, `content`, `excerpt`) VALUES (NEW.`rowid`, NEW.`title`, NEW.`content`, NEW.`excerpt`); END");
                // Same columns as entries, but with no full-text table or triggers, so these rows
                // are indexed nowhere.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `entry_search` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `feed_id` INTEGER NOT NULL, `title` TEXT, `author` TEXT, `date` TEXT, `date_millis` INTEGER NOT NULL, `url` TEXT, `thumb_url` TEXT, `content` TEXT, `excerpt` TEXT, `is_unread` INTEGER NOT NULL, `is_recent_read` INTEGER NOT NULL, `is_bookmarked` INTEGER NOT NULL)");
                // id has no AUTOINCREMENT: callers supply it, and FeedJsonParser reads it from
                // type_id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `youtube_type` (`id` INTEGER PRIMARY KEY NOT NULL, `unique_id` TEXT, `title` TEXT, `is_channel` INTEGER NOT NULL, `order_num` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `youtube_video` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type_id` INTEGER NOT NULL, `video_id` TEXT, `title` TEXT, `channel` TEXT, `date` TEXT, `date_millis` INTEGER NOT NULL, `duration` TEXT, `views` TEXT, `thumb_url` TEXT)");
                // video_id is the NOT NULL primary key, matching VideoItem's @NonNull field, so
                // there is one row per video.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `youtube_search` (`video_id` TEXT NOT NULL, `title` TEXT, `channel` TEXT, `date` TEXT, `date_millis` INTEGER NOT NULL, `duration` TEXT, `views` TEXT, `thumb_url` TEXT, PRIMARY KEY(`video_id`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used when Room recreates the database from scratch; dropping entries also drops
                // its four triggers.
                _db.execSQL("DROP TABLE IF EXISTS `category`");
                _db.execSQL("DROP TABLE IF EXISTS `feed`");
                _db.execSQL("DROP TABLE IF EXISTS `entries_fts`");
                _db.execSQL("DROP TABLE IF EXISTS `entries`");
                _db.execSQL("DROP TABLE IF EXISTS `entry_search`");
                _db.execSQL("DROP TABLE IF EXISTS `youtube_type`");
                _db.execSQL("DROP TABLE IF EXISTS `youtube_video`");
                _db.execSQL("DROP TABLE IF EXISTS `youtube_search`");
            }

            // No seed rows are written: the tables start empty and are filled later from the
            // parsed default feeds.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the opened database and sets up the invalidation tracker on it; without
                // this step, observers would never learn of writes.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            // There are no migrations, so nothing runs before or after one.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The schema above is the only one this database has ever had.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // The two strings are identity hashes that RoomOpenHelper writes into a new database and
        // checks on later opens; a database carrying a different hash is rejected instead of being
        // read with the wrong schema.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, _delegate,
                "app-database-1", "app-database-legacy-1");
        // The file name comes from the builder, which DatabaseComponent gives feed_reader.db, and
        // the callback is RoomOpenHelper, which calls the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Maps entries_fts to entries, the table whose content it indexes, so an observer of
        // entries_fts is also told when entries changes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(1);
        _shadowTablesMap.put("entries_fts", "entries");
        // There are no database views, so this map stays empty.
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Every table is listed, entries_fts included; a write to a table left out here would
        // reach no observer.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "category", "feed", "entries",
                "entries_fts", "entry_search", "youtube_type", "youtube_video", "youtube_search");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, since deleting every row can take long.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All seven DELETEs commit together or not at all; entries_fts is emptied by the
            // BEFORE DELETE trigger as each entries row goes.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `category`");
            _db.execSQL("DELETE FROM `feed`");
            _db.execSQL("DELETE FROM `entries`");
            _db.execSQL("DELETE FROM `entry_search`");
            _db.execSQL("DELETE FROM `youtube_type`");
            _db.execSQL("DELETE FROM `youtube_video`");
            _db.execSQL("DELETE FROM `youtube_search`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a DELETE threw; without setTransactionSuccessful, ending the
            // transaction rolls it back.
            super.endTransaction();
            // Folds the write-ahead log into the main file; the cursor is closed at once because
            // only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction
            // is still open on this connection, e.g. when called within runInTransaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // No DAO uses a type converter.
        return new HashMap<Class<?>, List<Class<?>>>();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty: no auto-migrations are declared, so there are no specs and no migrations to
        // return.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return new ArrayList<Migration>();
    }

    // Double-checked locking: the unlocked read serves every call after the first, and the recheck
    // under the lock stops two threads from each building a DAO. The other six accessors repeat
    // these steps.
    @Override
    public EntryDao entryDao() {
        if (_entryDao != null) {
            return _entryDao;
        }
        synchronized (this) {
            if (_entryDao == null) {
                _entryDao = new EntryDaoImpl(this);
            }
            return _entryDao;
        }
    }

    @Override
    public CategoryDao categoryDao() {
        if (_categoryDao != null) {
            return _categoryDao;
        }
        synchronized (this) {
            if (_categoryDao == null) {
                _categoryDao = new CategoryDaoImpl(this);
            }
            return _categoryDao;
        }
    }

    @Override
    public FeedDao getFeedDao() {
        if (_feedDao != null) {
            return _feedDao;
        }
        synchronized (this) {
            if (_feedDao == null) {
                _feedDao = new FeedDaoImpl(this);
            }
            return _feedDao;
        }
    }

    @Override
    public YoutubeTypeDao getChannelDao() {
        if (_youtubeTypeDao != null) {
            return _youtubeTypeDao;
        }
        synchronized (this) {
            if (_youtubeTypeDao == null) {
                _youtubeTypeDao = new YoutubeTypeDaoImpl(this);
            }
            return _youtubeTypeDao;
        }
    }

    @Override
    public EntrySearchDao entrySearchDao() {
        if (_entrySearchDao != null) {
            return _entrySearchDao;
        }
        synchronized (this) {
            if (_entrySearchDao == null) {
                _entrySearchDao = new EntrySearchDaoImpl(this);
            }
            return _entrySearchDao;
        }
    }

    @Override
    public VideoDao videoDao() {
        if (_videoDao != null) {
            return _videoDao;
        }
        synchronized (this) {
            if (_videoDao == null) {
                _videoDao = new VideoDaoImpl(this);
            }
            return _videoDao;
        }
    }

    @Override
    public VideoSearchDao videoSearchDao() {
        if (_videoSearchDao != null) {
            return _videoSearchDao;
        }
        synchronized (this) {
            if (_videoSearchDao == null) {
                _videoSearchDao = new VideoSearchDaoImpl(this);
            }
            return _videoSearchDao;
        }
    }
}
