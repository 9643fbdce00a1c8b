/*
 * Builds a share dialog whose body is an auto-fitting grid of social targets from
 * SocialShareAdapter, titled with the share label and the subject text. onCreate copies
 * shareSubject and shareBody out of the arguments bundle, so the arguments must be set before the
 * fragment is created, and onCreateDialog then reads those fields. Clicks and long clicks on grid
 * items go to CategoryFragment and ShareItemLongClickListener, each constructed with this dialog
 * instance.
 */
package app.entrylist;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.app.congoactualite.R;

import java.io.StringReader;

import app.helpers.AppUtils;
import app.ui.list.SocialShareAdapter;

import org.jsoup.parser.Parser;

public class ShareDialogFragment extends DialogFragment {

    public static final int DEFAULT_VALUE = 0;
    public String shareSubject;
    public String shareBody;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedState) {
        // Without a host activity there is no context for the grid or the builder, so the plain
        // default dialog is returned.
        if (getActivity() == null) {
            return super.onCreateDialog(savedState);
        }

        GridView gridView = new GridView(getActivity());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
                GridView.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(layoutParams);
        gridView.setHorizontalSpacing(AppUtils.dpToPx(getActivity(), 16));
        gridView.setVerticalSpacing(AppUtils.dpToPx(getActivity(), 16));
        // Each column is 42dp wide with 16dp gaps. AUTO_FIT below then fits as many such columns
        // as the padded width allows.
        gridView.setColumnWidth(AppUtils.dpToPx(getActivity(), 42));
        int pad = AppUtils.dpToPx(getActivity(), 22);
        gridView.setPadding(pad, pad, pad, pad);
        // Turning off clipToPadding lets items draw into the 22dp padding while the grid scrolls,
        // instead of being cut at its edge.
        gridView.setClipToPadding(false);
        // A transparent selector removes the pressed highlight behind grid items.
        gridView.setSelector(android.R.color.transparent);
        gridView.setGravity(Gravity.CENTER);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setAdapter(new SocialShareAdapter(getActivity()));
        gridView.setOnItemClickListener(new CategoryFragment(this));
        gridView.setOnItemLongClickListener(new ShareItemLongClickListener(this));

        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            try {
                // Strip any markup from the subject before using it as the title
                // shareSubject itself is overwritten with the plain text. If parsing throws, the
                // original string is kept.
                this.shareSubject = Parser.htmlParser().parseInput(new StringReader(this.shareSubject), "").text();
            } catch (Exception e) { //ignore
            }
            // The title is the localized share label, a colon and the subject, which the parse
            // above has already reduced to plain text.
            String title = String.format("%s: %s", getString(R.string.share), this.shareSubject);
            builder.setView(gridView);
            builder.setTitle(title);
            return builder.create();
        }

        return super.onCreateDialog(savedState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        if (getArguments() == null) return;

        // Missing keys give empty strings. With no arguments bundle at all, the early return
        // leaves both fields null.
        this.shareSubject = getArguments().getString("shareSubject", "");
        this.shareBody = getArguments().getString("shareBody", "");
    }
}
