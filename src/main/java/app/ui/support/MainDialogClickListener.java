/*
 * Handles a tap on an item in a list dialog by opening either the dialer or an email app with the
 * chosen entry. In mode 0 it removes the carrier and label suffixes and builds a tel: URI for
 * ACTION_DIAL. In any other mode it builds a mailto: URI for ACTION_SENDTO. Both launch through
 * safeStartActivity, so a device with no matching app does nothing.
 */
package app.ui.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.safedk.android.utils.Logger;

import feed.reader.app.ui.activities.MainActivity;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    /**
     * Indexed by the dialog's which argument, so the order must match the list the dialog shows.
     */
    public final String[] items;
    // 0 dials the chosen phone number, anything else mails the chosen address
    public final int mode;

    public MainDialogClickListener(final MainActivity activity, final String[] items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (mode) {
            case 0:
                // Each replace removes every occurrence of its suffix; "123 - Airtel", for
                // example, becomes "tel:123".
                String phone = String.format("tel:%s", items[which].replace(" - TTCL", "")
                        .replace(" - Airtel", "")
                        .replace(" - Halotel", "")
                        .replace(" - Tigo", "")
                        .replace(" - WhatsApp", ""));
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
                safeStartActivity(activity, callIntent);
                break;
            default:
                String email = String.format("mailto:%s", items[which]);
                // ACTION_SENDTO with a mailto: URI limits the choice to apps that handle email.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(email));
                safeStartActivity(activity, emailIntent);
                break;
        }
    }

    /**
     * Does nothing for a null intent, or when no app can handle it.
     */
    public static void safeStartActivity(final Activity activity, final Intent intent) {
        // The debug line is logged on every call, including a null intent.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        try {
            // Only ActivityNotFoundException is caught; any other exception from startActivity
            // reaches the caller.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
