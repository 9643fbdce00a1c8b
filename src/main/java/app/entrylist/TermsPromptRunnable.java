/*
 * Shows the acceptance dialog at most once at a time, and only while the fragment can still host
 * it.
 */
package app.entrylist;

import app.helpers.PreferenceUtils;

/**
 * Posted by YoutubeListFragment while the YouTube terms are not accepted: asks for acceptance.
 * Accepting stores the preference, whose listener then loads the types.
 */
public final class TermsPromptRunnable implements Runnable {
    public final YoutubeListFragment fragment;

    public TermsPromptRunnable(YoutubeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Showing after the state is saved would throw, and the tag lookup keeps a second post
        // from stacking a second dialog.
        if (!fragment.isAdded() || fragment.getActivity() == null
                || PreferenceUtils.hasAcceptedPolicy(fragment.getActivity())
                || fragment.getChildFragmentManager().isStateSaved()
                || fragment.getChildFragmentManager().findFragmentByTag("legalDocsFragment") != null) {
            return;
        }
        LegalDocsFragment.newInstance(true).show(fragment.getChildFragmentManager(), "legalDocsFragment");
    }
}
