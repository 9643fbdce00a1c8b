/*
 * Fetches every stored feed once per run and adds its new entries to the entry table. doWork
 * drives the run: feedUrl picks the endpoint, fetch downloads it, parse chooses a reader from the
 * feed's flags, and parseXml covers RSS and Atom. Every reader builds its Entry through entry(),
 * which fills the excerpt and thumbnail gaps. FeedSearchWorker and YoutubeTypeSyncWorker reuse
 * feedUrl, fetch and parse, so a change to them changes searches and video syncs too.
 */
package feed.reader.app.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import app.dao.EntryDao;
import app.helpers.DateFormatter;
import app.helpers.HttpClientFactory;
import app.model.Entry;
import app.model.Feed;
import data.DatabaseComponent;
import feed.reader.app.MyApplication;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches every feed and stores its new entries (unread). Each feed is read as its flags say:
 * Google-blog JSON, WordPress JSON, JSON Feed, or else RSS/Atom. An entry the feed already has
 * (same url, or same title and date) is skipped. Entries read since the last refresh stop counting
 * as recently read.
 */
public class FeedRefreshWorker extends Worker {
    /** Unique work name of a refresh; the list that asks for it adds TAG_LIST + its id. */
    public static final String WORK_NAME = "feed_refresh_work";
    public static final String TAG_LIST = "feed_refresh_list_";

