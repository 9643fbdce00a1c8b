/*
 * Shows paged VideoItem videos in a RecyclerView through an AsyncPagedListDiffer. The differ
 * matches videos by videoId, decides from DIFF_CALLBACK which rows to rebind, and supplies the
 * count and the item for each bind. A bound row shows title, channel, a relative or reformatted
 * date, views, duration and a Picasso thumbnail; an unloaded position gets a cleared row. In the
 * view holder, a tap saves the video to search history and plays it at the preferred quality, and
 * a long press opens a share dialog for its youtu.be link. Both actions use the listener cast to
 * ListScreen.
 */
package app.ui.list;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.AsyncPagedListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.app.congoactualite.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.entrylist.ListScreen;
import app.helpers.AppUtils;
import app.helpers.DateFormatter;
import app.helpers.PreferenceUtils;
import history.SearchHistory;
import app.model.VideoItem;
import java.util.Objects;

public class VideoListAdapter extends RecyclerView.Adapter {
    public interface VideoActionListener {
    }

    public final Context context;
    public final VideoActionListener listener;

    /**
     * The listener is marked non-null here, but the click handlers still test it before use.
     */
    public VideoListAdapter(Context context, @NonNull VideoActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Identity here rests on videoId compared with equals, so an old item with a null videoId
     * would throw NullPointerException during a diff.
     */
    public final static DiffUtil.ItemCallback<VideoItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<VideoItem>() {
        @Override
        public boolean areItemsTheSame(VideoItem oldItem, VideoItem newItem) {
            return oldItem.videoId.equals(newItem.videoId);
        }

        @Override
        public boolean areContentsTheSame(VideoItem oldItem, VideoItem newItem) {
            // Everything the row shows is compared, so a changed video is bound again.
            return oldItem.videoId.equals(newItem.videoId) && Objects.equals(oldItem.title, newItem.title)
                    && Objects.equals(oldItem.channel, newItem.channel) && Objects.equals(oldItem.date, newItem.date)
                    && oldItem.dateMillis == newItem.dateMillis && Objects.equals(oldItem.duration, newItem.duration)
                    && Objects.equals(oldItem.views, newItem.views) && Objects.equals(oldItem.thumbUrl, newItem.thumbUrl);
        }
    };

    /**
     * All item reads and the count come from this differ. A list passed to its submitList is
     * compared with the current one, and the resulting changes are reported to this adapter.
     */
    public final AsyncPagedListDiffer<VideoItem> differ = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);

    @Override
    public int getItemCount() {
        // With placeholders enabled in the paged list, unloaded positions are included here and
        // bind as null items.
        return differ.getItemCount();
    }

