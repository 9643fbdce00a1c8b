/*
 * Keeps two most-recent-first lists, opened or shared items and search queries, each stored as a
 * JSON array string in a private SharedPreferences file. Every update reads the whole array, puts
 * the new value first, copies the old values except its duplicate up to MAX_SIZE, and writes the
 * result back. The methods are synchronized on the class, so one update's read and write cannot
 * interleave with another's.
 */
package history;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's history: items opened or shared (entries, videos) and submitted search queries, newest
 * first, kept in the private preferences file "search_history". The queries come back as the
 * search view's suggestions through {@link #getQueries}.
 */
public final class SearchHistory {

    /**
     * This is the cap on each list; entries past it are dropped on the next add.
     */
    public static final int MAX_SIZE = 50;
    static final String FILE = "search_history";
    static final String KEY_ITEMS = "items";
    static final String KEY_QUERIES = "queries";

    private SearchHistory() {
    }

    /** Records a shared or opened entry. */
    public static void add(Context context, String title, String link) {
        add(context, title, link, "entry");
    }

    /** Records an opened or shared item of the given type ("entry", "video"). */
    public static synchronized void add(Context context, String title, String url, String type) {
        try {
            JSONObject item = new JSONObject().put("title", title).put("url", url).put("type", type)
                    .put("time", System.currentTimeMillis());
            // Items count as duplicates by url alone, so reopening an item moves it to the top
            // with its new title and time.
            JSONArray items = read(context, KEY_ITEMS);
            JSONArray updated = new JSONArray().put(item);
            // With 50 items stored and a new url, the copy stops after 49 old items and drops the
            // oldest.
            for (int i = 0; i < items.length() && updated.length() < MAX_SIZE; i++) {
                JSONObject old = items.getJSONObject(i);
                if (!old.optString("url").equals(url)) updated.put(old);
            }
            write(context, KEY_ITEMS, updated);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Remembers a submitted query; a repeated query moves to the top. */
    public static synchronized void saveQuery(Context context, String query) {
        // Blank queries are ignored; all others are stored trimmed.
        if (query == null || query.trim().isEmpty()) return;
        String text = query.trim();
        JSONArray queries = read(context, KEY_QUERIES);
        JSONArray updated = new JSONArray().put(text);
        for (int i = 0; i < queries.length() && updated.length() < MAX_SIZE; i++) {
            String old = queries.optString(i);
            // Duplicates are matched ignoring case, so typing "News" after "news" keeps only
            // "News", at the top.
            if (!old.equalsIgnoreCase(text)) updated.put(old);
        }
        write(context, KEY_QUERIES, updated);
    }

    /** The saved queries containing filter (all when it is empty), newest first, as _id, title rows. */
    public static synchronized Cursor getQueries(Context context, String filter) {
        MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, "title"});
        // Matching is a case-insensitive substring test, and an empty needle matches every query.
        // The _id column is the query's position in the stored list, so 0 is the newest.
        String needle = filter == null ? "" : filter.trim().toLowerCase();
        JSONArray queries = read(context, KEY_QUERIES);
        for (int i = 0; i < queries.length(); i++) {
            String query = queries.optString(i);
            if (query.toLowerCase().contains(needle)) cursor.addRow(new Object[]{i, query});
        }
        return cursor;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static JSONArray read(Context context, String key) {
        try {
            // A missing key reads as an empty array, and unparsable stored text is also treated as
            // empty until the next write replaces it.
            return new JSONArray(prefs(context).getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static void write(Context context, String key, JSONArray values) {
        // apply writes to disk asynchronously, but the in-memory preferences see the change at
        // once, so a following read gets it.
        prefs(context).edit().putString(key, values.toString()).apply();
    }
}
