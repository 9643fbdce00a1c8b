/*
 * Tests a TargetCallbacks class whose constructor picks one wrapped target, and whose methods each
 * hand a call on to that target. The tests cover easing curves, a clip-item predicate and a media
 * disconnect callback. They also cover a gzip JSON log upload against a local HTTP server, storage
 * tasks, cursor-to-map grouping, crash-report task continuations, remote-config fetch
 * continuations, and a page-indicator update on a live activity. Two further tests drive the
 * notification extender service and the detail pager directly. Every test builds its own objects,
 * so no state is shared between them.
 */
package androidx.constraintlayout.core.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.media2.session.MediaController;

import cct.CctBackend;
import cctmodel.RequestPayload;

import com.app.congoactualite.R;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.sun.net.httpserver.HttpServer;

import crash.NativeComponent;
import crash.NativeComponentDeferred;

import feed.reader.app.service.MyOSNotificationExtender;
import feed.reader.app.ui.activities.EntryDetailsActivity;

import helpers.AppSettings;

import app.entrylist.EntryPagerFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reports.ReportResult;
import reports.ReportSender;
import scheduling.StartupRescheduler;
import storage.SQLiteEventStore.KeyValuePair;

@RunWith(RobolectricTestRunner.class)
public class TargetCallbacksTest {

    @Test
    public void interpolatorsFollowTheirEasingCurves() {
        for (float x : new float[]{0f, 0.25f, 0.5f, 1f}) {
            // Agreement is checked only at the four sample points 0, 0.25, 0.5 and 1, to within
            // 1e-6, against the shared standard curve.
            assertEquals(SharedCallbacks.STANDARD_EASING.getInterpolation(x), new TargetCallbacks("standard").getInterpolation(x), 1e-6);
        }
        // The cubic string is parsed into a curve, and any such curve must end at 1 when x is 1;
        // the looser 1e-3 tolerance allows for the curve being solved numerically.
        assertEquals(1f, new TargetCallbacks("cubic(0.4, 0.05, 0.8, 0.7)").getInterpolation(1f), 1e-3);
        // At x = 0.5 the accelerating curve is still behind the standard one, which is what makes
        // it accelerate.
        assertTrue(SharedCallbacks.ACCELERATE_EASING.getInterpolation(0.5f) < SharedCallbacks.STANDARD_EASING.getInterpolation(0.5f));
    }

    @Test
    public void predicateAndMediaCallbackAreHandedOn() {
        // The cast chooses the Predicate constructor; the lambda keeps only items whose text
        // starts with "keep".
        TargetCallbacks keep = new TargetCallbacks((java.util.function.Predicate<ClipData.Item>) item -> item.getText().toString().startsWith("keep"));
        assertTrue(keep.test(new ClipData.Item("keep me")));
        assertFalse(keep.test(new ClipData.Item("drop me")));
        List<MediaController> closed = new ArrayList<>();
        // The cast chooses the MediaController constructor with a null controller; the test checks
        // only that run calls onDisconnected exactly once, not which controller it passes.
        new TargetCallbacks((MediaController) null).run(new MediaController.ControllerCallback() {
            @Override
            public void onDisconnected(MediaController controller) {
                closed.add(controller);
            }
        });
        assertEquals(1, closed.size());
    }

