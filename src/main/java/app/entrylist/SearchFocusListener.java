/*
 * Copies the search box text into one of two screens when its focus changes, choosing the target
 * by kind: 0 for EntrySearchFragment, 1 for ListScreen. The query is copied whether focus is
 * gained or lost, and the screen's view model is told only when focus is gained. A failure while
 * reading the query is printed, and the focus notice still follows.
 */
package app.entrylist;

import android.view.View;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public SearchFocusListener(ListScreen listScreen) {
        this.kind = 1;
        this.target = listScreen;
    }

    public SearchFocusListener(EntrySearchFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            case 0: {
                EntrySearchFragment fragment = (EntrySearchFragment) this.target;
                try {
                    fragment.mCurrentSearchQuery = fragment.mSearchView.getQuery().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (hasFocus) {
                    fragment.mViewModel.onSearchFocus();
                }
                return;
            }
            // The default branch covers kind 1, the only other value either constructor sets.
            default: {
                ListScreen listScreen = (ListScreen) this.target;
                try {
                    listScreen.query = listScreen.searchView.getQuery().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (hasFocus) {
                    listScreen.viewModel.onSearchFocused();
                }
                return;
            }
        }
    }
}
