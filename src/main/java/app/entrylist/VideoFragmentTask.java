/*
 * One class serves as both a Runnable and a raw Observer, and run and onChanged each branch on the
 * kind number fixed at construction. All kinds read the fragment's public fields, so kind 0 must
 * run only after the fragment's view, viewModel and adapter exist.
 */
package app.entrylist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.app.congoactualite.R;

import java.util.List;

import app.helpers.AppUtils;
import app.model.ChannelInfo;
import viewmodel.YoutubeViewModel;

/**
 * The tasks of a YouTube tab. As a Runnable: kind 0 hooks the view model's videos and the fetch
 * work to the list (each hook an instance of this class as Observer: kind 0 the paged videos,
 * kind 1 the first-page fetch on the refresh spinner, kind 3 the next-page fetch on the load-more
 * bar); kind 1 stops the refresh spinner; kind 2 shares the channel or playlist (its title read
 * off the UI thread, then the share dialog shown on it).
 */
public final class VideoFragmentTask implements Runnable, Observer {
    public final int kind;
    public final YoutubeVideosFragment fragment;
    public Bundle shareArgs;

    public VideoFragmentTask(YoutubeVideosFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // getViewLifecycleOwner throws when there is no view, and the view model may not
                // be set yet; in either case nothing is hooked.
                if (fragment.getView() == null || fragment.viewModel == null) return;
                LifecycleOwner owner = fragment.getViewLifecycleOwner();
                WorkManager workManager = WorkManager.getInstance(fragment.requireContext());
                // This same kind-0 instance receives the paged list in onChanged.
                fragment.viewModel.videos.observe(owner, this);
                workManager.getWorkInfosForUniqueWorkLiveData(YoutubeViewModel.workName(fragment.typeId, false))
                        .observe(owner, new VideoFragmentTask(fragment, 1));
                workManager.getWorkInfosForUniqueWorkLiveData(YoutubeViewModel.workName(fragment.typeId, true))
                        .observe(owner, new VideoFragmentTask(fragment, 3));
                return;
            }
            case 1: {
                // This kind expects swipeRefresh to be set.
                fragment.swipeRefresh.setRefreshing(false);
                return;
            }
            default: {
                Activity activity = fragment.getActivity();
                if (activity == null) return;
                // The share runs in two passes. The first, off the UI thread, reads the stored
                // title, builds the bundle and reposts this same object. The second finds
                // shareArgs set and shows the dialog only if the fragment is still attached.
                if (shareArgs == null) {
                    // isChannel 1 gives a channel URL; any other value gives a playlist URL.
                    String url = fragment.isChannel == 1
                            ? AppUtils.getChannelUrl(fragment.uniqueId) : AppUtils.getPlaylistUrl(fragment.uniqueId);
                    ChannelInfo type = fragment.viewModel.getDatabase().getChannelDao().getByUniqueId(fragment.uniqueId);
                    // When the channel or playlist is not stored, its URL serves as the title.
                    shareArgs = AppUtils.createShareBundle(type != null ? type.title : url, url, "", url,
                            activity.getString(R.string.scheme_youtube));
                    activity.runOnUiThread(this);
                } else if (fragment.isAdded()) {
                    AppUtils.showShareDialog(fragment.getActivity(), fragment.getChildFragmentManager(), shareArgs);
                }
            }
        }
    }

    @Override
    public void onChanged(Object value) {
        if (kind == 0) {
            fragment.adapter.differ.submitList((PagedList) value);
            return;
        }
        List<WorkInfo> works = (List<WorkInfo>) value;
        // Only the first WorkInfo of the unique work is read. A null list, an empty list or a
        // finished state all count as not running, which hides the spinner or the bar.
        boolean running = works != null && !works.isEmpty() && !works.get(0).getState().isFinished();
        if (kind == 1 && fragment.swipeRefresh != null) {
            fragment.swipeRefresh.setRefreshing(running);
        } else if (kind == 3 && fragment.loadMoreBar != null) {
            fragment.loadMoreBar.setVisibility(running ? View.VISIBLE : View.GONE);
        }
    }
}
