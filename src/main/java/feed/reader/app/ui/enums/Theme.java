/*
 * Maps a theme id from 1 to 4 to its stored preference value, swatch colour and style through
 * three parallel arrays indexed by id minus one. It also maps a stored value back to its style by
 * a linear search.
 */
package feed.reader.app.ui.enums;

import com.app.congoactualite.R;

/**
 * The app's themes, each an int id 1..N: value(theme) is the value stored under the preference
 * theme_app, color(theme) the swatch colour shown in the theme dialog and style(theme) its style;
 * style(value) is the style for a stored value.
 */
public final class Theme {
    /**
     * The three arrays must keep the same length and order, because entry i of each one belongs to
     * theme id i+1.
     */
    private static final String[] VALUES = {"red", "blue", "green", "dark"};
    private static final int[] COLORS = {R.color.app_primary_material_red, R.color.theme_swatch_blue,
            R.color.theme_swatch_green, R.color.app_primary_dark_theme};
    private static final int[] STYLES = {R.style.AppTheme_Red, R.style.AppTheme_Blue,
            R.style.AppTheme_Green, R.style.AppTheme_Dark};

    public static int[] values() {
        return new int[]{1, 2, 3, 4};
    }

    public static String value(int theme) {
        // An id outside 1..4 throws ArrayIndexOutOfBoundsException; for example, value(2) reads
        // VALUES[1], which is "blue".
        return VALUES[theme - 1];
    }

    public static int color(int theme) {
        return COLORS[theme - 1];
    }

    public static int style(int theme) {
        return STYLES[theme - 1];
    }

    /** The style of the theme stored as value; the first theme when none or an unknown one is. */
    public static int style(String value) {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].equals(value)) {
                return STYLES[i];
            }
        }
        // A null value matches nothing, because equals is called on the array entry, so it falls
        // through to here.
        return STYLES[0];
    }
}
