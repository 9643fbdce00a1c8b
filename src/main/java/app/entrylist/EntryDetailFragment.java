/*
 * Reads its entry on a background AsyncTask once the view exists. showEntry then fills the views
 * and caches the title, link, excerpt and bookmark flag in fields that the menu and the share
 * buttons read. Background work is handed to EntryDetailRunnable by kind: kind 0 is started on a
 * new thread in onResume, kind 1 from the bookmark item, and kind 2 runs inline at the end of
 * showEntry. Both tasks hold the fragment weakly and check it before use, so a page that has
 * closed ignores a late result.
 */
package app.entrylist;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.congoactualite.R;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

import app.helpers.AdHelper;
import app.helpers.AppUtils;
import app.helpers.DateFormatter;
import app.model.Entry;
import app.ui.list.RelatedPostPagerAdapter;
import data.DatabaseComponent;
import feed.reader.app.MyApplication;
import social.SocialNetwork;

/**
 * One entry: title, date, image and content, loaded by its "entry_id" argument. It marks the
 * entry read while shown, toggles its bookmark from the menu, shares it and shows related posts.
 */
public class EntryDetailFragment extends Fragment implements RelatedPostPagerAdapter.RelatedPostListener {

    public static final String TAG = "EntryDetailFragment";

    /**
     * Both come from the arguments and default to 0. entryId is the key that both tasks look up.
     */
    public int id;
    public int entryId;
    /**
     * These stay null or 0 until showEntry runs. A non-null link is what lets the bookmark item
     * act.
     */
    public String link;
    public String title;
    public String description;
    public int bookmarked;
    /**
     * Read from the is_go_home argument; false when absent.
     */
    public boolean goHome;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // With no arguments an empty Bundle is used, so every field falls back to its default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        id = args.getInt("id", 0);
        entryId = args.getInt("entry_id", 0);
        goHome = args.getBoolean("is_go_home", false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entry_detail, container, false);
        // The title is drawn 6 sp larger than the content: 22 sp over the default of 16.
        float fontSize = getFontSize(inflater.getContext());
        ((TextView) view.findViewById(R.id.content)).setTextSize(fontSize);
        ((TextView) view.findViewById(R.id.title)).setTextSize(fontSize + 6);
        // Each share button gets its own ShareClickListener index, 0 to 3, in the order the four
        // buttons are wired here.
        view.findViewById(R.id.shareFacebook).setOnClickListener(new ShareClickListener(this, 0));
        view.findViewById(R.id.shareTwitter).setOnClickListener(new ShareClickListener(this, 1));
        view.findViewById(R.id.shareWhatsapp).setOnClickListener(new ShareClickListener(this, 2));
        view.findViewById(R.id.shareMore).setOnClickListener(new ShareClickListener(this, 3));
        // The entry is read off the UI thread. showEntry runs later, from the task's result, and
        // only if the fragment is still added.
        new LoadEntryTask(this).execute();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page on screen is resumed, so only it turns read
        new Thread(new EntryDetailRunnable(this, 0)).start();
    }

    /** The text size in sp stored under entry_detail_font_size (16 when unset). */
    public static float getFontSize(Context context) {
        // The preference is stored as text, so it is parsed into a float here.
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("entry_detail_font_size", "16"));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_entry_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem item = menu.findItem(R.id.action_bookmark);
        if (item != null) {
            // Only a value of exactly 1 counts as bookmarked. Any other value leaves the item
            // unchecked, with the add-bookmark title.
            item.setChecked(bookmarked == 1);
            item.setTitle(bookmarked == 1 ? R.string.action_remove_bookmark : R.string.action_bookmark);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Until showEntry has set link, the item falls through to the default handling, so the
        // bookmark cannot be toggled before the entry has loaded.
        if (item.getItemId() == R.id.action_bookmark && link != null) {
            new Thread(new EntryDetailRunnable(this, 1)).start();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shares through the network's own app, as the share grid does. */
    public void shareInApp(Bundle shareArgs, SocialNetwork network) {
        AppUtils.shareWithPackage(getActivity(), shareArgs, network.packageName);
    }

    /** The ad placement under the content (an AdMob stand-in in bannerLayoutCenter). */
    public static void showHorizontalNatives(EntryDetailFragment fragment) {
        // Does nothing when the fragment has no activity or no view, since the banner needs both.
        if (fragment.getActivity() != null && fragment.getView() != null) {
            AdHelper.loadCenterBanner(fragment.getActivity(), fragment.getView(), new AdView(fragment.getActivity()));
        }
    }

    public void showEntry(Entry entry) {
        View view = getView();
        // A null entry leaves the page unchanged. LoadEntryTask returns one when the fragment went
        // away or findById found nothing.
        if (entry == null || view == null) {
            return;
        }
        // These cached fields feed the menu, the share buttons and the bookmark toggle.
        title = entry.title;
        link = entry.url;
        description = entry.excerpt;
        bookmarked = entry.isBookmarked;

        ((TextView) view.findViewById(R.id.title)).setText(HtmlCompat.fromHtml(title == null ? "" : title, HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
        // When DateFormatter returns an empty result, the raw date string is shown instead.
        String date = DateFormatter.format(entry.date);
        ((TextView) view.findViewById(R.id.date)).setText(TextUtils.isEmpty(date) ? entry.date : date);
        // Content takes priority. The excerpt is used only when content is null or empty, and a
        // null body shows as empty text.
        String body = TextUtils.isEmpty(entry.content) ? entry.excerpt : entry.content;
        ((TextView) view.findViewById(R.id.content)).setText(HtmlCompat.fromHtml(body == null ? "" : body, HtmlCompat.FROM_HTML_MODE_LEGACY));

        ImageView imageView = view.findViewById(R.id.image);
        // The entry's own thumbnail comes first. When it is empty, the entry_image_url argument
        // passed by the opener is used.
        String imageUrl = TextUtils.isEmpty(entry.thumbUrl) && getArguments() != null
                ? getArguments().getString("entry_image_url") : entry.thumbUrl;
        // With no URL from either source, the image view is removed from the layout entirely.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            int placeholder = AppUtils.getPlaceholderImage(view.getContext());
            // The same placeholder is shown while loading and stays in place if the load fails.
            Picasso.get().load(imageUrl).placeholder(placeholder).error(placeholder).into(imageView);
        }
        if (getActivity() != null) {
            // The bookmark state is only known now, so the menu is invalidated to make
            // onPrepareOptionsMenu run again.
            getActivity().invalidateOptionsMenu();
        }
        // kind 2 runs on the calling thread, which here is the UI thread of onPostExecute.
        new EntryDetailRunnable(this, 2).run();
    }

    /** Reads the entry off the UI thread, then shows it. */
    public static class LoadEntryTask extends AsyncTask<Void, Void, Entry> {
        /**
         * A weak reference, so a running task does not keep a closed fragment in memory.
         */
        public final WeakReference<EntryDetailFragment> fragmentRef;

        public LoadEntryTask(EntryDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public Entry doInBackground(Void... voids) {
            EntryDetailFragment fragment = fragmentRef.get();
            // Returns null when the fragment or its activity is gone. showEntry ignores a null
            // entry.
            if (fragment == null || fragment.getActivity() == null) {
                return null;
            }
            return ((MyApplication) fragment.getActivity().getApplicationContext()).getDatabaseComponent()
                    .db.entryDao().findById(fragment.entryId);
        }

        @Override
        public void onPostExecute(Entry entry) {
            EntryDetailFragment fragment = fragmentRef.get();
            // isAdded skips a fragment that was removed while the query was running.
            if (fragment != null && fragment.isAdded()) {
                fragment.showEntry(entry);
            }
        }
    }

    /** Entries of the same category as this one, shown as a carousel under the content. */
    public static class RelatedEntriesTask extends AsyncTask<Void, Void, List<Entry>> {
        public final WeakReference<EntryDetailFragment> fragmentRef;

        public RelatedEntriesTask(EntryDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<Entry> doInBackground(Void... voids) {
            EntryDetailFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return null;
            }
            DatabaseComponent database = ((MyApplication) fragment.getActivity().getApplicationContext()).getDatabaseComponent();
            // The entry is looked up again by entryId. If there is no entry, there are no related
            // posts.
            Entry entry = database.db.entryDao().findById(fragment.entryId);
            if (entry == null) {
                return null;
            }
            // The category comes from the entry's feed. The entry's url and a limit of 10 are
            // passed to the related query.
            int categoryId = database.db.getFeedDao().getCategoryId(entry.feedId);
            return database.db.entryDao().findRelatedByCategory(categoryId, entry.url, 10);
        }

        @Override
        public void onPostExecute(List<Entry> entries) {
            EntryDetailFragment fragment = fragmentRef.get();
            // Returns without change when the fragment or its view is gone or there are no related
            // entries, so the container keeps its initial visibility.
            if (fragment == null || !fragment.isAdded() || fragment.getView() == null || entries == null || entries.isEmpty()) {
                return;
            }
            ViewPager pager = fragment.getView().findViewById(R.id.relatedPostsPager);
            pager.setAdapter(new RelatedPostPagerAdapter(fragment.getActivity(), entries, fragment));
            // The container is shown only once there are entries for the pager.
            fragment.getView().findViewById(R.id.relatedPostsContainer).setVisibility(View.VISIBLE);
        }
    }
}
