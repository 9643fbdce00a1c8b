/*
 * Reacts to LiveData updates for an EntryListFragment, with the action code choosing how the value
 * is read. Code 0 and the default expect a list of WorkInfo and look only at its first element,
 * turning the refresh indicator on while the work runs and off once it is finished; code 1 expects
 * a PagedList and passes it to the fragment's adapter.
 */
package app.entrylist;

import android.os.Handler;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import feed.reader.app.ui.activities.MainActivity;

import java.util.List;

import app.ui.list.EntryAdapter;
import app.helpers.PreferenceUtils;
import app.ui.support.MainActivityRunnable;

public final class EntryObserver implements Observer {

    public final int action;
    public final EntryListFragment fragment;

    public EntryObserver(EntryListFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        switch (action) {
            case 0: {
                final List workInfoList = (List) value;
                if (workInfoList == null || workInfoList.isEmpty()) {
                    return;
                }

                final WorkInfo workInfo = (WorkInfo) workInfoList.get(0);
                // isFinished is true for succeeded, failed and cancelled work alike, so the
                // indicator is hidden whatever the outcome.
                if (workInfo.getState().isFinished()) {
                    fragment.hideRefreshIndicator();

                    if (fragment.getActivity() != null) {
                        // The handler runs on the thread that created it and fires the
                        // MainActivity job after 500 ms; the cast requires the host activity to be
                        // a MainActivity.
                        new Handler().postDelayed(new MainActivityRunnable((MainActivity) fragment.getActivity(), 2), 500L);
                    }

                } else {
                    fragment.showRefreshIndicator();
                }
                return;
            }
            case 1: {
                final PagedList pagedList = (PagedList) value;
                if (pagedList != null) {
                    final EntryAdapter entryAdapter = fragment.entryAdapter;
                    if (entryAdapter != null) {
                        entryAdapter.differ.submitList(pagedList);
                    }
                }
                return;
            }
            default: {
                final List workInfoList = (List) value;
                if (workInfoList == null || workInfoList.isEmpty()) {
                    return;
                }

                final WorkInfo workInfo = (WorkInfo) workInfoList.get(0);
                if (workInfo.getState().isFinished()) {
                    // Only this branch records the list as refreshed, keyed by listId, before
                    // hiding the indicator.
                    PreferenceUtils.setRefreshed(fragment.getActivity(), fragment.listId, true);
                    fragment.hideRefreshIndicator();
                } else {
                    fragment.showRefreshIndicator();
                }
            }
        }
    }
}
