package feed.reader.app;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.app.congoactualite.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import data.DatabaseComponent;

/**
 * The app singleton: owns the database component, gives WorkManager its configuration (it starts
 * on demand), loads the remote-config defaults and makes Picasso's singleton ready.
 */
public class MyApplication extends Application implements Configuration.Provider {

    public DatabaseComponent databaseComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        databaseComponent = new DatabaseComponent(this);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // Picasso keeps the instance set by an earlier start in the same process
        }
    }

    public DatabaseComponent getDatabaseComponent() {
        return databaseComponent;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
