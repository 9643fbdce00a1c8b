/*
 * Opens a related entry in the single-entry detail screen and closes the current one, so the new
 * screen replaces it rather than stacking on top. The click handler reads the source id and
 * go-home flag from the fragment held as the adapter's listener. It combines them with the tapped
 * entry's id and thumbnail.
 */
package app.ui.list;

import android.content.Intent;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.entrylist.EntryDetailFragment;
import app.model.Entry;

import com.safedk.android.utils.Logger;

import feed.reader.app.ui.activities.EntryDetailActivity;

public final class EntryDetailClickListener implements View.OnClickListener {
    public final RelatedPostPagerAdapter owner;
    public final Entry entry;

    public EntryDetailClickListener(RelatedPostPagerAdapter owner, Entry entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        // The adapter's listener must be an EntryDetailFragment, because the cast throws otherwise.
        EntryDetailFragment entryDetailFragment = (EntryDetailFragment) owner.listener;
        if (entryDetailFragment.getActivity() != null) {
            Intent intent = new Intent(entryDetailFragment.getActivity(), EntryDetailActivity.class);
            intent.putExtra("id", entryDetailFragment.id);
            intent.putExtra("entry_id", entry.id);
            intent.putExtra("entry_image_url", entry.thumbUrl);
            intent.putExtra("is_single_layout", true);
            intent.putExtra("is_go_home", entryDetailFragment.goHome);
            startActivityForResultSafely(entryDetailFragment.getActivity(), intent, 101);
            // finish runs right after the start call, so going back from the new screen skips this
            // one.
            entryDetailFragment.getActivity().finish();
        }
    }

    /**
     * Logs a fixed message, then starts the activity for a result; a null intent is ignored.
     */
    public static void startActivityForResultSafely(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
