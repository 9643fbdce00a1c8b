/*
 * One click listener class serves two dialogs. The constructor that is used fixes kind and stores
 * the dialog in target, and onItemClick casts target back according to kind. A share click copies
 * the dialog's subject and body into a Bundle and passes them, with the clicked network's package
 * name, to AppUtils.shareWithPackage. A theme click writes the chosen theme to preferences, and
 * both branches dismiss the dialog afterwards.
 */
package app.entrylist;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import feed.reader.app.ui.enums.Theme;

import app.helpers.AppUtils;
import social.SocialNetwork;

/**
 * The item click of two grid dialogs. kind 0: the share grid, whose position is a SocialNetwork
 * ordinal; kind 1: the theme grid, whose position is a theme, stored under theme_app.
 */
public final class CategoryFragment implements AdapterView.OnItemClickListener {
    public final int kind;
    /**
     * Held as Object. The casts in onItemClick hold only because each constructor pairs kind with
     * its own dialog type.
     */
    public final Object target;

    public CategoryFragment(ShareDialogFragment dialog) {
        this.kind = 0;
        this.target = dialog;
    }

    public CategoryFragment(ThemeDialogFragment dialog) {
        this.kind = 1;
        this.target = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any kind other than 0 falls into the theme branch.
        switch (kind) {
            case 0: {
                ShareDialogFragment dialog = (ShareDialogFragment) target;
                Bundle args = new Bundle();
                args.putString("shareSubject", dialog.shareSubject);
                args.putString("shareBody", dialog.shareBody);
                // ANDROID has no package: the system share sheet
                AppUtils.shareWithPackage(dialog.getActivity(), args, SocialNetwork.values()[position].packageName);
                dialog.dismiss();
                break;
            }
            default: {
                ThemeDialogFragment dialog = (ThemeDialogFragment) target;
                // position indexes Theme.values() directly, so the grid must list themes in
                // exactly that order. The share branch relies on the same rule with
                // SocialNetwork.values().
                int theme = Theme.values()[position];
                PreferenceManager.getDefaultSharedPreferences(parent.getContext()).edit()
                        .putString("theme_app", Theme.value(theme)).apply();
                dialog.dismiss();
                break;
            }
        }
    }
}
