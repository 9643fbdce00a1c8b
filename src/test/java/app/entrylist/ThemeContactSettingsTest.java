/*
 * Exercises MainActivity's menu items for theme, feedback, call, mail and settings under
 * Robolectric. Setup stores section 4, the radio, so the activity comes up there. It also keeps
 * the ActivityController, because a theme pick recreates the activity and controller.get() then
 * returns the new instance. Each test selects a menu item through select(), which idles the main
 * looper so the dialog or fragment is shown. It then acts on that dialog and checks the stored
 * preference or the intent the activity starts.
 */
package app.entrylist;

import static app.entrylist.DetailTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.app.congoactualite.R;

import feed.reader.app.ui.activities.MainActivity;
import feed.reader.app.ui.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeContactSettingsTest {
    /**
     * The application's default preferences, where the app keeps theme_app and video_quality, so
     * the asserts see what the app wrote.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // the app comes back in the section it was left in: the radio
        prefs.edit().putInt("selected_fragment_index", 4).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void pickedThemeIsStoredAndMainActivityComesBackInIt() {
        select(R.id.nav_themes);
        ThemeDialogFragment dialog = (ThemeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("themeDialog");
        // The swatch grid is found by type inside the dialog's window rather than by id.
        GridView grid = find(dialog.getDialog().getWindow().getDecorView(), GridView.class);
        // Clicks position 1 without a view. The stored "blue" shows that position 1 is the blue
        // swatch.
        grid.performItemClick(null, 1, 1);
        idle();

        assertEquals("blue", prefs.getString("theme_app", null));
        // The pick recreates the activity, so the controller holds a new instance. That instance
        // must resolve colorPrimary to the blue swatch colour and still show the Radio section.
        assertNotSame(activity, controller.get());
        TypedValue primary = new TypedValue();
        controller.get().getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(activity.getColor(R.color.theme_swatch_blue), primary.data);
        assertEquals("Radio", controller.get().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void contactDialogRefusesEmptyMessageAndMailsFilledOne() {
        ContactDeveloperDialog dialog = openContactDialog();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // An empty message starts no intent and sets an error on the message layout instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(dialog.messageLayout.getError());

        // Opened afresh for the second tap. The mail body puts the typed message first, then the
        // deviceDetails text, and ends with the version line.
        dialog = openContactDialog();
        dialog.messageInput.setText("The radio is great");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address comes from the developer_email resource, not from the dialog.
        assertEquals("mailto:" + activity.getString(R.string.developer_email), mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("The radio is great"));
        assertTrue(body.contains(dialog.deviceDetails.getText()));
        assertTrue(body.endsWith("App version: 1.0"));
    }

    @Test
    public void contactListDialsOrMailsThePickedItem() {
        // Phone entries read like "<number> - <label>", and the dial URI keeps only the part
        // before " - ". For example, an entry "0812 - Desk" would dial tel:0812.
        String phone = activity.getResources().getStringArray(R.array.contact_phones)[0];
        select(R.id.nav_call);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone.substring(0, phone.indexOf(" - ")), dial.getDataString());

        // Mail entries are plain addresses, used whole after mailto:.
        String mail = activity.getResources().getStringArray(R.array.contact_emails)[0];
        select(R.id.nav_mail);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto:" + mail, send.getDataString());

        // with no mail app installed the pick does nothing (it threw before)
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select(R.id.nav_mail);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsShowAndChangeValues() {
        select(R.id.nav_settings);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The settings screen is built from the intent the menu item recorded, since Robolectric
        // does not start it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        ListPreference quality = (ListPreference) settings.findPreference("video_quality");
        // With nothing stored, the summaries show the defaults.
        assertEquals("Automatic", quality.getSummary());
        assertEquals("Red", settings.findPreference("theme_app").getSummary());

        quality.performClick(settings.getPreferenceScreen());
        // Item 3 of the quality list is the one stored as "720", with the summary "720p".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // the list posts its dismiss to the dialog's decor view, which Robolectric does not attach
        quality.getDialog().dismiss();
        idle();
        assertEquals("720", prefs.getString("video_quality", null));
        assertEquals("720p", quality.getSummary());
    }

    private ContactDeveloperDialog openContactDialog() {
        select(R.id.nav_feedback);
        return (ContactDeveloperDialog) activity.getSupportFragmentManager().findFragmentByTag("contactDeveloperDialog");
    }

    private void select(int itemId) {
        // Calls the activity's menu handler directly with a RoboMenuItem of that id, then idles so
        // whatever it queued has run.
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
