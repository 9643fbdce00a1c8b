/*
 * Builds an alert dialog whose buttons depend on a flag kept in the fragment arguments, so the
 * same buttons come back when the fragment is recreated. Each button hands DialogButtonListener a
 * fixed number, and that listener does the work.
 */
package app.entrylist;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.app.congoactualite.R;

/**
 * The YouTube terms and privacy. Asked for acceptance (Accept stores it, Decline closes), or only
 * shown again from the menu (Close).
 */
public class LegalDocsFragment extends DialogFragment {

    /**
     * Create the dialog through this factory, not the constructor: onCreateDialog calls
     * requireArguments, which throws when no arguments were set.
     */
    public static LegalDocsFragment newInstance(boolean askAcceptance) {
        LegalDocsFragment fragment = new LegalDocsFragment();
        Bundle args = new Bundle();
        args.putBoolean("ask_acceptance", askAcceptance);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The body comes from the layout resource, and requireActivity throws if the fragment is
        // not attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.youtube_terms_title)
                .setView(R.layout.fragment_legal_docs);
        if (requireArguments().getBoolean("ask_acceptance")) {
            builder.setPositiveButton(R.string.youtube_terms_accept, new DialogButtonListener(this, 0))
                    .setNegativeButton(R.string.youtube_terms_decline, new DialogButtonListener(this, 1));
        } else {
            builder.setPositiveButton(R.string.youtube_terms_close, new DialogButtonListener(this, 2));
        }
        return builder.create();
    }
}
