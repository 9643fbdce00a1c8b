/*
 * Shows a dialog with a grid of circular color swatches, one per Theme value, and marks the
 * currently stored theme with an icon. onCreateDialog builds the GridView in code and gives it a
 * ThemeAdapter, which draws each swatch from Theme's color and compares the theme with the saved
 * preference. Item clicks go to a CategoryFragment built with this dialog. ThemeViewHolder caches
 * the two child views of each recycled cell.
 */
package app.entrylist;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.app.congoactualite.R;

import feed.reader.app.ui.enums.Theme;
import app.helpers.AppUtils;
import app.helpers.PreferenceUtils;

public class ThemeDialogFragment extends DialogFragment {

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an attached activity there is no context to build views from, so the default
        // dialog is returned.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        GridView gridView = new GridView(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(lp);
        // Sizes are given in dp and converted to pixels, so spacing scales with screen density.
        gridView.setHorizontalSpacing(AppUtils.dpToPx(getActivity(), 16.0F));
        gridView.setVerticalSpacing(AppUtils.dpToPx(getActivity(), 16.0F));
        // With AUTO_FIT, this 56dp width sets how many columns fit. For example, 300dp of usable
        // width gives 4 columns, since 4×56 + 3×16 = 272 fits and 5 columns need 344.
        gridView.setColumnWidth(AppUtils.dpToPx(getActivity(), 56.0F));
        int padding = AppUtils.dpToPx(getActivity(), 22.0F);
        gridView.setPadding(padding, padding, padding, padding);
        // Lets content draw into the 22dp padding while scrolling instead of being cut off at its
        // edge.
        gridView.setClipToPadding(false);

        // A transparent selector removes the default press highlight from the cells.
        gridView.setSelector(android.R.color.transparent);
        gridView.setGravity(Gravity.CENTER);
        gridView.setNumColumns(GridView.AUTO_FIT);

        gridView.setAdapter(new ThemeAdapter(getActivity()));
        // The listener receives this dialog instance; the click handling lives in that class.
        gridView.setOnItemClickListener(new CategoryFragment(this));

        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(gridView);
            builder.setTitle(getString(R.string.nav_drawer_themes));
            return builder.create();
        }
        return super.onCreateDialog(savedInstanceState);
    }


    /**
     * Adapter for theme dialog
     */
    public static class ThemeAdapter extends BaseAdapter {

        public final Context context;
        public final LayoutInflater inflater;

        public ThemeAdapter(Context context) {
            super();
            this.context = context;
            // The inflater is fetched once here and reused for every cell the grid asks for.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One cell per Theme value, so adding a value to Theme adds a swatch without changing
            // the adapter.
            return Theme.values().length;
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed; cells are identified only by position, which getItemId
            // returns unchanged.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The position indexes Theme.values() directly, so the grid order follows that array.
            int themeId = Theme.values()[position];
            ThemeViewHolder holder;
            // Holder pattern: the child lookups run once per inflated cell and are reused from the
            // tag when the grid recycles the cell.
            if (convertView == null) {
                //View is being created
                convertView = inflater.inflate(R.layout.list_item_theme_dialog, parent, false);
                holder = new ThemeViewHolder();

                holder.colorView = convertView.findViewById(R.id.theme);
                holder.iconView = convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            } else {
                //View is being recycled, retrieve the viewHolder object from tag
                holder = (ThemeViewHolder) convertView.getTag();
            }

            //Setup color. Using oval shape for circular color swatches
            ShapeDrawable swatch = new ShapeDrawable(new OvalShape());
            if (holder.iconView != null) {
                // The icon shows only on the cell matching the stored theme. Every other cell sets
                // it to GONE, which clears it on a recycled cell that was once the selected one.
                if (PreferenceUtils.getSelectedTheme(context).equals(Theme.value(themeId))) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    // The icon is tinted deep grey in dark mode and white otherwise.
                    if (AppUtils.isDark(context)) {
                        holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.grey_deepen));
                    } else {
                        holder.iconView.setColorFilter(ContextCompat.getColor(context, android.R.color.white));
                    }
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
            }
            if (holder.colorView != null) {
                // A new oval drawable is made on each bind, so a recycled cell never keeps the
                // previous theme's paint color.
                swatch.getPaint().setColor(ContextCompat.getColor(context, Theme.color(themeId)));
                holder.colorView.setBackground(swatch);
            }

            return convertView;
        }
    }

    /**
     * Holds one cell's two looked-up views and is stored as that cell's tag. Either may be null,
     * and getView checks both before use.
     */
    public static class ThemeViewHolder {
        public ImageView iconView;
        public View colorView;
    }

}
