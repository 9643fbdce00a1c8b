/*
 * Shows one type's videos in a pull-to-refresh list backed by SearchVideoAdapter. The type id,
 * unique id and channel flag come from saved state or, failing that, from the arguments
 * YoutubeListFragment sets. They choose what LoadVideosRunnable loads on the view model's
 * background executor and which menu actions appear. The scroll position is stored per type id on
 * save and read back on resume. A refresh from swipe or menu resets the type's selection and runs
 * RefreshVideosRunnable, and VideoFragmentTask runs in modes 0, 1 and 2 after creation, on pause
 * and for sharing.
 */
package app.entrylist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.congoactualite.R;
import com.safedk.android.utils.Logger;

import feed.reader.app.views.RecyclerEmptyErrorView;

import app.helpers.AppUtils;
import app.helpers.PreferenceUtils;
import app.ui.list.SearchVideoAdapter;
import app.ui.support.PreferenceChangeListener;
import youtube.IntentUtils;
import viewmodel.LoadVideosRunnable;
import viewmodel.RefreshVideosRunnable;
import viewmodel.YoutubeViewModel;

/**
 * A fragment representing a list of videos.
 */
public class YoutubeVideosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        SearchVideoAdapter.SearchVideoActionListener {

    /**
     * A type id of 0 hides the refresh, share and open-on-YouTube items, since
     * onPrepareOptionsMenu requires typeId > 0.
     */
    public static final int DEFAULT_TYPE_ID = 0;
    public YoutubeViewModel viewModel;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerEmptyErrorView videoList;
    public SearchVideoAdapter adapter;
    public ProgressBar loadMoreBar;
    public int typeId;
    public String uniqueId;
    public int isChannel;
    /**
     * The listener is kept in one final field so that the same object is registered in onAttach
     * and unregistered in onDetach.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registration uses the attach context. The matching unregister in onDetach uses
        // getActivity().
        PreferenceUtils.registerPreferenceListener(context, preferenceListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(true);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_youtube_videos, container, false);

        // Saved state takes priority over arguments so the ids survive recreation. Missing keys
        // give type 0, an empty unique id and channel flag 1.
        if (savedState != null) {
            this.typeId = savedState.getInt("type_id", DEFAULT_TYPE_ID);
            this.uniqueId = savedState.getString("unique_id", "");
            this.isChannel = savedState.getInt("is_channel", 1);
        } else if (getArguments() != null) {
            this.typeId = getArguments().getInt("type_id", DEFAULT_TYPE_ID);
            this.uniqueId = getArguments().getString("unique_id", "");
            this.isChannel = getArguments().getInt("is_channel", 1);
        }

        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        videoList = view.findViewById(R.id.video_list);
        loadMoreBar = view.findViewById(R.id.loadMoreBar);
        ImageView emptyIcon = view.findViewById(R.id.empty_icon);
        if (emptyIcon != null) {
            emptyIcon.setImageResource(R.drawable.empty_video_list);
        }

        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(AppUtils.getRefreshColors(getActivity(), true));
            swipeRefresh.setProgressBackgroundColorSchemeResource(AppUtils.getRefreshColors(getActivity(), false));
            swipeRefresh.setOnRefreshListener(this);
        }

        adapter = new SearchVideoAdapter(getActivity(), this);
        // A channel flag of 1 tells the adapter to hide channel details on each row.
        adapter.hideChannel = isChannel == 1;

        videoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        videoList.setItemAnimator(new DefaultItemAnimator());
        videoList.setAdapter(adapter);
        videoList.setEmptyView(view.findViewById(R.id.empty_view));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedState) {
        super.onActivityCreated(savedState);

        // ViewModelProvider(this) scopes the view model to this fragment, so each tab page gets
        // its own instance.
        viewModel = new ViewModelProvider(this).get(YoutubeViewModel.class);

        // Loading starts off the main thread, using the ids that onCreateView has already read.
        viewModel.executors.background.execute(new LoadVideosRunnable(viewModel, isChannel == 1, typeId, uniqueId));

        // The mode 0 task runs 150 ms later on the main thread's looper.
        new Handler().postDelayed(new VideoFragmentTask(this, 0), 150);
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getActivity();

        int scrolledPosition = 0;
        try {
            // The key is per type, e.g. typeId 7 reads "scrolled_position7". A missing value or a
            // read error gives 0, which scrolls to the top.
            scrolledPosition = PreferenceManager.getDefaultSharedPreferences(context).getInt("scrolled_position" + this.typeId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.videoList != null) {
            this.videoList.scrollToPosition(scrolledPosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.swipeRefresh != null) {
            // The mode 1 task runs about 250 ms later through the refresh layout. It is skipped
            // when that view was never found.
            this.swipeRefresh.postOnAnimationDelayed(new VideoFragmentTask(this, 1), 250);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // These are the same keys onCreateView reads back when the fragment is recreated.
        outState.putInt("type_id", this.typeId);
        outState.putString("unique_id", this.uniqueId);
        outState.putInt("is_channel", this.isChannel);

        if (videoList != null && videoList.getLayoutManager() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) videoList.getLayoutManager();
            // Takes the first fully visible row. When none is fully visible (NO_POSITION), it
            // falls back to the first partly visible row.
            int scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (scrollPosition == RecyclerView.NO_POSITION) {
                scrollPosition = layoutManager.findFirstVisibleItemPosition();
            }
            int itemId = 0;
            try {
                // Gets the item id at that row, narrowed to int. An empty or null adapter, or a
                // throwing lookup, leaves 0.
                itemId = adapter != null && adapter.getItemCount() > 0 ? (int)
                        adapter.getItemId(scrollPosition) : 0;
            } catch (Exception e) {
                // ignore
            }

            // Find the current position of the item that was visible at the top
            int newScrollPosition = -1;
            try {
                // Scans from the top for the first item with that id. With unique ids this lands
                // on the same row, e.g. first fully visible row 4 with id 123 gives 4.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (itemId == adapter.getItemId(i)) {
                        newScrollPosition = i;
                        break;
                    }
                }
            } catch (Exception e) {
                //ignore
            }

            // Nothing is saved when no item matched. For example, an empty list leaves -1 and the
            // stored position unchanged.
            if (newScrollPosition >= 0) {
                PreferenceUtils.saveScrollPosition(getActivity(), this.typeId, newScrollPosition);
            }

        }
    }

    @Override
    public void onDetach() {
        PreferenceUtils.unregisterPreferenceListener(getActivity(), this.preferenceListener);
        super.onDetach();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_refresh);
        if (menuItem != null) {
            // Refresh is shown only for a real type id, above 0. Share and open-on-YouTube below
            // follow the same rule.
            menuItem.setVisible(this.typeId > 0);
        }

        menuItem = menu.findItem(R.id.menu_share);
        if (menuItem != null) {
            menuItem.setVisible(this.typeId > 0);

            AppUtils.tintMenuItem(getActivity(), menuItem);
        }

        menuItem = menu.findItem(R.id.menu_open_on_youtube);
        if (menuItem != null) {
            menuItem.setVisible(this.typeId > 0);

            AppUtils.tintMenuItem(getActivity(), menuItem);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_refresh) {
            refreshVideos();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_share) {
            // Sharing work runs as a mode 2 task on a new thread, so the menu callback returns at
            // once.
            new Thread(new VideoFragmentTask(this, 2)).start();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_open_on_youtube) {
            // With no unique id or no activity, the item is consumed without doing anything.
            if (TextUtils.isEmpty(uniqueId) || getActivity() == null) return true;

            Context context = getActivity();
            boolean isChannel = this.isChannel == 1;
            Intent intent;
            try {
                if (isChannel) {
                    intent = IntentUtils.getChannelIntent(context, uniqueId);
                } else {
                    Uri uri = Uri.parse("https://www.youtube.com/playlist?list=" + uniqueId);
                    intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(IntentUtils.getYoutubePackage(context));
                    IntentUtils.addLaunchFlags(intent, context);
                }
                startFragmentActivity(this, intent);
            } catch (Exception e) {
                // If building or starting the intent throws, the fallback shows the channel or
                // playlist URL in a toast instead.
                String url = isChannel ? AppUtils.getChannelUrl(this.uniqueId) : AppUtils.getPlaylistUrl(this.uniqueId);
                AppUtils.showToast(getActivity(), url);
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Writes a fixed debug log line and then starts the activity from the fragment. A null intent,
     * such as a null channel intent, opens nothing and shows no toast.
     */
    public static void startFragmentActivity(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    public final void refreshVideos() {
        // viewModel is set only in onActivityCreated, so a refresh before then does nothing.
        if (viewModel == null) return;

        // The type's selection is cleared to an empty string before the refresh runnable is
        // queued.
        PreferenceUtils.setTypeSelection(getActivity(), this.typeId, "");
        viewModel.executors.background.execute(new RefreshVideosRunnable(viewModel, this.typeId));
    }

    @Override
    public void onRefresh() {
        // A swipe gesture takes the same path as the refresh menu item.
        refreshVideos();
    }
}
