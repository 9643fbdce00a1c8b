/*
 * Supplies one share-target row for each SocialNetwork value, in the enum's declaration order, to
 * an adapter-backed list or grid. Each row shows the network's icon over an oval filled with its
 * colour. Rows are recycled through a holder stored in the view's tag.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.congoactualite.R;

import social.SocialNetwork;

public class SocialShareAdapter extends BaseAdapter {

    public final LayoutInflater inflater;

    @Override
    public int getCount() {
        return SocialNetwork.values().length;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item object; the position alone identifies the network, because getView
        // indexes SocialNetwork.values() with it and getItemId returns it unchanged.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SocialShareViewHolder viewHolder;

        SocialNetwork network = SocialNetwork.values()[position];

        if (view == null) {
            view = inflater.inflate(R.layout.list_item_social_share, parent, false);
            viewHolder = new SocialShareViewHolder();
            viewHolder.colorView = view.findViewById(R.id.social_color);
            viewHolder.iconView = view.findViewById(androidx.media.R.id.icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SocialShareViewHolder) view.getTag();
        }

        // A new drawable is built on every call, so each row's oval keeps its own paint colour.
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());

            if (viewHolder.iconView != null) {
                viewHolder.iconView.setImageResource(network.iconRes);
                // Only the ANDROID entry's icon is tinted white.
                if (network == SocialNetwork.ANDROID) {
                    viewHolder.iconView.setColorFilter(Color.WHITE);
                } else {
                    // a recycled row may still carry the white filter
                    viewHolder.iconView.clearColorFilter();
                }
            }
            if (viewHolder.colorView != null) {
                shape.getPaint().setColor(network.color);
                viewHolder.colorView.setBackground(shape);
            }

        return view;
    }

    public SocialShareAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

   /**
    * Holds the two child views found at inflation, so recycled rows skip findViewById.
    */
   public static class SocialShareViewHolder {
        public View colorView;
        public ImageView iconView;
    }
}
