/*
 * Handles taps for a RadioFragment, with mode choosing the action. Mode 0 builds a share bundle
 * from the fragment's current station and opens a dialog through AppUtils. Any other mode toggles
 * playback: it flips the fragment's playing flag and sends PLAY or STOP to RadioPlayerService. On
 * play it also creates a notification channel on Oreo and up and posts a notification whose tap
 * opens the player activity and whose dismissal stops the service. Both paths read the fragment's
 * station, ids, player service and flag, and the station view is refreshed after either playback
 * branch.
 */
package app.entrylist;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.app.congoactualite.R;
import com.squareup.picasso.Picasso;

import feed.reader.app.ui.activities.RadioPlayerActivity;

import org.y20k.transistor.RadioPlayerService;

import app.helpers.AppUtils;
import timber.log.Timber;
import model.Station;

public final class StationClickListener implements View.OnClickListener {

    /**
     * 0 selects sharing; every other value selects the play/stop toggle.
     */
    public final int mode;
    public final RadioFragment fragment;

    public StationClickListener(RadioFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        switch (mode) {
            case 0:
                // Any exception while reading the station or building and showing the dialog is
                // printed and swallowed, so a tap with no station set shows nothing.
                try {
                    Station station = fragment.station;

                    final String genre = station.genre;
                    final String streamUri = station.streamUri;

                    final String title = fragment.getString(R.string.radio_listen_to, station.name);
                    final Bundle arguments = AppUtils.createShareBundle(title, genre, station.imageUrl, streamUri, fragment.getString(R.string.scheme_radio));
                    AppUtils.showDialog(fragment.getActivity(), fragment.getChildFragmentManager(), arguments);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Playback starts when nothing is playing or a different station is playing. A tap
                // on the station already playing stops it. The station view is refreshed after
                // either branch.
                // update player state
                if (!fragment.playing || fragment.stationId != fragment.playingStationId) {
                    // The flag is changed before updatePlayState runs; the stop branch mirrors
                    // this with false.
                    fragment.playing = true;
                    fragment.updatePlayState(fragment.getActivity());

                    // start playback service
                    RadioPlayerService playerService = fragment.playerService;
                    Context context = fragment.getActivity();
                    int stationId = fragment.stationId;
                    Station station = fragment.station;
                    Timber.d("starting playback service: %s", playerService.streamUri);
                    // The service object's streamUri is overwritten with the station's URI, and
                    // that same field then supplies the STREAM_URI extra, so the intent carries
                    // the newly chosen stream.
                    playerService.streamUri = station.streamUri;
                    Intent playIntent = new Intent(context, RadioPlayerService.class);
                    // Action strings and extra keys are plain literals, so they must stay
                    // identical to the ones the receiving service and activity check.
                    playIntent.setAction("org.y20k.transistor.action.PLAY");
                    playIntent.putExtra("STREAM_URI", playerService.streamUri);
                    context.startService(playIntent);

                    // create notification channel
                    if (AppUtils.hasOreo()) {
                        // This id must equal the one given to NotificationCompat.Builder below so
                        // the notification lands in this channel.
                        NotificationChannel channel = new NotificationChannel("new_posts_channel",
                                context.getString(R.string.notification_channel_radio), NotificationManager.IMPORTANCE_DEFAULT);
                        // VISIBILITY_PUBLIC lets the full notification content show on the lock
                        // screen.
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                                .createNotificationChannel(channel);
                    }

                    // build playback notification
                    String stationName = station.name;
                    String imageUrl = station.imageUrl;
                    String swipeToStop = context.getString(R.string.notification_swipe_to_stop);
                    int color = ContextCompat.getColor(context, R.color.app_primary_material_red);

                    Intent showPlayerIntent = new Intent(context, RadioPlayerActivity.class);
                    showPlayerIntent.setAction("org.y20k.transistor.action.SHOW_PLAYER");
                    // The station id is captured at tap time and travels in the notification's
                    // content intent.
                    showPlayerIntent.putExtra("STATION_ID", stationId);

                    Intent swipeIntent = new Intent(context, RadioPlayerService.class);
                    swipeIntent.setAction("org.y20k.transistor.action.STOP");

                    // Adding the activity's declared parent stack means a notification tap opens
                    // the player with its parents beneath it, so Back leads into the app rather
                    // than out of it.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(RadioPlayerActivity.class);
                    stackBuilder.addNextIntent(showPlayerIntent);
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
                    // request code 0, so a later play of another station carries the new
                    // STATION_ID. FLAG_IMMUTABLE stops others from altering the wrapped intent.
                    PendingIntent showPlayerPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // Used as the delete intent, so swiping the notification away sends STOP to
                    // the service, matching the swipe-to-stop text.
                    PendingIntent swipePendingIntent = PendingIntent.getService(context, 0, swipeIntent, PendingIntent.FLAG_IMMUTABLE);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "new_posts_channel");
                    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    builder.setSmallIcon(R.drawable.ic_notification_radio);
                    builder.setContentTitle(stationName);
                    builder.setContentText(swipeToStop);
                    builder.setColor(color);
                    // Shows time elapsed since the notification's timestamp instead of a fixed
                    // time.
                    builder.setUsesChronometer(true);
                    builder.setContentIntent(showPlayerPendingIntent);
                    builder.setDeleteIntent(swipePendingIntent);

                    // The custom layout starts with the built-in tower drawable, so the
                    // notification has an icon before the remote image arrives.
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_radio);
                    views.setImageViewResource(R.id.station_icon, R.drawable.radio_tower);
                    views.setTextViewText(R.id.station_name, stationName);
                    views.setTextViewText(R.id.station_slogan, swipeToStop);
                    builder.setCustomContentView(views);
                    Notification notification = builder.build();
                    try {
                        // Picasso loads the station image asynchronously, sets it into
                        // station_icon and re-posts the notification under id 101. That id matches
                        // the notify call below, so the image replaces this same notification.
                        // Exceptions are printed and the tower icon stays.
                        Picasso.get().load(imageUrl).into(views, R.id.station_icon, 101, notification);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (notification != null) {
                        // Posted at once with the placeholder icon; a later post with the same id
                        // 101 updates it instead of adding a second one.
                        NotificationManagerCompat.from(context).notify(101, notification);
                    }
                } else {
                    fragment.playing = false;
                    fragment.updatePlayState(fragment.getActivity());

                    // stop playback service
                    Context context = fragment.getActivity();
                    Timber.d("startActionStop() stopping playback service");
                    // The notification's delete intent fires this same STOP action, so a tap here
                    // and a swipe of the notification end playback the same way.
                    Intent stopIntent = new Intent(context, RadioPlayerService.class);
                    stopIntent.setAction("org.y20k.transistor.action.STOP");
                    context.startService(stopIntent);
                }
                // update station view
                fragment.updateStationView(fragment.getActivity());
                break;
        }
    }
}
