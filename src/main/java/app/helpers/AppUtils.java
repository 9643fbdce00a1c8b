/*
 * Static helpers with no state; the private constructor stops instances. Sharing goes through
 * createShareBundle, whose keys showShareDialog's dialog, shareWithPackage and showDialog read
 * back. Playback builds a watch URL and lets PreferenceUtils and IntentUtils pick the app. The
 * theme helpers all rest on isDark.
 */
package app.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.app.congoactualite.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.entrylist.ShareDialogFragment;
import youtube.IntentUtils;

/**
 * Small helpers shared by the screens: share bundles and intents, the YouTube player, assets,
 * theme colours and screen facts.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String readAsset(Context context, String fileName) throws IOException {
        // try-with-resources closes the asset stream even when reading fails, and any IOException
        // goes to the caller.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            // Decoding once at the end keeps intact a multi-byte character that is split across
            // two 8 KB reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Example: 16 dp at density 2.0 gives 32 px, and 15 dp at density 1.5 gives 22.5, rounded
        // to 23.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isNougatOrLater() {
        // N is API level 24; O, tested in hasOreo, is API level 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isTablet(Context context) {
        // Both the large and the extra-large size classes count, because the masked size value
        // grows with screen size.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The current theme is dark when its primary text colour is light. */
    public static boolean isDark(Context context) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.appTextColorPrimary, tv, true);
        // The alpha is forced opaque so that only the colour counts. A luminance above 0.5 means
        // light text, and so a dark theme.
        return ColorUtils.calculateLuminance(tv.data | 0xFF000000) > 0.5;
    }

    /** The image shown while a picture loads or when it fails. */
    public static int getPlaceholderImage(Context context) {
        // Uses the same luminance test, so a theme with light text gets the dark placeholder.
        return isDark(context) ? R.drawable.image_placeholder_dark : R.drawable.image_placeholder;
    }

    /** The refresh spinner's colour (true) or its background colour (false) for the current theme. */
    public static int getRefreshColors(Context context, boolean scheme) {
        if (scheme) return isDark(context) ? R.color.refresh_progress_dark : R.color.refresh_progress;
        return isDark(context) ? R.color.refresh_background_dark : R.color.refresh_background;
    }

    /** Tints the item's icon with the colour of the toolbar's text. */
    public static void tintMenuItem(Context context, MenuItem menuItem) {
        Drawable icon = menuItem.getIcon();
        if (icon == null) return;
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorOnPrimary, tv, true);
        // Mutating the wrapped drawable keeps the tint from reaching other users of the same icon
        // resource.
        icon = DrawableCompat.wrap(icon).mutate();
        DrawableCompat.setTint(icon, tv.data);
        menuItem.setIcon(icon);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * The arguments of the share dialog: "shareSubject" is the title and "shareBody" the link (for
     * a station, its genre); the image URL, the second URL (a station's stream) and the scheme go
     * along.
     */
    public static Bundle createShareBundle(String title, String link, String imageUrl, String url, String scheme) {
        Bundle bundle = new Bundle();
        // These keys are the ones shareWithPackage and showDialog read, so renaming one means
        // changing every reader too.
        bundle.putString("shareSubject", title);
        bundle.putString("shareBody", link);
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("url", url);
        bundle.putString("scheme", scheme);
        return bundle;
    }

    public static void showShareDialog(FragmentActivity activity, FragmentManager fragmentManager, Bundle bundle) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(bundle);
        // The fixed tag lets a caller find this dialog in the fragment manager.
        fragment.show(fragmentManager, "ShareDialogFragment");
    }

    /** The station dialog: the station's title, genre and stream. */
    public static void showDialog(FragmentActivity activity, FragmentManager fragmentManager, Bundle bundle) {
        new AlertDialog.Builder(activity)
                .setTitle(bundle.getString("shareSubject"))
                .setMessage(bundle.getString("shareBody") + "\n" + bundle.getString("url"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Sends the bundle's subject and link as text to the app with the given package; with no
     * package, or when that app is not installed, any app that shares text may take it.
     */
    public static void shareWithPackage(Activity activity, Bundle bundle, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, bundle.getString("shareSubject"))
                .putExtra(Intent.EXTRA_TEXT, bundle.getString("shareBody"));
        if (packageName != null) {
            try {
                // The package goes on a copy, so the original intent stays open to any app for the
                // chooser below.
                activity.startActivity(new Intent(intent).setPackage(packageName));
                return;
            } catch (ActivityNotFoundException e) {
                // not installed
            }
        }
        activity.startActivity(Intent.createChooser(intent, bundle.getString("shareSubject")));
    }

    public static String getChannelUrl(String channelId) {
        // The id is appended as it is, without URL encoding; getPlaylistUrl does the same.
        return "https://www.youtube.com/channel/" + channelId;
    }

    public static String getPlaylistUrl(String playlistId) {
        return "https://www.youtube.com/playlist?list=" + playlistId;
    }

    /**
     * Opens the video: in the YouTube app when the player mode is "0" and the app is installed,
     * else in the browser. A quality (video height in pixels, 0 = automatic) is asked for through
     * the "vq" parameter.
     */
    public static void playVideo(Activity activity, String videoId, int quality) {
        String url = "https://www.youtube.com/watch?v=" + videoId;
        // Example: 720 adds "&vq=hd720", 500 adds "&vq=large", and 0 or a negative quality adds
        // nothing.
        if (quality >= 1080) url += "&vq=hd1080";
        else if (quality >= 720) url += "&vq=hd720";
        else if (quality >= 480) url += "&vq=large";
        else if (quality >= 360) url += "&vq=medium";
        else if (quality > 0) url += "&vq=small";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // In any other mode no package is set, and the system picks whichever app handles the URL.
        if ("0".equals(PreferenceUtils.getYoutubePlayerMode(activity))) {
            intent.setPackage(IntentUtils.getYoutubePackage(activity));
        }
        activity.startActivity(intent);
    }
}
