/*
 * Builds the pages of a ViewPager carousel of related Entry items. instantiateItem inflates a
 * card, fills it and adds it to the container, and destroyItem removes it again; the page view
 * itself is the key object the pager holds. Each card shows the title as plain text, a date made
 * relative when a timestamp exists or reformatted otherwise, and a Picasso thumbnail that shows
 * the app placeholder while loading and on error. A tap on the card root goes to an
 * EntryDetailClickListener built with this adapter and the entry.
 */
package app.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.app.congoactualite.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.StringReader;
import java.util.List;

import app.helpers.AppUtils;
import app.helpers.DateFormatter;
import app.model.Entry;

import org.jsoup.parser.Parser;

public class RelatedPostPagerAdapter extends PagerAdapter {

    public interface RelatedPostListener {
    }

    public final Context context;
    public final List<Entry> items;
    public final RelatedPostPagerAdapter.RelatedPostListener listener;

    public RelatedPostPagerAdapter(Context context, List<Entry> entries, RelatedPostPagerAdapter.RelatedPostListener listener) {
        this.context = context;
        this.items = entries;
        this.listener = listener;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page and its key are the same object, so identity is the whole test.
        return view == object;
    }

    @Override
    public int getCount() {
        // Checking for null first lets a null list give zero pages instead of throwing from
        // size().
        if (null == items || items.isEmpty()) {
            return 0;
        } else {
            return items.size();
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Entry entry = items.get(position);
        // The view is not attached during inflation; the single addView at the end attaches it,
        // and a second attach would throw.
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_carousel_related_post, container, false);
        final ViewGroup root = view.findViewById(R.id.viewRoot);
        final ImageView imageView = view.findViewById(R.id.imageView);
        final TextView titleView = view.findViewById(R.id.titleTextView);
        final TextView dateTextView = view.findViewById(R.id.dateTextView);

        final int placeholder = AppUtils.getPlaceholderImage(context);

        // The raw date is kept unless a branch below yields non-empty text, and an exception in
        // either branch also leaves it.
        String date = entry.date;
        try {
            long timeInMilliseconds = entry.dateMillis;
            // Zero means there is no timestamp, so the raw string is reformatted instead. With a
            // timestamp from two hours before now, the date reads like "2 hours ago".
            if (0 != timeInMilliseconds) {
                CharSequence dateString = DateUtils.getRelativeTimeSpanString(
                        timeInMilliseconds,
                        System.currentTimeMillis(),
                        DateUtils.SECOND_IN_MILLIS);
                if (!TextUtils.isEmpty(dateString)) {
                    date = dateString.toString();
                }
            } else {
                String entryDate = DateFormatter.format(date);
                if (!TextUtils.isEmpty(entryDate)) {
                    date = entryDate;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The title may contain HTML markup; show only its text
        try {
            // Only the text is kept, so the empty base URI does not matter. For example,
            // "<b>Big</b> news" becomes "Big news". If parsing fails, the raw title is shown.
            titleView.setText(Parser.htmlParser().parseInput(new StringReader(entry.title), "").text());
        } catch (Exception e) {
            titleView.setText(entry.title);
            e.printStackTrace();
        }
        dateTextView.setText(date);

        try {
            RequestCreator creator = Picasso.get().load(entry.thumbUrl);
            creator.placeholder(placeholder);
            creator.error(placeholder);
            creator.into(imageView, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        root.setOnClickListener(new EntryDetailClickListener(this, entry));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast expects the carousel layout's root to be a CardView; any other root type throws
        // ClassCastException.
        container.removeView((CardView) object);
    }
}
