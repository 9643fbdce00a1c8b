/*
 * Handles taps on the share buttons of an EntryDetailFragment, with the action code picking the
 * target. Codes 0, 1 and 2 share to Facebook, Twitter and WhatsApp, either through the fragment's
 * own sharing or by handing the bundle to that app's package, depending on AdConfig; any other
 * code opens a general share dialog.
 */
package app.entrylist;

import android.os.Bundle;
import android.view.View;

import com.app.congoactualite.R;

import config.AdConfig;
import app.helpers.AppUtils;
import history.SearchHistory;
import social.SocialNetwork;

public final class ShareClickListener implements View.OnClickListener {

    public final int action;
    public final EntryDetailFragment fragment;

    public ShareClickListener(EntryDetailFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The bundle is rebuilt on every tap from the fragment's current title, link and
        // description, so it follows whatever entry is shown; the link is passed twice.
        final Bundle bundle = AppUtils.createShareBundle(fragment.title, fragment.link, fragment.description, fragment.link, fragment.getString(R.string.scheme_my_app));
        switch (action) {
            case 0:
                if (AdConfig.useInAppSharing()) {
                    fragment.shareInApp(bundle, SocialNetwork.FACEBOOK);
                } else {
                    AppUtils.shareWithPackage(fragment.getActivity(), bundle, SocialNetwork.FACEBOOK.packageName);
                }
                // Each direct share also records the title and link in SearchHistory; the general
                // dialog path adds nothing.
                SearchHistory.add(fragment.getActivity(), fragment.title, fragment.link);
                break;
            case 1:
                if (AdConfig.useInAppSharing()) {
                    fragment.shareInApp(bundle, SocialNetwork.TWITTER);
                } else {
                    AppUtils.shareWithPackage(fragment.getActivity(), bundle, SocialNetwork.TWITTER.packageName);
                }
                SearchHistory.add(fragment.getActivity(), fragment.title, fragment.link);
                break;
            case 2:
                if (AdConfig.useInAppSharing()) {
                    fragment.shareInApp(bundle, SocialNetwork.WHATSAPP);
                } else {
                    AppUtils.shareWithPackage(fragment.getActivity(), bundle, SocialNetwork.WHATSAPP.packageName);
                }
                SearchHistory.add(fragment.getActivity(), fragment.title, fragment.link);
                break;
            default:
                AppUtils.showShareDialog(fragment.getActivity(), fragment.getChildFragmentManager(), bundle);
                break;
        }
    }
}
