/*
 * Binds a paged list of feed entries to RecyclerView rows and turns taps and long presses on those
 * rows into navigation and sharing. An AsyncPagedListDiffer holds the current list and computes
 * updates with diffCallback. getItemCount, getItemId and onBindViewHolder all read from that
 * differ, so a position can map to null while its page is still a placeholder. Each row's holder
 * casts the listener to EntryListFragment to fetch the entry and the list context that travels
 * with the detail screen intent. Theme text colours are resolved once in the constructor and
 * reused on every bind.
 */
package app.ui.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.paging.AsyncPagedListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.entrylist.EntryListFragment;
import history.SearchHistory;
import app.helpers.AppUtils;
import app.helpers.DateFormatter;
import app.helpers.PreferenceUtils;
import app.model.Entry;

import com.app.congoactualite.R;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.internal.special.SpecialsBridge;
import com.safedk.android.utils.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.jsoup.parser.Parser;

import feed.reader.app.ui.activities.EntryDetailActivity;
import feed.reader.app.ui.activities.EntryDetailsActivity;
import feed.reader.app.ui.activities.MainActivity;

import java.io.StringReader;

public class EntryAdapter extends RecyclerView.Adapter {

    /**
     * Shared, stateless comparison the differ uses to match rows between two versions of the list.
     */
    public static final DiffUtil.ItemCallback<Entry> diffCallback = new DiffUtil.ItemCallback<Entry>() {
        @Override
        public boolean areItemsTheSame(Entry oldItem, Entry newItem) {
            // Entries match by URL when both have one, otherwise by id. For example, two entries
            // with URL "a" and ids 3 and 7 count as the same item, while two with empty URLs and
            // ids 3 and 7 do not.
            if (!TextUtils.isEmpty(oldItem.url) && !TextUtils.isEmpty(newItem.url)) {
                return oldItem.url.equals(newItem.url);
            }
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(Entry oldItem, Entry newItem) {
            // A change in id, read state, bookmark, timestamp or URL makes the differ rebind the
            // row. A null URL on the old item makes equals throw, and the catch then repeats the
            // check without the URL.
            try {
                return oldItem.id == newItem.id &&
                        oldItem.isUnread == newItem.isUnread &&
                        oldItem.isBookmarked == newItem.isBookmarked &&
                        oldItem.dateMillis == newItem.dateMillis &&
                        oldItem.url.equals(newItem.url);
            } catch (Exception e) {
                e.printStackTrace();
                return oldItem.id == newItem.id &&
                        oldItem.isUnread == newItem.isUnread &&
                        oldItem.isBookmarked == newItem.isBookmarked &&
                        oldItem.dateMillis == newItem.dateMillis;
            }
        }
    };

    /**
     * Passing this adapter lets the differ post its insert, remove and change notifications
     * directly to it once a diff finishes.
     */
    public final AsyncPagedListDiffer<Entry> differ = new AsyncPagedListDiffer<>(this, diffCallback);

    public final Context context;
    public final int layoutId;
    public final EntryListener listener;
    public final int primaryTextColor;
    public final int secondaryTextColor;

    /**
     * Marker type with no methods; onClick and onCreateContextMenu cast the held listener to
     * EntryListFragment to reach the entries.
     */
    public interface EntryListener {
    }

    /**
     * The entry's id doubles as a stable row id. A placeholder position with no loaded entry falls
     * back to the base adapter's result, RecyclerView.NO_ID.
     */
    @Override
    public long getItemId(int position) {
        Entry entry = differ.getItem(position);
        if (null != entry) {
            return entry.id;
        }
        return super.getItemId(position);
    }

    public class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnCreateContextMenuListener {

        public ImageView imageView;
        public View bookmarkView;
        public TextView titleView;
        public TextView descriptionView;
        public TextView dateView;

        public EntryViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.imageView);
            bookmarkView = view.findViewById(R.id.bookmark);
            titleView = view.findViewById(R.id.titleTextView);
            descriptionView = view.findViewById(R.id.descriptionTextView);
            dateView = view.findViewById(R.id.dateTextView);

            view.setOnClickListener(this);
            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time so the entry matches what the row shows now,
            // and getEntry resolves it through the fragment.
            if (null != listener) {
                int adapterPosition = getAdapterPosition();
                EntryListFragment fragment = (EntryListFragment) listener;
                Entry entry = fragment.getEntry(adapterPosition);
                if (entry != null && fragment.getActivity() != null) {
                    Intent intent = new Intent();
                    // A remote config flag chooses between two detail screens. The single-entry
                    // screen also receives the thumbnail URL and the single-layout marker;
                    // otherwise the multi-entry screen opens.
                    if (FirebaseRemoteConfig.getInstance().getBoolean("show_single_entry_detail_layout")) {
                        intent.setClass(fragment.getActivity(), EntryDetailActivity.class);
                        intent.putExtra("entry_image_url", entry.thumbUrl);
                        intent.putExtra("is_single_layout", true);
                    } else {
                        intent.setClass(fragment.getActivity(), EntryDetailsActivity.class);
                    }
                    // These extras let the detail screen rebuild the same list (source id,
                    // category or feed, search query) and locate the tapped entry within it.
                    intent.putExtra("position", fragment.position);
                    intent.putExtra("id", fragment.id);
                    intent.putExtra("is_category", fragment.isCategory);
                    intent.putExtra("entry_id", entry.id);
                    intent.putExtra("search_query", fragment.searchQuery);
                    // The opened entry is recorded in search history with the "entry" type before
                    // the screen starts.
                    SearchHistory.add(fragment.getActivity(), entry.title, entry.url, "entry");
                    // Request code 101 lets the fragment recognise the result when the detail
                    // screen returns.
                    startActivityForResultSafely(fragment, intent, 101);
                    MainActivity activity = (MainActivity) fragment.getActivity();
                    try {
                        // The interstitial is chosen on each tap. The master flag gates all ads;
                        // if it is on, the MAX ad is tried first, then the Facebook ad, and AdMob
                        // is the default. Each ad is shown only when the activity holds it and it
                        // is ready, loaded or non-null.
                        if (FirebaseRemoteConfig.getInstance().getBoolean("show_interstitial_main_activity")) {
                            if (FirebaseRemoteConfig.getInstance().getBoolean("show_max_interstitial_main_activity")) {
                                MaxInterstitialAd maxAd = activity.maxInterstitialAd;
                                if (maxAd != null && maxAd.isReady()) {
                                    maxAd.showAd();
                                }
                            } else if (FirebaseRemoteConfig.getInstance()
                                    .getBoolean("show_facebook_interstitial_main_activity")) {
                                InterstitialAd facebookAd = activity.facebookInterstitialAd;
                                if (facebookAd != null && facebookAd.isAdLoaded()) {
                                    facebookAd.show();
                                }
                            } else {
                                com.google.android.gms.ads.interstitial.InterstitialAd adMobAd = activity.adMobInterstitialAd;
                                if (adMobAd != null) {
                                    SpecialsBridge.interstitialAdShow(adMobAd, activity);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failing ad must not block opening the entry
                    }
                }
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int adapterPosition = getAdapterPosition();
            EntryListFragment fragment = (EntryListFragment) listener;
            Entry entry = fragment.getEntry(adapterPosition);
            if (entry != null) {
                String link = entry.url;
                Bundle bundle = AppUtils.createShareBundle(entry.title, link, entry.thumbUrl, link,
                        fragment.getString(R.string.scheme_my_app));
                AppUtils.showShareDialog(fragment.getActivity(), fragment.getChildFragmentManager(), bundle);
            }
        }
    }

    /**
     * Resolves the two theme colour attributes once. The same TypedValue is reused, so each data
     * value is copied into its field before the next resolve overwrites it.
     */
    public EntryAdapter(Context context, int layoutId, EntryListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.listener = listener;

        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();
        theme.resolveAttribute(R.attr.appTextColorPrimary, tv, true);
        primaryTextColor = tv.data;
        theme.resolveAttribute(R.attr.appTextColorSecondary, tv, true);
        secondaryTextColor = tv.data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while
        // still applying the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new EntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EntryViewHolder holder = (EntryViewHolder) viewHolder;
        // The differ returns null for a position whose page has not loaded yet; that case goes to
        // the else branch below.
        Entry entry = differ.getItem(position);
        if (null != entry) {
            try {
                // jsoup parses the title as HTML and keeps only its text, so "Tom &amp; Jerry"
                // shows as "Tom & Jerry". If parsing throws, for instance on a null title, the raw
                // title is shown.
                holder.titleView.setText(Parser.htmlParser().parseInput(new StringReader(entry.title), "").text());
            } catch (Exception e) {
                holder.titleView.setText(entry.title);
                e.printStackTrace();
            }

            // Prefer a relative time; fall back to the formatted date string
            String date = entry.date;
            try {
                long timestamp = entry.dateMillis;
                // A dateMillis of 0 means there is no timestamp, so the stored date string is
                // reformatted instead. Otherwise a timestamp from 90 seconds ago renders as "1
                // minute ago". Any exception leaves the raw date string in place.
                if (timestamp != 0L) {
                    CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(timestamp,
                            System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                    if (!TextUtils.isEmpty(relativeTime)) {
                        date = relativeTime.toString();
                    }
                } else {
                    String formatted = DateFormatter.format(date);
                    if (!TextUtils.isEmpty(formatted)) {
                        date = formatted;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.dateView.setText(date);

            String description = entry.excerpt;
            // Double and large layouts skip this block, leaving the description view's text and
            // visibility as the layout or an earlier bind set them.
            String layoutType = PreferenceUtils.getLayoutType(context);
            if (!"layout_type_double".equals(layoutType) && !"layout_type_large".equals(layoutType)) {
                try {
                    // The excerpt is stripped to text by jsoup, then run through Html.fromHtml,
                    // using the flagged overload on Nougat and later. The view is hidden when the
                    // result is empty.
                    description = Parser.htmlParser().parseInput(new StringReader(description), "").text();
                    description = String.valueOf(AppUtils.isNougatOrLater()
                            ? Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY)
                            : Html.fromHtml(description));
                    if (!TextUtils.isEmpty(description)) {
                        holder.descriptionView.setVisibility(View.VISIBLE);
                        holder.descriptionView.setText(description);
                    } else {
                        holder.descriptionView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // On failure the excerpt is shown as it stood when the exception occurred. The
                    // view is made visible only if that text is non-empty; otherwise its
                    // visibility stays as it was.
                    holder.descriptionView.setText(description);
                    if (!TextUtils.isEmpty(holder.descriptionView.getText())) {
                        holder.descriptionView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // isUnread is an integer flag: exactly 1 gives the primary colour, and any other value
            // gives the secondary colour.
            if (entry.isUnread == 1) {
                holder.titleView.setTextColor(primaryTextColor);
            } else {
                holder.titleView.setTextColor(secondaryTextColor);
            }
            holder.descriptionView.setTextColor(secondaryTextColor);

            String imageUrl = entry.thumbUrl;
            // Rows without a thumbnail hide the image view; this matters for recycled rows,
            // because an earlier bind may have made it visible.
            if (!TextUtils.isEmpty(imageUrl)) {
                holder.imageView.setVisibility(View.VISIBLE);
                try {
                    int placeholder = AppUtils.getPlaceholderImage(context);
                    RequestCreator request;
                    // The large layout shows no error drawable when a load fails, while other
                    // layouts fall back to the placeholder. Both fit and centre-crop the image to
                    // the view.
                    if ("layout_type_large".equals(layoutType)) {
                        request = Picasso.get().load(imageUrl);
                        request.placeholder(placeholder);
                        request.fit();
                    } else {
                        request = Picasso.get().load(imageUrl);
                        request.placeholder(placeholder);
                        request.error(placeholder);
                        request.fit();
                    }
                    request.centerCrop();
                    // Picasso loads asynchronously and cancels any earlier request for the same
                    // ImageView, so a recycled row is not overwritten by its previous image.
                    request.into(holder.imageView, null);
                } catch (Exception e) {
                    holder.imageView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
            holder.bookmarkView.setVisibility(entry.isBookmarked == 1 ? View.VISIBLE : View.GONE);
        } else {
            // For a placeholder row the views are only asked to redraw; their text, images and
            // visibility are left unchanged.
            holder.imageView.invalidate();
            holder.bookmarkView.invalidate();
            holder.titleView.invalidate();
            holder.descriptionView.invalidate();
            holder.dateView.invalidate();
        }
    }


    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    /**
     * Logs a fixed message, then starts the activity from the fragment so the result is delivered
     * to that fragment's onActivityResult. A null intent is ignored.
     */
    public static void startActivityForResultSafely(Fragment fragment, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
