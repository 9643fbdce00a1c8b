package androidx.appcompat.widget;

import app.entrylist.LegalDocsFragment;
import app.entrylist.YoutubeListFragment;
import app.helpers.PreferenceUtils;

/**
 * Posted by YoutubeListFragment while the YouTube terms are not accepted: asks for acceptance.
 * Accepting stores the preference, whose listener then loads the types.
 */
public final class c_2 implements Runnable {
    public final YoutubeListFragment fragment;

    public c_2(YoutubeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || fragment.getActivity() == null
                || PreferenceUtils.hasAcceptedPolicy(fragment.getActivity())
                || fragment.getChildFragmentManager().isStateSaved()
                || fragment.getChildFragmentManager().findFragmentByTag("legalDocsFragment") != null) {
            return;
        }
        LegalDocsFragment.newInstance(true).show(fragment.getChildFragmentManager(), "legalDocsFragment");
    }
}
