/*
 * Created before any activity. onCreate builds the single DatabaseComponent that
 * getDatabaseComponent hands out, so every screen reaches one database.
 */
package feed.reader.app;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.app.congoactualite.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import data.DatabaseComponent;

import timber.log.Timber;

/**
 * The app singleton: owns the database component, gives WorkManager its configuration (it starts
 * on demand), loads the remote-config defaults, makes Picasso's singleton ready and plants the
 * Timber tree that writes the app's debug log.
 */
public class MyApplication extends Application implements Configuration.Provider {

    public DatabaseComponent databaseComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        databaseComponent = new DatabaseComponent(this);
        // The defaults load asynchronously; until they land, remote-config getters such as
        // AdConfig.useInAppSharing return the library's own static defaults.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // Picasso keeps the instance set by an earlier start in the same process
        }
        // Checked so a repeated start in the same process does not plant a second tree and log
        // every line twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
    }

    public DatabaseComponent getDatabaseComponent() {
        return databaseComponent;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager asks for this on first use and gets the default configuration.
        return new Configuration.Builder().build();
    }
}
