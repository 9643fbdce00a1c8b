/*
 * Holds a YouTube tab's paged videos and schedules page fetches as WorkManager unique work.
 * requestVideos and searchVideos only build the worker's input, while enqueue adds the page token
 * and chooses the work name and policy. uniqueId and isChannel are set by LoadVideosRunnable and
 * must be set before requestVideos sends them.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.model.PlaylistItem;
import data.AppDatabase;
import feed.reader.app.MyApplication;
import feed.reader.app.service.YoutubeTypeSyncWorker;

/**
 * State of a YouTube tab (its videos, paged from youtube_video) and of the video search screen.
 * Pages of videos come from the YouTube Data API through YoutubeTypeSyncWorker.
 */
public class YoutubeViewModel extends AndroidViewModel {
    public final AppExecutors executors = AppExecutors.getInstance();
    public final MediatorLiveData<PagedList<PlaylistItem>> videos = new MediatorLiveData<>();
    public String uniqueId;
    public boolean isChannel;

    public YoutubeViewModel(@NonNull Application application) {
        super(application);
    }

    public AppDatabase getDatabase() {
        // The database is reached through the application, which must therefore be a
        // MyApplication.
        return ((MyApplication) getApplication()).getDatabaseComponent().db;
    }

    /**
     * The unique work that fetches a type's pages (type 0 is the search): the first page replaces
     * what is stored, the next ones ("_more") add to it.
     */
    public static String workName(int typeId, boolean more) {
        // For example, type 5's first page runs as youtube_video_work5 and its later pages as
        // youtube_video_work5_more, so a first-page fetch and a next-page fetch of one type can
        // run side by side.
        return "youtube_video_work" + typeId + (more ? "_more" : "");
    }

    /** Fetches a page of the type's videos; an empty token asks for the first page again. */
    public void requestVideos(int typeId, String pageToken) {
        enqueue(typeId, pageToken, new Data.Builder()
                .putBoolean("is_type_video", true)
                .putInt("type_id", typeId)
                .putString("unique_id", uniqueId)
                .putBoolean("is_channel", isChannel));
    }

    /** Fetches a page of the videos matching the query into youtube_search. */
    public void searchVideos(String query, String pageToken) {
        // Search uses type id 0 for its work names and sends no type id, unique id or channel
        // flag.
        enqueue(0, pageToken, new Data.Builder()
                .putBoolean("is_type_video", true)
                .putString("search_query", query));
    }

    private void enqueue(int typeId, String pageToken, Data.Builder input) {
        // An empty token marks a first page, and a null token would throw here.
        boolean more = !pageToken.isEmpty();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(YoutubeTypeSyncWorker.class)
                .setInputData(input.putString("page_token", pageToken).build())
                .build();
        // A new first page replaces a running fetch; a next page already asked for is kept.
        WorkManager.getInstance(getApplication()).enqueueUniqueWork(workName(typeId, more),
                more ? ExistingWorkPolicy.KEEP : ExistingWorkPolicy.REPLACE, request);
    }

    /** A new query is about to be typed: no more pages of the shown results are fetched. */
    public void onSearchFocused() {
        // Only the search's next-page work is cancelled; a first-page search that is already
        // running carries on.
        WorkManager.getInstance(getApplication()).cancelUniqueWork(workName(0, true));
    }
}
