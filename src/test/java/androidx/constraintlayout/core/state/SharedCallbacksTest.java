/*
 * Checks the shared callbacks of SharedCallbacks. They parse a crash-report thread and a custom
 * attribute from JSON, serialise a whole report to UTF-8 JSON bytes, and report a thread that
 * lacks required fields. They also read a long or joined blobs from cursors and derive a device
 * type from the system features, which Robolectric's shadow package manager lets the test switch
 * on.
 */
package androidx.constraintlayout.core.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.MatrixCursor;
import android.util.JsonReader;

import java.io.StringReader;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reportmodel.CrashReport;
import reportmodel.Frame;
import reportmodel.ReportEntry;
import reportmodel.ReportThread;

@RunWith(RobolectricTestRunner.class)
public class SharedCallbacksTest {

    /**
     * Wraps literal JSON text for the parsers under test.
     */
    private static JsonReader json(String text) {
        return new JsonReader(new StringReader(text));
    }

    @Test
    public void reportJsonIsParsedAndSerialised() throws Exception {
        // The input carries an extra object that no assertion reads, so the parse has to get past
        // unknown keys.
        ReportThread thread = (ReportThread) SharedCallbacks.THREAD_PARSER.readJson(json("{\"importance\":4,\"extra\":{\"x\":1},\"name\":\"main\","
                + "\"frames\":[{\"pc\":16,\"symbol\":\"run\",\"file\":\"A.java\",\"offset\":2,\"importance\":4}]}"));
        assertEquals("main", thread.name);
        assertEquals(4, thread.importance);
        assertEquals("run", ((Frame) thread.frames.get(0)).symbol);
        ReportEntry entry = (ReportEntry) SharedCallbacks.CUSTOM_ATTRIBUTE_PARSER.readJson(json("{\"key\":\"user\",\"value\":\"u1\"}"));

        // The session id, a frame's pc and the attribute value must all survive serialisation; the
        // 99L passed to the constructor is never checked.
        byte[] bytes = (byte[]) SharedCallbacks.CRASH_REPORT_BYTES.apply(new CrashReport("s1", 99L, Collections.singletonList(thread), Collections.singletonList(entry)));
        JSONObject report = new JSONObject(new String(bytes, "UTF-8"));
        assertEquals("s1", report.getString("sessionId"));
        assertEquals(16, report.getJSONArray("threads").getJSONObject(0).getJSONArray("frames").getJSONObject(0).getLong("pc"));
        assertEquals("u1", report.getJSONArray("customAttributes").getJSONObject(0).getString("value"));
    }

    @Test
    public void malformedThreadJsonIsRejected() throws Exception {
        try {
            SharedCallbacks.THREAD_PARSER.readJson(json("{\"name\":\"main\"}"));
            fail();
        } catch (IllegalStateException e) {
            // Both missing fields are named in a single message, with importance before frames.
            assertEquals("Missing required properties: importance frames", e.getMessage());
        }
    }

    @Test
    public void cursorReaders() {
        MatrixCursor empty = new MatrixCursor(new String[]{"v"});
        // An empty cursor yields 0 from one reader and null from the other, and a row holding 12
        // makes the nullable reader return 12.
        assertEquals(0L, SharedCallbacks.FIRST_LONG_OR_ZERO.apply(empty));
        assertNull(SharedCallbacks.FIRST_LONG_OR_NULL.apply(empty));
        MatrixCursor one = new MatrixCursor(new String[]{"v"});
        one.addRow(new Object[]{12L});
        assertEquals(12L, SharedCallbacks.FIRST_LONG_OR_NULL.apply(one));
        MatrixCursor blobs = new MatrixCursor(new String[]{"b"});
        blobs.addRow(new Object[]{new byte[]{1, 2, 3}});
        blobs.addRow(new Object[]{new byte[]{4, 5}});
        // Blobs from every row are joined in row order, so 3 bytes and then 2 give 5.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, (byte[]) SharedCallbacks.JOINED_BLOBS.apply(blobs));
    }

    @Test
    public void deviceTypeFollowsSystemFeatures() {
        Context context = RuntimeEnvironment.getApplication();
        // With no device-type feature set, the result is an empty string.
        assertEquals("", SharedCallbacks.DEVICE_TYPE.extract(context));
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.type.watch", true);
        assertEquals("watch", SharedCallbacks.DEVICE_TYPE.extract(context));
        // The watch feature is still set at this point, so television takes precedence over watch.
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.type.television", true);
        assertEquals("tv", SharedCallbacks.DEVICE_TYPE.extract(context));
    }
}
