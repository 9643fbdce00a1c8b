/*
 * A MoPub initialization callback that does nothing: the constructor ignores the activity and the
 * finish callback is empty.
 */
package app.ui.support;

import com.mopub.common.SdkInitializationListener;

import feed.reader.app.ui.activities.MainActivity;

public class MopubInitListener implements SdkInitializationListener {
    public MopubInitListener(final MainActivity activity) {

    }

    @Override
    public void onInitializationFinished() {
        /* MoPub SDK initialized.
         */
    }
}
