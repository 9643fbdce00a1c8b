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
import reportmodel.SearchObserver;

@RunWith(RobolectricTestRunner.class)
public class B2CallbacksTest {

    private static JsonReader json(String text) {
        return new JsonReader(new StringReader(text));
    }

    @Test
    public void reportJsonIsParsedAndSerialised() throws Exception {
        SearchObserver thread = (SearchObserver) b_2.j.readJson(json("{\"importance\":4,\"extra\":{\"x\":1},\"name\":\"main\","
                + "\"frames\":[{\"pc\":16,\"symbol\":\"run\",\"file\":\"A.java\",\"offset\":2,\"importance\":4}]}"));
        assertEquals("main", thread.name);
        assertEquals(4, thread.importance);
        assertEquals("run", ((Frame) thread.frames.get(0)).symbol);
        ReportEntry entry = (ReportEntry) b_2.i.readJson(json("{\"key\":\"user\",\"value\":\"u1\"}"));

        byte[] bytes = (byte[]) b_2.h.apply(new CrashReport("s1", 99L, Collections.singletonList(thread), Collections.singletonList(entry)));
        JSONObject report = new JSONObject(new String(bytes, "UTF-8"));
        assertEquals("s1", report.getString("sessionId"));
        assertEquals(16, report.getJSONArray("threads").getJSONObject(0).getJSONArray("frames").getJSONObject(0).getLong("pc"));
        assertEquals("u1", report.getJSONArray("customAttributes").getJSONObject(0).getString("value"));
    }

    @Test
    public void malformedThreadJsonIsRejected() throws Exception {
        try {
            b_2.j.readJson(json("{\"name\":\"main\"}"));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Missing required properties: importance frames", e.getMessage());
        }
    }

    @Test
    public void cursorReaders() {
        MatrixCursor empty = new MatrixCursor(new String[]{"v"});
        assertEquals(0L, b_2.e.apply(empty));
        assertNull(b_2.f.apply(empty));
        MatrixCursor one = new MatrixCursor(new String[]{"v"});
        one.addRow(new Object[]{12L});
        assertEquals(12L, b_2.f.apply(one));
        MatrixCursor blobs = new MatrixCursor(new String[]{"b"});
        blobs.addRow(new Object[]{new byte[]{1, 2, 3}});
        blobs.addRow(new Object[]{new byte[]{4, 5}});
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, (byte[]) b_2.g.apply(blobs));
    }

    @Test
    public void deviceTypeFollowsSystemFeatures() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", b_2.d.detectDeviceType(context));
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.type.watch", true);
        assertEquals("watch", b_2.d.detectDeviceType(context));
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.type.television", true);
        assertEquals("tv", b_2.d.detectDeviceType(context));
    }
}
