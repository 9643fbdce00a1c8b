/*
 * Turns one element of default_feeds.json's defaults into model objects. parseFeeds writes each
 * category to the database at once, because its feeds need the id SQLite assigns, but it returns
 * the feeds unsaved for the caller to insert. parseChannels touches no database and takes each
 * channel's id straight from the JSON. The category inserts block, so parseFeeds must run off the
 * main thread.
 */
package feed.reader.app.db;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.model.Category;
import app.model.ChannelInfo;
import app.model.Feed;
import data.AppDatabase;

/**
 * Reads one element of default_feeds.json's "defaults": its categories (stored here, each feed
 * takes its category's new id) with their feeds, and its YouTube channels and playlists.
 */
public final class FeedJsonParser {

    public static List<Feed> parseFeeds(AppDatabase db, JSONObject defaults) throws JSONException {
        List<Feed> feeds = new ArrayList<>();
        JSONArray categories = defaults.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject categoryJson = categories.getJSONObject(i);
            Category category = new Category();
            // A category's title and feeds are required: getString and getJSONArray throw
            // JSONException when a key is absent, which ends the whole parse.
            category.title = categoryJson.getString("title");
            // insert returns the new rowid as a long, and the cast keeps it as an int. Categories
            // inserted before a later JSONException stay in the table.
            int categoryId = (int) db.categoryDao().insert(category);
            JSONArray feedsJson = categoryJson.getJSONArray("feeds");
            for (int j = 0; j < feedsJson.length(); j++) {
                JSONObject feedJson = feedsJson.getJSONObject(j);
                Feed feed = new Feed();
                feed.categoryId = categoryId;
                feed.title = feedJson.getString("title");
                // A missing optional key gives null rather than an empty string, and a missing
                // flag gives 0, so a feed without flags is read as RSS/Atom.
                feed.feedUrl = feedJson.optString("feed_url", null);
                feed.siteUrl = feedJson.optString("site_url", null);
                feed.googleBlogId = feedJson.optString("google_blog_id", null);
                feed.isJson = feedJson.optInt("is_json");
                feed.isGoogleJson = feedJson.optInt("is_google_json");
                feed.isWordpressJson = feedJson.optInt("is_wordpress_json");
                feeds.add(feed);
            }
        }
        return feeds;
    }

    public static List<ChannelInfo> parseChannels(JSONObject defaults) throws JSONException {
        List<ChannelInfo> channels = new ArrayList<>();
        // channels is optional: without it, the loop's null check stops at once and an empty list
        // is returned.
        JSONArray channelsJson = defaults.optJSONArray("channels");
        for (int i = 0; channelsJson != null && i < channelsJson.length(); i++) {
            JSONObject channelJson = channelsJson.getJSONObject(i);
            ChannelInfo channel = new ChannelInfo();
            // Every channel key is required; a missing one throws and loses the whole list, not
            // just that channel.
            channel.typeId = channelJson.getInt("type_id");
            channel.uniqueId = channelJson.getString("unique_id");
            channel.isChannel = channelJson.getInt("is_channel");
            channel.title = channelJson.getString("title");
            // The JSON key order fills orderNum, which sets the tab order.
            channel.orderNum = channelJson.getInt("order");
            channels.add(channel);
        }
        return channels;
    }
}
