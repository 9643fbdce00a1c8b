/*
 * Turns each start request into one posted notification and then stops the service. The title and
 * body extras become the notification text, and TargetCallbacks is applied through
 * NotificationCompat's extend step before building. When the package has a launch intent, that
 * intent is the tap action.
 */
package feed.reader.app.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.constraintlayout.core.state.TargetCallbacks;
import androidx.core.app.NotificationCompat;

import com.app.congoactualite.R;

/**
 * Shows an incoming notification, handed over as the start intent's "title" and "body" extras,
 * styled by TargetCallbacks's extender kind (channel, icon and colour); a tap opens the app.
 */
public class MyOSNotificationExtender extends Service {
    /**
     * This value is both the PendingIntent request code and the notification id, so each new
     * notification replaces the one shown before it.
     */
    public static final int REQUEST_CODE = 1001;
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BODY = "body";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent posts nothing, but the service still stops below.
        if (intent != null) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId = getString(R.string.notification_channel_one_signal_silent);
            // Notification channels exist from Android 8.0. Repeating the call for an existing id
            // does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                    .setContentText(intent.getStringExtra(EXTRA_BODY))
                    .setAutoCancel(true)
                    .extend(new TargetCallbacks(this));
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with the same request
                // code, and FLAG_IMMUTABLE is required on recent Android versions.
                builder.setContentIntent(PendingIntent.getActivity(this, REQUEST_CODE, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            manager.notify(REQUEST_CODE, builder.build());
        }
        // With its start id, stopSelf stops the service only if no later start has arrived.
        // START_NOT_STICKY keeps the system from restarting it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