    public FeedRefreshWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The database comes from the application object, so the application class must be
        // MyApplication or this cast throws.
        DatabaseComponent database = ((MyApplication) getApplicationContext()).getDatabaseComponent();
        EntryDao dao = database.db.entryDao();
        OkHttpClient client = HttpClientFactory.buildHttpClient(true, 30, 30);
        // This runs once per run, before any feed is read, so the recently read marks are cleared
        // even when every feed later fails.
        dao.clearRecentRead();
        for (Feed feed : database.db.getFeedDao().getAll()) {
            // Each feed has its own try. A network, HTTP or parse error is logged, nothing from
            // that feed is stored, and the loop moves on; the run still reports success.
            try {
                List<Entry> fresh = new ArrayList<>();
                // The endpoint comes from feedUrl, the body from fetch, and the reader from parse,
                // all chosen by the same flags.
                for (Entry entry : parse(feed, fetch(client, feedUrl(feed)))) {
                    // Parsed entries carry no feed id. It and the unread flag are set before the
                    // duplicate check, so new rows belong to this feed.
                    entry.feedId = feed.id;
                    entry.isUnread = 1;
                    // Both counts are limited to this feed. An entry is kept only when no stored
                    // entry shares its url and none shares both its title and dateMillis. For
                    // example, a post moved to a new url with the same title and date is still
                    // skipped.
                    if (dao.countByFeedUrl(feed.id, entry.url) == 0
                            && dao.countByFeedTitleDate(feed.id, entry.title, entry.dateMillis) == 0) {
                        fresh.add(entry);
                    }
                }
                // There is one batch insert per feed, made after all its entries are checked; the
                // list may be empty.
                dao.insertAll(fresh);
            } catch (Exception e) {
                Log.w("FeedRefreshWorker", "feed " + feed.title + " not refreshed", e);
            }
        }
        return Result.success();
    }

    /**
     * The Google-blog flag is tested first. For blog id 123 the result is the remote value
     * blogger_api_base_url followed by /blogger/v3/blogs/123/posts. WordPress sites use siteUrl
     * plus /wp-json/wp/v2/posts, and every other feed, JSON Feed included, uses feedUrl as it is.
     */
    public static String feedUrl(Feed feed) {
        if (feed.isGoogleJson == 1) {
            return FirebaseRemoteConfig.getInstance().getString("blogger_api_base_url")
                    + "/blogger/v3/blogs/" + feed.googleBlogId + "/posts";
        }
        return feed.isWordpressJson == 1 ? feed.siteUrl + "/wp-json/wp/v2/posts" : feed.feedUrl;
    }

    /**
     * This is a blocking GET on the calling thread that returns the whole body as one string. A
     * status outside 2xx becomes an IOException naming the code and URL, and the
     * try-with-resources closes the response on both paths.
     */
    public static String fetch(OkHttpClient client, String url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
            return response.body().string();
        }
    }

    /** The entries of one fetched document, read as the feed's flags say. */
    public static List<Entry> parse(Feed feed, String body) throws Exception {
        List<Entry> entries = new ArrayList<>();
        // The flags are tested in this order, so a feed with several flags set is read by the
        // first match. Only a feed with none set falls through to XML.
        if (feed.isGoogleJson == 1) {
            // A missing items array gives no entries. The author comes from author.displayName and
            // the image from the first element of images. The excerpt is passed as null, so the
            // content also serves as the excerpt.
            JSONArray items = new JSONObject(body).optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONArray images = item.optJSONArray("images");
                JSONObject author = item.optJSONObject("author");
                entries.add(entry(optString(item, "title", ""), optString(item, "url", ""), optString(item, "published", ""),
                        author == null ? null : optString(author, "displayName", ""), optString(item, "content", ""), null,
                        images == null || images.length() == 0 ? null : optString(images.getJSONObject(0), "url", "")));
            }
        } else if (feed.isWordpressJson == 1) {
            // The WordPress body is a bare JSON array. Title, content and excerpt each sit under a
            // rendered key, and the image is jetpack_featured_media_url when present.
            JSONArray items = new JSONArray(body);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                entries.add(entry(rendered(item, "title"), optString(item, "link", ""), optString(item, "date", ""), null,
                        rendered(item, "content"), rendered(item, "excerpt"), optString(item, "jetpack_featured_media_url", null)));
            }
        } else if (feed.isJson == 1) {
            // In JSON Feed items, content_html, summary and image may be absent; each then stays
            // null.
            JSONArray items = new JSONObject(body).optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject author = item.optJSONObject("author");
                entries.add(entry(optString(item, "title", ""), optString(item, "url", ""), optString(item, "date_published", ""),
                        author == null ? null : optString(author, "name", ""), optString(item, "content_html", null),
                        optString(item, "summary", null), optString(item, "image", null)));
            }
        } else {
            parseXml(body, entries);
        }
        return entries;
    }

    /** RSS 2.0 items or Atom entries. */
    public static void parseXml(String body, List<Entry> entries) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(body));
        // These fields collect one item's values between its start and end tags. Tags outside an
        // item, such as the channel's own title, set nothing because inItem is false.
        String title = null, url = null, date = null, author = null, content = null, excerpt = null, image = null;
        boolean inItem = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // the parser reads namespaces: content:encoded, dc:creator ... come back as prefix + local name
            String name = parser.getPrefix() == null ? parser.getName() : parser.getPrefix() + ":" + parser.getName();
            if (event == XmlPullParser.START_TAG && ("item".equals(name) || "entry".equals(name))) {
                inItem = true;
                // The fields are reset at every item start, so a tag missing from this item does
                // not inherit the previous item's value.
                title = url = date = author = content = excerpt = image = null;
            } else if (event == XmlPullParser.END_TAG && ("item".equals(name) || "entry".equals(name))) {
                inItem = false;
                entries.add(entry(title, url, date, author, content, excerpt, image));
            } else if (event == XmlPullParser.START_TAG && inItem) {
                String href = parser.getAttributeValue(null, "href");
                String rel = parser.getAttributeValue(null, "rel");
                // An Atom link carries href, and only a rel that is absent or alternate sets url,
                // so self or related links are passed over. An RSS link holds its URL as text.
                if ("link".equals(name) && href != null) {
                    if (rel == null || "alternate".equals(rel)) url = href;
                } else if ("link".equals(name)) {
                    // nextText reads the element's text and leaves the parser on its end tag, so
                    // the loop's next() continues after that element.
                    url = parser.nextText().trim();
                } else if ("enclosure".equals(name) || "media:content".equals(name) || "media:thumbnail".equals(name)) {
                    // The first enclosure or media url in an item wins; later ones are ignored.
                    if (image == null) image = parser.getAttributeValue(null, "url");
                } else if ("title".equals(name)) {
                    title = parser.nextText().trim();
                } else if ("pubDate".equals(name) || "published".equals(name) || "updated".equals(name) || "dc:date".equals(name)) {
                    // The first date tag met wins. In an Atom entry that lists updated before
                    // published, updated is used.
                    if (date == null) date = parser.nextText().trim();
                } else if ("description".equals(name) || "summary".equals(name)) {
                    // Excerpt and content keep their whitespace, unlike the trimmed fields, and
                    // the last matching tag in an item wins.
                    excerpt = parser.nextText();
                } else if ("content:encoded".equals(name) || "content".equals(name)) {
                    content = parser.nextText();
                } else if ("dc:creator".equals(name) || "name".equals(name)) {
                    // Only element names are compared, so Atom's author name element is matched by
                    // name.
                    author = parser.nextText().trim();
                }
            }
        }
    }

    /**
     * WordPress nests text as key then rendered. A missing key, or one that is not an object,
     * gives null.
     */
    private static String rendered(JSONObject item, String key) {
        JSONObject value = item.optJSONObject(key);
        return value == null ? null : optString(value, "rendered", null);
    }

    /** A string field; a JSON null counts as absent (JSONObject.optString gives it as "null"). */
    private static String optString(JSONObject object, String key, String absent) {
        // isNull is true for a missing key as well as for JSON null. For example, "title": null
        // and no title at all both give the absent value instead of the text "null".
        return object.isNull(key) ? absent : object.optString(key, absent);
    }

    /** An entry; without an excerpt the content serves, without an image the first one in the text. */
    private static Entry entry(String title, String url, String date, String author, String content,
                               String excerpt, String image) {
        Entry entry = new Entry();
        entry.title = title;
        entry.url = url;
        entry.date = date;
        // dateMillis comes from the raw date text and feeds doWork's title-and-date duplicate
        // check.
        entry.dateMillis = DateFormatter.parse(date);
        entry.author = author;
        entry.content = content;
        // A null or empty excerpt falls back to the content, which may itself be null.
        entry.excerpt = TextUtils.isEmpty(excerpt) ? content : excerpt;
        // For example, with no image and content holding an img with src a.jpg, Jsoup finds the
        // first img that has a src and thumbUrl becomes a.jpg. Content with no such img leaves the
        // image as it came in.
        if (TextUtils.isEmpty(image) && !TextUtils.isEmpty(entry.content)) {
            Element img = Jsoup.parse(entry.content).selectFirst("img[src]");
            if (img != null) image = img.attr("src");
        }
        entry.thumbUrl = image;
        return entry;
    }
}
