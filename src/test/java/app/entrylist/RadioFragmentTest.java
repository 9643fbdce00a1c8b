/*
 * Checks the radio section of MainActivity under Robolectric: the play button, the player service
 * it starts, the notification, and the station info dialog. Setup stores section index 4, builds
 * the activity, selects the radio menu item, and takes the RadioFragment tagged frag4 along with
 * station 0. That station's stream URI is registered with ShadowMediaPlayer so the player can
 * prepare it. Tests run the service themselves through a ServiceController fed with the intents
 * the fragment starts, and flush the main looper with idle() before reading views.
 */
package app.entrylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.app.congoactualite.R;

import feed.reader.app.ui.activities.MainActivity;
import feed.reader.app.ui.activities.RadioPlayerActivity;
import model.Station;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.y20k.transistor.RadioPlayerService;

@RunWith(RobolectricTestRunner.class)
public class RadioFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RadioFragment fragment;
    private Station station;

    @Before
    public void openRadioSection() {
        // the app comes back in the section it was left in: the radio
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("selected_fragment_index", 4).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the radio item and idling ensures the fragment transaction has run before the
        // lookup by tag.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nav_radio));
        idle();
        fragment = (RadioFragment) activity.getSupportFragmentManager().findFragmentByTag("frag4");
        station = Station.get(app, 0);
        // the stream the station's setting names, as the player will find it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.streamUri),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void playTapPlaysWithNotificationAndSecondTapStops() {
        fragment.rootView.findViewById(R.id.play_button).performClick();
        // The fragment only sends a start intent, which Robolectric records instead of running.
        // The test therefore builds the service from that intent with start id 1.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(station.streamUri, play.getStringExtra("STREAM_URI"));
        ServiceController<RadioPlayerService> service =
                Robolectric.buildService(RadioPlayerService.class, play).create().startCommand(0, 1);
        // Runs the main-looper work queued by the service start, so the label reads "Playing"
        // before it is checked.
        idle();
        assertEquals("Playing", text(R.id.station_state));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Reads what the service posted under id 101. Its delete intent carries the STOP action,
        // so swiping the notification away stops playback.
        Notification notification = shadowOf(manager).getNotification(101);
        assertEquals("Radio", manager.getNotificationChannel(notification.getChannelId()).getName().toString());
        assertEquals(station.name, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Swipe to stop", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("org.y20k.transistor.action.STOP",
                shadowOf(notification.deleteIntent).getSavedIntent().getAction());

        fragment.rootView.findViewById(R.id.play_button).performClick();
        // The second tap records a new intent, and feeding it to the same service as start id 2
        // stops playback. The label reads "Stopped" without an idle.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals("Stopped", text(R.id.station_state));
    }

    @Test
    public void notificationOpensPlayerScreenAboveMainActivity() {
        fragment.rootView.findViewById(R.id.play_button).performClick();
        // No service is built in this test, so the notification read here is present after the tap
        // alone.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101);
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // The content intent holds a stack, with MainActivity first and the SHOW_PLAYER intent
        // last, so leaving the player screen lands in the main activity.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent show = stack[stack.length - 1];
        assertEquals("org.y20k.transistor.action.SHOW_PLAYER", show.getAction());

        // Building the player from the last intent checks that it carries enough to show the
        // station's name.
        RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class, show).setup().get();
        assertEquals(station.name, ((TextView) player.findViewById(R.id.station_name)).getText().toString());
    }

    @Test
    public void stationTapShowsItsDialog() {
        fragment.rootView.findViewById(R.id.station_info).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the genre and the stream URI must appear in the dialog's message text.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains(station.genre));
        assertTrue(message.contains(station.streamUri));
    }

    private String text(int id) {
        return ((TextView) fragment.rootView.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper. Dialogs, fragment changes and label updates
        // posted there do not show until this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
