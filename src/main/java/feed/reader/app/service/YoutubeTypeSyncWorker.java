/*
 * doWork sends the input to one of two syncs. Both use the database from MyApplication and take
 * their endpoints or defaults from Firebase Remote Config. The video sync builds one API URL and
 * fetches a page, then parseVideos makes a second videos call for durations and views. The page is
 * written in one transaction, and the next page token is recorded through PreferenceUtils.
 */
package feed.reader.app.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dao.VideoDao;
import app.dao.YoutubeTypeDao;
import app.helpers.AppUtils;
import app.helpers.DateFormatter;
import app.helpers.HttpClientFactory;
import app.helpers.PreferenceUtils;
import app.model.ChannelInfo;
import app.model.PlaylistItem;
import app.model.VideoItem;
import data.AppDatabase;
import feed.reader.app.MyApplication;
import feed.reader.app.db.FeedJsonParser;
import okhttp3.OkHttpClient;

/**
 * The YouTube syncs. "is_type_video" false: the channel and playlist types are read again from the
 * feeds JSON (remote value default_feeds_json, else the asset) for the chosen language; stored
 * types keep their id. true: one page of videos is fetched from the YouTube Data API (base URL the
 * remote value youtube_api_base_url), with "search_query" the matching videos into youtube_search,
 * else the videos of type "type_id" ("unique_id", "is_channel") into youtube_video. An empty
 * "page_token" is the first page, which replaces what is stored; the next page's token is kept as
 * the type's selection (type 0 for the search).
 */
public class YoutubeTypeSyncWorker extends Worker {
    /**
     * This is the maxResults of every page request.
     */
    public static final int PAGE_SIZE = 20;

