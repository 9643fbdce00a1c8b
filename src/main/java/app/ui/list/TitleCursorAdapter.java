/*
 * Shows one single-line text row per cursor row, using the platform simple_list_item_1 layout.
 * newView builds each row once and keeps its TextView in a tag-held holder, so bindView can reuse
 * recycled rows without looking the view up again. The adapter starts with no cursor and no
 * auto-requery; rows appear only after a cursor is handed in.
 */
package app.ui.list;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

public class TitleCursorAdapter extends CursorAdapter {
    public final String[] projection = {
            BaseColumns._ID,
            "title"
    };

    public static class TitleViewHolder {
        public TextView titleView;
    }

    public TitleCursorAdapter(Context context) {
        super(context, null, false/* no auto requery */);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TitleCursorAdapter.TitleViewHolder holder = (TitleCursorAdapter.TitleViewHolder) view.getTag();
        // Column 1 is the title only if the cursor was queried in the projection's order, _ID
        // first and title second.
        holder.titleView.setText(cursor.getString(1));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        TitleCursorAdapter.TitleViewHolder holder = new TitleCursorAdapter.TitleViewHolder();
        holder.titleView = view.findViewById(android.R.id.text1);
        view.setTag(holder);
        return view;
    }
}
