/*
 * Runs one site search per stored feed for the query in the work input. It reuses
 * FeedRefreshWorker's endpoint choice, fetch and parse, so a search answer must have the same
 * shape as the feed itself. Each feed's results are checked and inserted separately, and results
 * already stored for that feed and url are skipped.
 */
package feed.reader.app.service;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.dao.EntrySearchDao;
import app.helpers.HttpClientFactory;
import app.model.Entry;
import app.model.Feed;
import data.AppDatabase;
import feed.reader.app.MyApplication;
import model.EntryItem;
import okhttp3.OkHttpClient;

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
        // An absent or empty query fails the work at once, before any database or network use.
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
                    // Results without a url are dropped, since duplicates are found by feed id and
                    // url alone.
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
        // The work reports success even when every site failed.
        return Result.success();
    }

    /** The feed's site searched for the query, read as the feed's flags say (see FeedRefreshWorker). */
    public static List<EntryItem> search(OkHttpClient client, Feed feed, String query) throws Exception {
        // URLEncoder form-encodes the query; for example, war news becomes war+news before it is
        // placed in a query parameter.
        String q = URLEncoder.encode(query, "UTF-8");
        String url;
        if (feed.isGoogleJson == 1) {
            // For Blogger the search goes to the posts endpoint plus /search?q=. WordPress adds a
            // search parameter to its posts endpoint, and JSON Feed appends ?q= to feedUrl.
            url = FeedRefreshWorker.feedUrl(feed) + "/search?q=" + q;
        } else if (feed.isWordpressJson == 1) {
            url = FeedRefreshWorker.feedUrl(feed) + "?search=" + q;
        } else if (feed.isJson == 1) {
            url = feed.feedUrl + "?q=" + q;
        } else {
            // Other feeds ask the site for RSS search results: siteUrl plus /?s=war+news&feed=rss2
            // for the query above, read by the XML parser.
            url = feed.siteUrl + "/?s=" + q + "&feed=rss2";
        }
        List<EntryItem> items = new ArrayList<>();
        // Each parsed entry is copied field by field into an unread EntryItem for this feed.
        for (Entry entry : FeedRefreshWorker.parse(feed, FeedRefreshWorker.fetch(client, url))) {
            EntryItem item = new EntryItem();
            item.feedId = feed.id;
            item.title = entry.title;
            item.author = entry.author;
            item.date = entry.date;
            item.dateMillis = entry.dateMillis;
            item.url = entry.url;
            item.thumbUrl = entry.thumbUrl;
            item.content = entry.content;
            item.excerpt = entry.excerpt;
            item.isUnread = 1;
            items.add(item);
        }
        return items;
    }
}