    public YoutubeTypeSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        AppDatabase db = ((MyApplication) context).getDatabaseComponent().db;
        Data input = getInputData();
        // Any exception in either sync ends the work as a failure, which WorkManager does not
        // retry.
        try {
            if (input.getBoolean("is_type_video", false)) {
                syncVideos(context, db, input);
            } else {
                syncTypes(context, db.getChannelDao());
            }
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }
    }

    static void syncTypes(Context context, YoutubeTypeDao typeDao) throws Exception {
        String json = FirebaseRemoteConfig.getInstance().getString("default_feeds_json");
        // An empty remote value, which is what Remote Config returns for an unset key, falls back
        // to the bundled asset.
        if (TextUtils.isEmpty(json)) json = AppUtils.readAsset(context, "default_feeds.json");
        JSONArray defaults = new JSONObject(json).getJSONArray("defaults");
        // The first default is used unless an entry has the selected feed id; if several match,
        // the last one wins.
        JSONObject selected = defaults.getJSONObject(0);
        for (int i = 0; i < defaults.length(); i++) {
            if (defaults.getJSONObject(i).getString("id").equals(PreferenceUtils.getSelectedFeedId(context))) {
                selected = defaults.getJSONObject(i);
            }
        }
        List<ChannelInfo> inserts = new ArrayList<>();
        List<ChannelInfo> updates = new ArrayList<>();
        for (ChannelInfo type : FeedJsonParser.parseChannels(selected)) {
            // Types are matched by uniqueId. A match takes the stored typeId, so the update
            // changes the existing row instead of adding a second one.
            ChannelInfo stored = typeDao.getByUniqueId(type.uniqueId);
            if (stored != null) {
                type.typeId = stored.typeId;
                updates.add(type);
            } else {
                inserts.add(type);
            }
        }
        // Updates are written before inserts, and stored types no longer present in the JSON stay
        // as they are.
        typeDao.update(updates);
        typeDao.insert(inserts);
    }

    static void syncVideos(Context context, AppDatabase db, Data input) throws Exception {
        String base = FirebaseRemoteConfig.getInstance().getString("youtube_api_base_url") + "/youtube/v3/";
        String query = input.getString("search_query");
        // unique_id is URL-encoded before it goes into the query, and it is unused on the search
        // path.
        String uniqueId = Uri.encode(input.getString("unique_id"));
        String pageToken = input.getString("page_token");
        boolean firstPage = TextUtils.isEmpty(pageToken);
        // Any non-null search_query, even an empty one, takes the search path and uses type 0.
        int typeId = query != null ? 0 : input.getInt("type_id", 0);
        String url;
        if (query != null) {
            url = base + "search?part=snippet&q=" + Uri.encode(query) + "&type=video";
        } else if (input.getBoolean("is_channel", true)) {
            url = base + "search?part=snippet&channelId=" + uniqueId + "&order=date&type=video";
        } else {
            url = base + "playlistItems?part=snippet&playlistId=" + uniqueId;
        }
        // For a first channel page the URL is base plus
        // search?part=snippet&channelId=ID&order=date&type=video&maxResults=20. A later page adds
        // &pageToken= with the encoded token.
        url += "&maxResults=" + PAGE_SIZE + (firstPage ? "" : "&pageToken=" + Uri.encode(pageToken));

        OkHttpClient client = HttpClientFactory.buildHttpClient(false, 15, 30);
        JSONObject page = get(client, url);
        // A missing items array gives an empty list, and parseVideos then makes no details call.
        List<PlaylistItem> videos = parseVideos(client, base, page.optJSONArray("items"), typeId);

        if (query != null) {
            List<VideoItem> results = new ArrayList<>();
            for (PlaylistItem v : videos) {
                results.add(new VideoItem(v.videoId, v.title, v.channel, v.date, v.dateMillis, v.duration, v.views, v.thumbUrl));
            }
            db.runInTransaction(() -> {
                // The clear and the insert share one transaction, so a first page replaces the old
                // results together or not at all.
                if (firstPage) db.videoSearchDao().deleteAll();
                db.videoSearchDao().insertAll(results);
            });
        } else {
            VideoDao videoDao = db.videoDao();
            List<PlaylistItem> inserts = new ArrayList<>();
            for (PlaylistItem v : videos) {
                // On a first page every video is inserted, because the type's rows are deleted in
                // the same transaction. Later pages skip videos already stored for this type.
                if (firstPage || videoDao.countByTypeAndVideoId(typeId, v.videoId) == 0) inserts.add(v);
            }
            db.runInTransaction(() -> {
                if (firstPage) videoDao.deleteByType(typeId);
                videoDao.insertVideos(inserts);
            });
        }
        // The token is saved only after a successful write. optString gives an empty token when
        // the response has no nextPageToken.
        PreferenceUtils.setTypeSelection(context, typeId, page.optString("nextPageToken", ""));
    }

    /** The page's videos, with their durations and view counts asked for in one more call. */
    static List<PlaylistItem> parseVideos(OkHttpClient client, String base, JSONArray items, int typeId) throws Exception {
        List<PlaylistItem> videos = new ArrayList<>();
        Map<String, PlaylistItem> byId = new HashMap<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject snippet = item.getJSONObject("snippet");
            // a search result names its video in "id", a playlist item in the snippet's resourceId
            JSONObject id = item.optJSONObject("id") != null ? item.getJSONObject("id") : snippet.getJSONObject("resourceId");
            PlaylistItem video = new PlaylistItem();
            video.typeId = typeId;
            video.videoId = id.getString("videoId");
            video.title = snippet.optString("title");
            video.channel = snippet.optString("channelTitle");
            video.date = snippet.optString("publishedAt");
            video.dateMillis = DateFormatter.parse(video.date);
            JSONObject thumbnails = snippet.optJSONObject("thumbnails");
            JSONObject medium = thumbnails == null ? null : thumbnails.optJSONObject("medium");
            // Only the medium thumbnail is read; without one, thumbUrl stays null.
            video.thumbUrl = medium == null ? null : medium.optString("url", null);
            videos.add(video);
            // byId indexes the same objects held in videos, so filling in details through it
            // changes the list that is returned.
            byId.put(video.videoId, video);
        }
        if (byId.isEmpty()) return videos;

        // One request covers the whole page. The ids are comma-joined, and Uri.encode's allow
        // argument leaves the commas unescaped, as in id=abc,def.
        JSONArray details = get(client, base + "videos?part=contentDetails,statistics&id="
                + Uri.encode(TextUtils.join(",", byId.keySet()), ",")).optJSONArray("items");
        for (int i = 0; details != null && i < details.length(); i++) {
            JSONObject detail = details.getJSONObject(i);
            PlaylistItem video = byId.get(detail.optString("id"));
            // Details for ids not on this page are ignored. Videos that get no detail keep a null
            // duration and null views.
            if (video == null) continue;
            JSONObject contentDetails = detail.optJSONObject("contentDetails");
            JSONObject statistics = detail.optJSONObject("statistics");
            // formatDuration returns null for a value outside the PT form, such as one with a day
            // part.
            if (contentDetails != null) video.duration = formatDuration(contentDetails.optString("duration"));
            if (statistics != null) video.views = statistics.optString("viewCount", null);
        }
        return videos;
    }

    /** "PT1H2M3S" -> "1:02:03", "PT4M13S" -> "4:13"; null when it is not such a duration. */
    static String formatDuration(String isoDuration) {
        // All three parts are optional, so PT45S gives 0:45 and a bare PT gives 0:00. Minutes are
        // not folded into hours, so PT75M gives 75:00, and Locale.US keeps the digits ASCII.
        Matcher m = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matcher(isoDuration);
        if (!m.matches()) return null;
        int h = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
        int min = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        int s = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, min, s) : String.format(Locale.US, "%d:%02d", min, s);
    }

    static JSONObject get(OkHttpClient client, String url) throws Exception {
        // A non-2xx status throws from fetch, and a body that is not a JSON object throws from the
        // constructor.
        return new JSONObject(FeedRefreshWorker.fetch(client, url));
    }
}
