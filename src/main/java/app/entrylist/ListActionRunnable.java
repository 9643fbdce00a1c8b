/*
 * Runs one of four list jobs for an EntryListFragment, picked by the action code. Code 0 counts
 * unread entries for the current list and, when there are any, shows a mark-all-read prompt with a
 * title and the update query that would apply; code 1 restores a saved scroll position once; code
 * 2 turns the swipe-refresh spinner off and any other code turns it on. Code 0 queries the
 * database and sends its dialog to the main thread with runOnUiThread, while the other codes touch
 * views directly.
 */
package app.entrylist;

import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.congoactualite.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import feed.reader.app.MyApplication;

import config.AdConfig;
import data.DatabaseComponent;
import dialogs.MarkAllReadPrompt;
import app.helpers.PreferenceUtils;

public final class ListActionRunnable implements Runnable {

    public final int action;
    public final EntryListFragment fragment;

    public ListActionRunnable(EntryListFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                try {
                    if (fragment.getActivity() != null) {
                        DatabaseComponent database = ((MyApplication) fragment.getActivity().getApplicationContext()).getDatabaseComponent();
                        String title = AdConfig.getAppTitle();
                        int unreadCount;
                        SimpleSQLiteQuery query;
                        // A category list limits both the count and the update to entries whose
                        // feed belongs to that category; otherwise both cover every entry.
                        if (fragment.isCategory) {
                            title = database.db.categoryDao().findById(fragment.listId).title;
                            unreadCount = database.db.entryDao().countUnreadInCategory(fragment.listId);
                            query = new SimpleSQLiteQuery("UPDATE entries SET is_unread = 0 WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?)",
                                    new Object[]{fragment.listId});
                        } else {
                            // Positions 1 and 2 get their own drawer titles; any other position
                            // keeps the app title from AdConfig.
                            int position = fragment.position;
                            if (1 == position) {
                                title = fragment.getString(R.string.nav_drawer_all_items);
                            } else if (2 == position) {
                                title = fragment.getString(R.string.nav_drawer_bookmarks);
                            }
                            unreadCount = database.db.entryDao().sumUnread();
                            query = new SimpleSQLiteQuery("UPDATE entries SET is_unread = 0");
                        }
                        // With nothing unread no prompt appears, so the prepared query is simply
                        // dropped.
                        if (unreadCount > 0 && fragment.getActivity() != null) {
                            fragment.getActivity().runOnUiThread(new MarkAllReadPrompt(fragment, title, database, query));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 1: {
                if (FirebaseRemoteConfig.getInstance().getBoolean("is_restore_list_state")) {
                    FragmentActivity activity = fragment.getActivity();
                    int listId = fragment.listId;
                    int savedPosition;
                    try {
                        // The key joins a fixed prefix with the list id, so each list keeps its
                        // own position; for listId 3 it is current_list_position3. A missing value
                        // or a failed read gives 0, the top.
                        savedPosition = PreferenceManager.getDefaultSharedPreferences(activity)
                                .getInt("current_list_position" + listId, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        savedPosition = 0;
                    }
                    try {
                        MoPubRecyclerAdapter adAdapter = fragment.adAdapter;
                        if (adAdapter != null) {
                            // Ad rows inserted by the ad adapter shift the item positions, so the
                            // stored content position is converted to its position in the mixed
                            // list.
                            savedPosition = adAdapter.getAdjustedPosition(savedPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RecyclerView recyclerView = fragment.recyclerView;
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(savedPosition);
                    }
                    // Resetting the saved value to 0 makes the restore happen once; a later run
                    // scrolls to the top unless a new position has been saved.
                    PreferenceUtils.saveListPosition(fragment.getActivity(), fragment.listId, 0);
                }
                return;
            }
            case 2: {
                SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefreshLayout;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                return;
            }
            default: {
                SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefreshLayout;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }
        }
    }
}
