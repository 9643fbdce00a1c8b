package feed.reader.app.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.dao.EntrySearchDao;
import app.helpers.DateFormatter;
import app.helpers.HttpClientFactory;
import app.model.Feed;
import data.AppDatabase;
import feed.reader.app.MyApplication;
import model.EntryItem;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Searches every feed's site for the "search_query" input, each as its flags say (RSS site search,
 * JSON feed, Google-blog JSON or WordPress JSON), and stores the new results in entry_search,
 * where the search screen pages them from.
 */
public class FeedSearchWorker extends Worker {

    public FeedSearchWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String query = getInputData().getString("search_query");
        if (TextUtils.isEmpty(query)) {
            return Result.failure();
        }
        AppDatabase db = ((MyApplication) getApplicationContext()).getDatabaseComponent().db;
        EntrySearchDao dao = db.entrySearchDao();
        OkHttpClient client = HttpClientFactory.buildHttpClient(true, 15, 30);
        for (Feed feed : db.getFeedDao().getAll()) {
            try {
                List<EntryItem> found = new ArrayList<>();
                for (EntryItem item : search(client, feed, query)) {
                    if (!TextUtils.isEmpty(item.url) && dao.countByFeedAndUrl(feed.id, item.url) == 0) {
                        found.add(item);
                    }
                }
                dao.insert(found);
            } catch (Exception e) {
                // One site failing leaves the others' results
                e.printStackTrace();
            }
        }
        return Result.success();
    }

    public static List<EntryItem> search(OkHttpClient client, Feed feed, String query) throws Exception {
        String q = URLEncoder.encode(query, "UTF-8");
        List<EntryItem> items = new ArrayList<>();
        if (feed.isGoogleJson == 1) {
            String base = FirebaseRemoteConfig.getInstance().getString("blogger_api_base_url");
            JSONArray array = new JSONObject(get(client, base + "/blogger/v3/blogs/" + feed.googleBlogId + "/posts/search?q=" + q)).optJSONArray("items");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                JSONArray images = o.optJSONArray("images");
                items.add(item(feed, o.optString("title"), o.optString("url"), o.optString("published"),
                        o.optJSONObject("author") == null ? null : o.optJSONObject("author").optString("displayName"),
                        o.optString("content"), null, images != null && images.length() > 0 ? images.getJSONObject(0).optString("url") : null));
            }
        } else if (feed.isWordpressJson == 1) {
            JSONArray array = new JSONArray(get(client, feed.siteUrl + "/wp-json/wp/v2/posts?search=" + q));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                items.add(item(feed, rendered(o, "title"), o.optString("link"), o.optString("date"), null,
                        rendered(o, "content"), rendered(o, "excerpt"), o.optString("jetpack_featured_media_url", null)));
            }
        } else if (feed.isJson == 1) {
            JSONArray array = new JSONObject(get(client, feed.feedUrl + "?q=" + q)).optJSONArray("items");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                items.add(item(feed, o.optString("title"), o.optString("url"), o.optString("date_published"),
                        o.optJSONObject("author") == null ? null : o.optJSONObject("author").optString("name"),
                        o.optString("content_html"), o.optString("summary", null), o.optString("image", null)));
            }
        } else {
            parseXml(feed, get(client, feed.siteUrl + "/?s=" + q + "&feed=rss2"), items);
        }
        return items;
    }

    /** The items of an RSS 2.0 document, or the entries of an Atom one. */
    public static void parseXml(Feed feed, String xml, List<EntryItem> items) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        String title = null, link = null, date = null, author = null, content = null, summary = null, image = null;
        boolean inItem = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            // content:encoded, dc:creator, media:thumbnail ... are read by their local names
            name = name == null ? "" : name.substring(name.indexOf(':') + 1);
            if (event == XmlPullParser.START_TAG) {
                if ("item".equals(name) || "entry".equals(name)) {
                    inItem = true;
                    title = link = date = author = content = summary = image = null;
                } else if (inItem) {
                    String url = parser.getAttributeValue(null, "url");
                    String href = parser.getAttributeValue(null, "href");
                    if ("link".equals(name) && href != null) {
                        String rel = parser.getAttributeValue(null, "rel");
                        if (rel == null || "alternate".equals(rel)) link = href;
                    } else if (url != null && ("enclosure".equals(name) || "thumbnail".equals(name) || "content".equals(name))) {
                        image = url;
                    } else if ("title".equals(name)) {
                        title = parser.nextText();
                    } else if ("link".equals(name)) {
                        link = parser.nextText().trim();
                    } else if ("pubDate".equals(name) || "published".equals(name) || ("updated".equals(name) && date == null)) {
                        date = parser.nextText().trim();
                    } else if ("creator".equals(name) || "name".equals(name)) {
                        author = parser.nextText().trim();
                    } else if ("encoded".equals(name) || "content".equals(name)) {
                        content = parser.nextText();
                    } else if ("description".equals(name) || "summary".equals(name)) {
                        summary = parser.nextText();
                    }
                }
            } else if (event == XmlPullParser.END_TAG && ("item".equals(name) || "entry".equals(name))) {
                inItem = false;
                items.add(item(feed, title, link, date, author, content != null ? content : summary, summary, image));
            }
        }
    }

    public static EntryItem item(Feed feed, String title, String url, String date, String author, String content, String summary, String image) {
        EntryItem item = new EntryItem();
        item.feedId = feed.id;
        item.title = title;
        item.url = url;
        item.date = date;
        item.dateMillis = DateFormatter.parse(date);
        item.author = author;
        item.content = content;
        Document document = Jsoup.parse(content == null ? "" : content);
        String text = summary != null ? Jsoup.parse(summary).text() : document.text();
        item.excerpt = text.length() > 300 ? text.substring(0, 300) : text;
        Element img = document.selectFirst("img[src]");
        item.thumbUrl = !TextUtils.isEmpty(image) ? image : img != null ? img.attr("src") : null;
        item.isUnread = 1;
        return item;
    }

    public static String rendered(JSONObject o, String key) {
        JSONObject value = o.optJSONObject(key);
        return value == null ? null : value.optString("rendered");
    }

    public static String get(OkHttpClient client, String url) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new java.io.IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().string();
        }
    }
}
