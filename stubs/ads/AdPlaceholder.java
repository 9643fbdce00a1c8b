/*
 * Both methods build the same amber TextView; showFullScreen() stretches it to match-parent and
 * ties onClose to dismissal, so it runs however the dialog closes.
 */
package ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Part of the ad SDK stand-ins (AdMob, AppLovin MAX, Audience Network): the placeholder they show
 * instead of an ad, a solid amber shape with the word "Ad". Nothing is fetched and nothing pays.
 */
public final class AdPlaceholder {
    public static final int COLOR = 0xFFFFC107;

    private AdPlaceholder() {
    }

    /** A banner-sized placeholder filling its parent's width. */
    public static TextView banner(Context context, int widthPx, int heightPx) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(COLOR);
        view.setLayoutParams(new ViewGroup.LayoutParams(widthPx, heightPx));
        return view;
    }

    /** Shows a full-screen placeholder over the activity; a tap closes it and runs onClose. */
    public static Dialog showFullScreen(Context activity, final Runnable onClose) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = banner(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setTextSize(48);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        return dialog;
    }
}
