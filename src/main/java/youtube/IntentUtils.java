/*
 * Builds YouTube view intents that target the YouTube app when the package manager finds it
 * installed. Otherwise the package is left unset, so any app that handles the link can open it.
 */
package youtube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.helpers.AppUtils;

/**
 * Intents that open YouTube pages, in the YouTube app when it is installed.
 */
public final class IntentUtils {

    public static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private IntentUtils() {
    }

    /** The YouTube app's package, or null when it is not installed (any app may then open it). */
    public static String getYoutubePackage(Context context) {
        try {
            // The call serves only as an existence check: it throws NameNotFoundException when the
            // package is absent.
            context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
            return YOUTUBE_PACKAGE;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Intent getChannelIntent(Context context, String channelId) {
        // setPackage(null) leaves the intent untargeted, so without the YouTube app the system
        // resolves the channel url in the usual way.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getChannelUrl(channelId)))
                .setPackage(getYoutubePackage(context));
        addLaunchFlags(intent, context);
        return intent;
    }

    /** Outside an activity the intent needs a task of its own. */
    public static void addLaunchFlags(Intent intent, Context context) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
