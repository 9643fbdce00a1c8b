/*
 * Each share target carries its icon, an ARGB brand colour and its app package, which is null for
 * ANDROID. Declaration order is the grid order, so reordering the constants reorders the grid.
 */
package social;

import com.app.congoactualite.R;

/**
 * The share targets of the share grid, in grid order. ANDROID is the system share sheet, so it
 * has no package.
 */
public enum SocialNetwork {
    ANDROID(R.drawable.ic_share_android, 0xFF3DDC84, null),
    FACEBOOK(R.drawable.ic_share_facebook, 0xFF1877F2, "com.facebook.katana"),
    TWITTER(R.drawable.ic_share_twitter, 0xFF1DA1F2, "com.twitter.android"),
    WHATSAPP(R.drawable.ic_share_whatsapp, 0xFF25D366, "com.whatsapp");

    public final int iconRes;
    public final int color;
    public final String packageName;

    SocialNetwork(int iconRes, int color, String packageName) {
        this.iconRes = iconRes;
        this.color = color;
        this.packageName = packageName;
    }
}
