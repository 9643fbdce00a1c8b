/*
 * Serves as the single placeholder pager page: it inflates fragment_dummy and adds nothing to the
 * options menu. YoutubeListFragment puts it in its adapter whenever there are no real tab pages.
 */
package app.entrylist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.congoactualite.R;

/**
 * Placeholder page shown while no tabs are available.
 */
public class DummyFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(false);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedState) {
        // Passing false lets the container supply layout params only, because the pager attaches
        // the returned view itself.
        return inflater.inflate(R.layout.fragment_dummy, container, false);
    }
}
