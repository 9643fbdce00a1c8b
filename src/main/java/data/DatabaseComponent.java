/*
 * Builds one Room database file, feed_reader.db, and exposes it as db along with four shortcuts
 * that pass straight through to a DAO. MyApplication creates a single instance at start, so every
 * screen shares one database.
 */
package data;

import android.content.Context;

import androidx.room.Room;

import java.util.List;

import app.model.Category;
import app.model.ChannelInfo;

/**
 * The screens' way to the database: the Room database itself and the few shortcuts they share.
 * Every method blocks, so callers run it off the UI thread.
 */
public class DatabaseComponent {
    public static final String DATABASE_NAME = "feed_reader.db";

    public final AppDatabase db;

    public DatabaseComponent(Context context) {
        // No migrations are given to the builder, so the schema stays at version 1; Room's
        // main-thread check applies to every query made through db.
        db = Room.databaseBuilder(context, AppDatabase.class, DATABASE_NAME).build();
    }

    /**
     * Sets is_unread on the entries with these urls (0 = read).
     */
    public void markEntries(int isUnread, List<String> urls) {
        db.entryDao().setUnread(isUnread, urls);
    }

    /**
     * Same shape as markEntries, but sets is_bookmarked on the entries with the given urls.
     */
    public void setBookmarked(int isBookmarked, List<String> urls) {
        db.entryDao().setBookmarked(isBookmarked, urls);
    }

    public List<Category> getCategories() {
        return db.categoryDao().getAll();
    }

    /**
     * The YouTube channels and playlists, in their order_num order.
     */
    public List<ChannelInfo> getTypes() {
        return db.getChannelDao().getAll();
    }
}
