/*
 * Maps a long-pressed grid position to a SocialNetwork constant and shows that constant's name in
 * a long toast.
 */
package app.entrylist;

import android.view.View;
import android.widget.AdapterView;

import app.helpers.AppUtils;
import social.SocialNetwork;

/**
 * Long press on a share target of the share grid: names the network it shares to.
 */
public final class ShareItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ShareDialogFragment dialog;

    public ShareItemLongClickListener(ShareDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes SocialNetwork.values(), so the grid must list the networks in
        // declaration order; a position past the end throws.
        AppUtils.showToast(parent.getContext(), SocialNetwork.values()[position].name());
        return true;
    }
}