    /**
     * Hidden by default. Setting this to false shows channels on rows bound after the change.
     */
    public boolean hideChannel = true;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder creates only VideoViewHolder, so this cast holds.
        final VideoViewHolder viewHolder = (VideoViewHolder) holder;
        final VideoItem item = differ.getItem(position);
        if (null != item) {
            viewHolder.title.setText(item.title);
            if (!TextUtils.isEmpty(item.channel)) {
                // For an item with a channel, the label's visibility follows hideChannel.
                viewHolder.channel.setVisibility(hideChannel ? View.GONE : View.VISIBLE);
                viewHolder.channel.setText(item.channel);
            }
            // The raw date stays unless a branch yields non-empty text; an exception also keeps
            // it.
            String date = item.date;
            try {
                long timeInMilliseconds = item.dateMillis;
                // Without a timestamp (zero), the raw string goes through DateFormatter. With a
                // timestamp from three days before now, the text reads like "3 days ago".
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
            viewHolder.date.setText(date);
            // Empty view counts are still set, and the line below hides the block for them.
            viewHolder.views.setText(item.views);
            // The views block and the duration label show only when there is text for them.
            viewHolder.container.setVisibility(TextUtils.isEmpty(item.views) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(item.duration)) {
                viewHolder.duration.setText(item.duration);
                viewHolder.duration.setVisibility(View.VISIBLE);
            } else {
                viewHolder.duration.setVisibility(View.GONE);
            }
            try {
                final int placeholder = AppUtils.getPlaceholderImage(context);
                RequestCreator creator = Picasso.get().load(item.thumbUrl);
                creator.placeholder(placeholder);
                creator.error(placeholder);
                // fit() sizes the image to the measured thumbnail view, and centerCrop fills it by
                // cropping. Picasso requires fit or resize before centerCrop.
                creator.fit();
                creator.centerCrop();
                creator.into(viewHolder.thumbnail, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Placeholder rows get no data; what a recycled row showed is cleared.
            viewHolder.duration.setVisibility(View.GONE);
            // The cancel comes first so that a pending load for this recycled row cannot set an
            // image after the row is cleared.
            Picasso.get().cancelRequest(viewHolder.thumbnail);
            viewHolder.thumbnail.setImageDrawable(null);
            viewHolder.title.setText(null);
            viewHolder.channel.setText(null);
            viewHolder.date.setText(null);
            viewHolder.container.setVisibility(View.GONE);
            viewHolder.viewsIcon.invalidate();
            viewHolder.views.setText(null);
        }
    }

    /**
     * An inner class, so each event reads the adapter's differ and listener for the row's current
     * item.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnCreateContextMenuListener {
        public ImageView thumbnail;
        public TextView title;
        public TextView channel;
        public TextView duration;
        public TextView date;
        public TextView views;
        public RelativeLayout container;
        public ImageView viewsIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            duration = itemView.findViewById(R.id.duration);
            title = itemView.findViewById(R.id.title);
            channel = itemView.findViewById(R.id.channel);
            date = itemView.findViewById(R.id.date);
            container = itemView.findViewById(R.id.viewContainer);
            viewsIcon = itemView.findViewById(R.id.views_icon);
            views = itemView.findViewById(R.id.views);

            itemView.setOnClickListener(this);

            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing without a listener. The listener must be a ListScreen, or the cast
            // below throws.
            // A row with no adapter position (the list is updating) is ignored.
            if (null != listener && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Using the adapter position at click time keeps the item in line with the row
                // after list updates.
                final VideoItem item = differ.getItem(getAdapterPosition());
                if (null != item) {
                    ListScreen channelFragment = (ListScreen) listener;

                    // The quality is stored as a string. A value that is not numeric makes
                    // parseInt throw, and then nothing is saved or played.
                    int preferenceQuality = Integer.parseInt(PreferenceUtils.getVideoQuality(channelFragment.getActivity()));

                    String url = String.format("https://youtu.be/%s", item.videoId);

                    // The video is added to history first and then played.
                    SearchHistory.add(channelFragment.getActivity(), item.title, url, "video");
                    AppUtils.playVideo(channelFragment.getActivity(), item.videoId, preferenceQuality);
                }
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // A long press does nothing without a listener. The listener must be a ListScreen here
            // too.
            // A row with no adapter position (the list is updating) is ignored.
            if (null != listener && getAdapterPosition() != RecyclerView.NO_POSITION) {
                final VideoItem item = differ.getItem(getAdapterPosition());
                if (null != item) {
                    ListScreen channelFragment = (ListScreen) listener;
                    final String videoUrl = String.format("https://youtu.be/%s", item.videoId);

                    // The youtu.be link is passed in both link slots, together with the title, the
                    // thumbnail URL and the scheme_youtube string.
                    final Bundle extras = AppUtils.createShareBundle(
                            item.title, videoUrl,
                            item.thumbUrl, videoUrl,
                            channelFragment.getString(R.string.scheme_youtube)
                    );
                    // The dialog goes through the fragment's child fragment manager, so the
                    // fragment owns it.
                    AppUtils.showShareDialog(channelFragment.getActivity(), channelFragment.getChildFragmentManager(), extras);
                }
            }
        }
    }
}
