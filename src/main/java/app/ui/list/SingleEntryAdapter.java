/*
 * Binds a paged list of search-result entries to RecyclerView rows, using the same diffing, date
 * and image rules as the main entry list. An AsyncPagedListDiffer holds the current list, and
 * getItemCount, getItemId and onBindViewHolder read from it. A position can map to null while its
 * page is a placeholder. Taps and long presses cast the listener to EntrySearchFragment and look
 * the item up through that fragment's adapter differ. A tap hands the item to a background task,
 * and a long press opens a share dialog built from the item's title, URL and thumbnail.
 */
package app.ui.list;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.paging.AsyncPagedListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.entrylist.EntrySearchFragment;
import app.entrylist.OpenSearchResultRunnable;
import app.helpers.AppUtils;
import app.helpers.DateFormatter;
import app.helpers.PreferenceUtils;

import com.app.congoactualite.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import model.EntryItem;
import viewmodel.AppExecutors;

import org.jsoup.parser.Parser;

import java.io.StringReader;

public class SingleEntryAdapter extends RecyclerView.Adapter {

    /**
     * Items match by URL when both have one, otherwise by id. Contents differ when id, read state,
     * bookmark, timestamp or URL change, and a null old URL makes the check drop the URL
     * comparison.
     */
    public static final DiffUtil.ItemCallback<EntryItem> diffCallback = new DiffUtil.ItemCallback<EntryItem>() {
        @Override
        public boolean areItemsTheSame(EntryItem oldItem, EntryItem newItem) {
            if (!TextUtils.isEmpty(oldItem.url) && !TextUtils.isEmpty(newItem.url)) {
                return oldItem.url.equals(newItem.url);
            }
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(EntryItem oldItem, EntryItem newItem) {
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

    public final AsyncPagedListDiffer<EntryItem> differ = new AsyncPagedListDiffer<>(this, diffCallback);

    public final Context context;
    public final int layoutId;
    public final SingleEntryListener listener;
    public final int primaryTextColor;
    public final int secondaryTextColor;

    /**
     * Marker type with no methods; the row handlers cast it to EntrySearchFragment.
     */
    public interface SingleEntryListener {
    }

    /**
     * The item id doubles as a stable row id, and placeholder positions fall back to
     * RecyclerView.NO_ID.
     */
    @Override
    public long getItemId(int position) {
        EntryItem entry = differ.getItem(position);
        if (null != entry) {
            return entry.id;
        }
        return super.getItemId(position);
    }

    public class SingleEntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnCreateContextMenuListener {

        public ImageView imageView;
        public View bookmarkView;
        public TextView titleView;
        public TextView descriptionView;
        public TextView dateView;

        public SingleEntryViewHolder(View view) {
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
            if (null != listener) {
                int adapterPosition = getAdapterPosition();
                EntrySearchFragment fragment = (EntrySearchFragment) listener;
                EntryItem item;
                // Any exception from the lookup is caught and treated as no item, so the tap then
                // does nothing.
                try {
                    item = fragment.mAdapter.differ.getItem(adapterPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                    item = null;
                }
                if (item != null && fragment.getActivity() != null) {
                    // The click is handled on the shared background thread, not a pool of its own
                    AppExecutors.getInstance().background.execute(new OpenSearchResultRunnable(fragment, item));
                }
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int adapterPosition = getAdapterPosition();
            EntrySearchFragment fragment = (EntrySearchFragment) listener;
            EntryItem item;
            try {
                // Same guarded lookup as the tap path; a failed lookup shows no share dialog.
                item = fragment.mAdapter.differ.getItem(adapterPosition);
            } catch (Exception e) {
                e.printStackTrace();
                item = null;
            }
            if (item != null) {
                String link = item.url;
                // The item URL is passed in both link positions, together with the app's scheme
                // string from resources.
                Bundle bundle = AppUtils.createShareBundle(item.title, link, item.thumbUrl, link,
                        fragment.getString(R.string.scheme_my_app));
                AppUtils.showShareDialog(fragment.getActivity(), fragment.getChildFragmentManager(), bundle);
            }
        }
    }

    /**
     * Theme text colours are resolved once here. The shared TypedValue is read into each field
     * before the next resolve overwrites it.
     */
    public SingleEntryAdapter(Context context, int layoutId, SingleEntryListener listener) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new SingleEntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SingleEntryViewHolder holder = (SingleEntryViewHolder) viewHolder;
        EntryItem entry = differ.getItem(position);
        if (null != entry) {
            try {
                // jsoup strips markup from the title, so entity text such as "&amp;" shows as "&";
                // if parsing fails, the raw title is shown.
                holder.titleView.setText(Parser.htmlParser().parseInput(new StringReader(entry.title), "").text());
            } catch (Exception e) {
                holder.titleView.setText(entry.title);
                e.printStackTrace();
            }

            // Prefer a relative time; fall back to the formatted date string
            String date = entry.date;
            try {
                long timestamp = entry.dateMillis;
                // A nonzero dateMillis renders as time relative to now. A value of 0 means there
                // is no timestamp, so the stored date string is reformatted instead, and any
                // exception keeps the raw string.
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

            // Only the image request reads the layout type; search rows set no description text,
            // only its colour.
            String layoutType = PreferenceUtils.getLayoutType(context);
            // An isUnread of exactly 1 gives the primary colour; any other value gives the
            // secondary colour.
            if (entry.isUnread == 1) {
                holder.titleView.setTextColor(primaryTextColor);
            } else {
                holder.titleView.setTextColor(secondaryTextColor);
            }
            holder.descriptionView.setTextColor(secondaryTextColor);

            String imageUrl = entry.thumbUrl;
            if (!TextUtils.isEmpty(imageUrl)) {
                holder.imageView.setVisibility(View.VISIBLE);
                try {
                    int placeholder = AppUtils.getPlaceholderImage(context);
                    RequestCreator request;
                    // The large layout shows no error drawable, while other layouts fall back to
                    // the placeholder when a load fails.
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
                    request.into(holder.imageView, null);
                } catch (Exception e) {
                    // If building or starting the request throws, the image view is hidden and the
                    // row shows no image.
                    holder.imageView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
            // The bookmark marker shows only when isBookmarked is exactly 1. It is hidden
            // otherwise, so recycled rows do not keep it.
            holder.bookmarkView.setVisibility(entry.isBookmarked != 1 ? View.GONE : View.VISIBLE);
        } else {
            // Placeholder row: what a recycled row showed is cleared.
            holder.imageView.setVisibility(View.GONE);
            holder.bookmarkView.setVisibility(View.GONE);
            holder.titleView.setText(null);
            // The description view is only redrawn, since search rows never set its text.
            holder.descriptionView.invalidate();
            holder.dateView.setText(null);
        }
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }
}