    @Test
    public void logRequestIsPostedAsGzipJsonAndItsAnswerRead() throws Exception {
        // Port 0 lets the system choose a free port, which is read back later through
        // getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A concurrent map is used because the handler writes on the server's thread while the
        // test reads on its own.
        Map<String, String> seen = new ConcurrentHashMap<>();
        // The handler records the encoding and key headers and the unzipped request body, then
        // answers with gzip JSON. That answer carries an extra "other" field and gives the wait
        // time as the string "1500".
        server.createContext("/log", exchange -> {
            seen.put("encoding", exchange.getRequestHeaders().getFirst("Content-Encoding"));
            seen.put("key", exchange.getRequestHeaders().getFirst("X-Goog-Api-Key"));
            seen.put("body", read(new GZIPInputStream(exchange.getRequestBody())));
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (OutputStream gzip = new GZIPOutputStream(answer)) {
                gzip.write("{\"other\":[1],\"nextRequestWaitMillis\":\"1500\"}".getBytes("UTF-8"));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            // The declared length is the compressed size, because the gzip stream was closed and
            // flushed into answer just above.
            exchange.sendResponseHeaders(200, answer.size());
            exchange.getResponseBody().write(answer.toByteArray());
            exchange.close();
        });
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + server.getAddress().getPort() + "/elsewhere");
            // A length of -1 sends no body, so the client sees only the 302 status and the
            // Location header.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        TargetCallbacks send = new TargetCallbacks(new CctBackend(5000));
        RequestPayload payload = new RequestPayload("news", 7L, Arrays.asList("a", "b"));
        try {
            // apply returns Object, so the response has to be cast.
            CctBackend.Response ok = (CctBackend.Response) send.apply(new CctBackend.Request(new URL(base + "/log"), "k1", payload));
            assertEquals(200, ok.code);
            // The quoted "1500" from the answer reaches the response as the long value 1500.
            assertEquals(1500L, ok.nextRequestMillis);
            assertEquals("gzip", seen.get("encoding"));
            assertEquals("k1", seen.get("key"));
            // The body shows how the payload is serialised: the first constructor argument becomes
            // logSource and the list becomes the logEvent array, so index 1 is "b".
            JSONObject body = new JSONObject(seen.get("body"));
            assertEquals("news", body.getString("logSource"));
            assertEquals("b", body.getJSONArray("logEvent").getString(1));

            // A null key is accepted. The redirect is not followed: the 302 comes back with the
            // Location resolved into redirectUrl.
            CctBackend.Response moved = (CctBackend.Response) send.apply(new CctBackend.Request(new URL(base + "/moved"), null, payload));
            assertEquals(302, moved.code);
            assertEquals("/elsewhere", moved.redirectUrl.getPath());
        } finally {
            server.stop(0);
        }
        // Binding and then closing a socket yields a port with no listener, so the connection is
        // refused. The assertion shows that this is reported as code 500 rather than thrown.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        URL nobody = new URL("http://127.0.0.1:" + closed.getLocalPort() + "/log");
        CctBackend.Response down = (CctBackend.Response) send.apply(new CctBackend.Request(nobody, null, payload));
        assertEquals(500, down.code);
    }

    @Test
    public void storageSectionsAndMetadataRowsRun() {
        // Each cast chooses a different storage constructor, and execute returns whatever the
        // wrapped lambda returns.
        assertEquals("done", new TargetCallbacks((storage.StorageTask) () -> "done").execute());
        assertEquals(42L, new TargetCallbacks((storage.StorageQuery) () -> 42L).execute());
        List<String> scheduled = new ArrayList<>();
        // The rescheduler takes a supplier of transport contexts and a callback of (context,
        // attempt). Running it schedules every context once with attempt 1, in supplier order, and
        // execute returns null.
        StartupRescheduler rescheduler = new StartupRescheduler(
                () -> Arrays.asList(transportContext("cct"), transportContext("log")),
                (context, attempt) -> scheduled.add(context.getBackendName() + attempt));
        assertNull(new TargetCallbacks(rescheduler).execute());
        assertEquals(Arrays.asList("cct1", "log1"), scheduled);

        // The three rows are ordered id 1, id 2, id 1, so grouping is shown to collect rows by id
        // whatever their order; name and value become one KeyValuePair.
        Map<Long, Set<KeyValuePair>> metadata = new HashMap<>();
        MatrixCursor rows = new MatrixCursor(new String[]{"id", "name", "value"});
        rows.addRow(new Object[]{1L, "a", "x"});
        rows.addRow(new Object[]{2L, "c", "z"});
        rows.addRow(new Object[]{1L, "b", "y"});
        assertNull(new TargetCallbacks(metadata).apply(rows));
        // The cursor can be closed before the checks because apply has already copied every row
        // into the map.
        rows.close();
        assertEquals(2, metadata.get(1L).size());
        assertTrue(metadata.get(1L).contains(new KeyValuePair("b", "y")));
        assertTrue(metadata.get(2L).contains(new KeyValuePair("c", "z")));
    }

