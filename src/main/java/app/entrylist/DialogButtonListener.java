/*
 * Handles clicks on the buttons of a LegalDocsFragment's dialog, choosing the action by the kind
 * given at construction instead of by the button pressed. Kinds 1 and 2 and any unlisted value
 * dismiss the owner's dialog when one is showing, while kind 0 records acceptance as a boolean in
 * the default shared preferences.
 */
package app.entrylist;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

/**
 * The click listener for the dialog buttons.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final LegalDocsFragment owner;

    public DialogButtonListener(final LegalDocsFragment owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The which argument is ignored; only kind picks the branch.
        switch (this.kind) {
            default: {
                if (owner.getDialog() != null) {
                    owner.getDialog().dismiss();
                }
                return;
            }
            case 1: {
                if (owner.getDialog() != null) {
                    owner.getDialog().dismiss();
                }
                return;
            }
            case 2: {
                if (owner.getDialog() != null) {
                    owner.getDialog().dismiss();
                }
                return;
            }
            // This branch makes no dismiss call of its own; apply() writes the preference
            // asynchronously, and any exception is printed and dropped so the click never throws.
            case 0: {
                // Remembers that the terms and privacy were accepted.
                final FragmentActivity activity = this.owner.getActivity();
                try {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putBoolean("youtube_terms_and_privacy", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }
}
