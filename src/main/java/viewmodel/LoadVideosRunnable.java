/*
 * Builds a paged view of one video type's stored rows, and acts as the paging boundary callback
 * that asks for more pages over the network. The same instance runs twice, and whether liveData is
 * set tells the two runs apart. The first run records the type on the view model, builds the
 * LiveData and posts itself to the main thread. The second run adds that LiveData as a source of
 * viewModel.videos.
 */
package viewmodel;

import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import app.dao.VideoDao;
import app.model.PlaylistItem;

/**
 * Pages a type's stored videos into the view model: a channel's newest first, a playlist's in its
 * own order. With none stored the first page is fetched; at the end of the list the next one.
 * Runs twice: on the background executor it builds the paged list, then on the main thread it
 * hands it to the view model.
 */
public class LoadVideosRunnable extends PagedList.BoundaryCallback<PlaylistItem> implements Runnable {
    public final YoutubeViewModel viewModel;
    public final boolean isChannel;
    public final int typeId;
    public final String uniqueId;
    public LiveData<PagedList<PlaylistItem>> liveData;

    public LoadVideosRunnable(YoutubeViewModel viewModel, boolean isChannel, int typeId, String uniqueId) {
        this.viewModel = viewModel;
        this.isChannel = isChannel;
        this.typeId = typeId;
        this.uniqueId = uniqueId;
    }

    @Override
    public void run() {
        if (liveData == null) {
            // The view model keeps these values so that requestVideos sends this type's unique id
            // and kind to the worker.
            viewModel.uniqueId = uniqueId;
            viewModel.isChannel = isChannel;
            VideoDao videoDao = viewModel.getDatabase().videoDao();
            DataSource.Factory<Integer, PlaylistItem> factory = isChannel
                    ? videoDao.pagedVideosByTypeByDate(typeId) : videoDao.pagedVideosByTypeById(typeId);
            // Loads pages of 20 rows with this object as the boundary callback, so an empty table
            // or reaching the last stored row calls back into it.
            liveData = new LivePagedListBuilder<>(factory, 20).setBoundaryCallback(this).build();
            new Handler(Looper.getMainLooper()).post(this);
        } else {
            // MediatorLiveData.addSource must be called on the main thread, which is why the first
            // run posts this one.
            viewModel.videos.addSource(liveData, new PagedListObserver(viewModel.videos));
        }
    }

    @Override
    public void onZeroItemsLoaded() {
        viewModel.requestVideos(typeId, "");
    }

    @Override
    public void onItemAtEndLoaded(@NonNull PlaylistItem itemAtEnd) {
        // The worker keeps the next page's token as the type's selection; none means the last page.
        String pageToken = PreferenceManager.getDefaultSharedPreferences(viewModel.getApplication())
                .getString("type_selection" + typeId, "");
        if (!pageToken.isEmpty()) {
            viewModel.requestVideos(typeId, pageToken);
        }
    }
}