    @Test
    public void crashReportCallbacks() throws Exception {
        NativeComponentDeferred deferred = new NativeComponentDeferred();
        NativeComponent component = new NativeComponent() {
        };
        // handle receives a provider, and the deferred component ends up holding what that
        // provider returns.
        new TargetCallbacks(deferred).handle(() -> component);
        assertSame(component, deferred.component.get());

        // A real temporary file stands for the report, so its deletion can be observed.
        File report = File.createTempFile("report", ".json");
        TargetCallbacks sent = new TargetCallbacks(new ReportSender());
        // A failed task yields FALSE and leaves the report file in place.
        assertEquals(Boolean.FALSE, sent.then(Tasks.forException(new Exception("offline"))));
        assertTrue(report.exists());
        // A successful result carrying the report yields TRUE and deletes the file.
        assertEquals(Boolean.TRUE, sent.then(Tasks.forResult(new ReportResult("s1", report))));
        assertFalse(report.exists());

        CountDownLatch latch = new CountDownLatch(2);
        // Each then call counts the latch down once, from 2 to 1.
        new TargetCallbacks(latch).then(Tasks.forResult("x"));
        assertEquals(1, latch.getCount());
    }

    @Test
    public void fetchContinuationsHandOnTheResult() {
        ConfigFetchHandler.FetchResponse fetched = new ConfigFetchHandler.FetchResponse();
        // The container passed to then is ignored; the task completes with the response given to
        // the constructor.
        assertSame(fetched, new TargetCallbacks(fetched).then(new ConfigContainer()).getResult());
        // The shared continuation always completes with a null result, whatever it is given.
        assertNull(SharedCallbacks.COMPLETE_WITH_NULL.then(fetched).getResult());
    }

    @Test
    public void extenderServiceShowsStyledNotification() {
        Context context = RuntimeEnvironment.getApplication();
        // The title and body extras stand for the push payload the extender reads.
        Intent push = new Intent(context, MyOSNotificationExtender.class)
                .putExtra(MyOSNotificationExtender.EXTRA_TITLE, "Breaking").putExtra(MyOSNotificationExtender.EXTRA_BODY, "News");
        // startCommand is given flags 0 and start id 1.
        Robolectric.buildService(MyOSNotificationExtender.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = context.getString(R.string.notification_channel_one_signal_silent);
        // The notification is posted under REQUEST_CODE as its id. The channel must exist, and the
        // icon, color and title must come from app resources, AppSettings and the intent.
        Notification shown = shadowOf(manager).getNotification(MyOSNotificationExtender.REQUEST_CODE);
        assertEquals(channel, shown.getChannelId());
        assertTrue(manager.getNotificationChannel(channel) != null);
        assertEquals(R.drawable.ic_notification, shown.getSmallIcon().getResId());
        assertEquals(new AppSettings(context).getPrimaryColor(), shown.color);
        assertEquals("Breaking", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pageCallbackShowsPositionAndSavesIt() throws Exception {
        EntryDetailsActivity activity = Robolectric.buildActivity(EntryDetailsActivity.class,
                new Intent().putExtra("id", 3)).setup().get();
        // Idling the main looper lets the activity's pending work, such as attaching the pager
        // fragment, finish before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        EntryPagerFragment pager = (EntryPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("EntryPagerFragment");
        // Replacing the adapter's ids fixes the total at 3, whatever the database holds.
        pager.pagerAdapter.entryIds = new int[]{5, 7, 9};
        // Position 1 is zero-based, so the subtitle reads "2/3". The same position is stored in
        // default preferences under "last_position" plus the pager's feedId.
        new TargetCallbacks(pager).updatePageIndicator(1, 3);
        assertEquals("2/3", activity.actionBar.getSubtitle().toString());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("last_position" + pager.feedId, -1));
    }

    private static TransportContext transportContext(String backendName) {
        // Only the backend name matters to the rescheduler test; DEFAULT priority just satisfies
        // the builder.
        return TransportContext.builder().setBackendName(backendName).setPriority(Priority.DEFAULT).build();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop stops once read returns -1 at end of stream; with a 4096-byte buffer a 0 return
        // does not occur.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
