/*
 * Resolves the primary colour of the user's chosen theme without an activity, by applying the
 * stored style to a freshly built Theme.
 */
package helpers;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import app.helpers.PreferenceUtils;

import com.app.congoactualite.R;
import feed.reader.app.ui.enums.Theme;

/** Values of the app's current theme (the one stored under theme_app). */
public class AppSettings {
    private final Context context;

    public AppSettings(Context context) {
        this.context = context;
    }

    /** The colorPrimary of the current theme. */
    public int getPrimaryColor() {
        // A new Theme leaves the context's own theme untouched; with resolveRefs true, a reference
        // to a colour resource is followed, so data holds the colour itself.
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(Theme.style(PreferenceUtils.getSelectedTheme(context)), true);
        TypedValue value = new TypedValue();
        theme.resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
