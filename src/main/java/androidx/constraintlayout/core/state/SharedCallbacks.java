/*
 * Adapts several unrelated single-method callback interfaces onto one class, where the final int
 * kind fixed at construction picks the branch each interface method runs. The behaviours are:
 * easing curves, device-type detection from system features, reading a first long or concatenated
 * blobs from a cursor, serialising a crash report to UTF-8 bytes, and JSON parsing of entries,
 * threads and frames. It also supplies no-op or null-completing task handlers. Instances hold
 * nothing but kind, so the shared constants can be reused freely. The thread parser passes
 * FRAME_PARSER to ReportJsonParser.parseArray, so readJson calls back into itself for each frame.
 */
package androidx.constraintlayout.core.state;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.JsonReader;

import androidx.constraintlayout.core.motion.utils.Easing;

import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Objects;

import reportjson.ReportJsonParser;

import reportmodel.CrashReport;
import reportmodel.FrameList;
import reportmodel.ReportThread;

import serialization.ReportSerializer;

import storage.SQLiteEventStore;

/**
 * Stateless callback whose behaviour is selected by {@link #kind}.
 */
@SuppressWarnings("all")
public final class SharedCallbacks implements Interpolator, Transformer, SQLiteEventStore.Function,
        LibraryVersionComponent.VersionExtractor,
        ReportJsonParser.ObjectParser,
        TransportScheduleCallback, SuccessContinuation, OnFailureListener {
	
	/**
	 * Shared instances, one per kind.
	 */
	public static final SharedCallbacks STANDARD_EASING = new SharedCallbacks(0);
    /**
     * getInterpolation tests only for kind 0, so this 1 takes the accelerate curve simply because
     * it is not 0.
     */
    public static final SharedCallbacks ACCELERATE_EASING = new SharedCallbacks(1);
    /**
     * extract and then(Object) never read kind, so the value given here does not change what they
     * do.
     */
    public static final SharedCallbacks DEVICE_TYPE = new SharedCallbacks(3);
    /**
     * FIRST_LONG_OR_ZERO and FIRST_LONG_OR_NULL differ only in what an empty cursor returns from
     * apply.
     */
    public static final SharedCallbacks FIRST_LONG_OR_ZERO = new SharedCallbacks(4);
    public static final SharedCallbacks FIRST_LONG_OR_NULL = new SharedCallbacks(5);
    public static final SharedCallbacks JOINED_BLOBS = new SharedCallbacks(6);
    /**
     * Kind 7 matches none of 4, 5 or 6 in apply, so it reaches the final branch that serialises a
     * CrashReport.
     */
    public static final SharedCallbacks CRASH_REPORT_BYTES = new SharedCallbacks(7);
    public static final SharedCallbacks CUSTOM_ATTRIBUTE_PARSER = new SharedCallbacks(8);
    public static final SharedCallbacks THREAD_PARSER = new SharedCallbacks(9);
    /**
     * Kind 10 falls past the checks for 8 and 9 in readJson and parses a frame; the thread branch
     * hands this instance to parseArray for each element of a frames array.
     */
    public static final SharedCallbacks FRAME_PARSER = new SharedCallbacks(10);
    /**
     * onSchedule and onFailure have empty bodies, so these two constants discard any exception
     * passed to them.
     */
    public static final SharedCallbacks IGNORE_SCHEDULE_RESULT = new SharedCallbacks(11);
    public static final SharedCallbacks IGNORE_FAILURE = new SharedCallbacks(12);
    public static final SharedCallbacks COMPLETE_WITH_NULL = new SharedCallbacks(13);
	
	/**
	 * Selects the branch in each method. Each branch casts its argument to the type that branch
	 * expects.
	 */
	public final int kind;

    @Override
    public float getInterpolation(float fraction) {
    	// Kind 0 uses one curve. Every other kind uses the other.
    	if(this.kind == 0) {
    		// The curve is looked up by name on every call, and its double result is narrowed to
    		// float.
    		return (float) Easing.getInterpolator("standard").get(fraction);
    	}else {
    		return (float) Easing.getInterpolator("accelerate").get(fraction);
    	}
     
    }

    /**
     * Any exception passed in, null or not, is dropped without logging or rethrowing.
     */
    @Override
    public void onSchedule(Exception exc) {
    }

    /**
     * The failure is swallowed, so a task listener registered with this instance has no visible
     * effect.
     */
    @Override
    public void onFailure(Exception exc) {
    }

    @Override
    public Object readJson(JsonReader jsonReader) throws IOException {
    	// Kind 8 parses an entry and kind 9 builds a ReportThread inline. Every other kind,
    	// including FRAME_PARSER, parses a frame.
    	if(this.kind == 8) {
    		return ReportJsonParser.parseEntry(jsonReader);
    	}
    	if(this.kind == 9) {
            // The fields start null so that a key absent from the object can be told apart from
            // one that was read.
            Integer importance = null;
            String name = null;
            FrameList frames = null;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                Objects.requireNonNull(nextName);
                switch (nextName) {
                    case "frames":
                        // Each array element goes through FRAME_PARSER, that is, the frame branch
                        // of this same method.
                        frames = ReportJsonParser.parseArray(jsonReader, FRAME_PARSER);
                        break;
                    case "importance":
                        // nextInt throws if the value is not a number that fits an int, and
                        // parsing stops there.
                        importance = Integer.valueOf(jsonReader.nextInt());
                        break;
                    case "name":
                        name = jsonReader.nextString();
                        Objects.requireNonNull(name, "Null name");
                        break;
                    default:
                        // Unknown keys are skipped, so extra fields do not break parsing.
                        jsonReader.skipValue();
                        break;
                }
            }
            // Consuming the closing brace leaves the reader just past this thread, as an enclosing
            // array loop needs.
            jsonReader.endObject();
            // Required fields are checked only after the whole object is read, so key order in the
            // JSON does not matter. Every absent field goes into one exception message.
            String missing = "";
            if (name == null) {
                missing = missing + " name";
            }
            if (importance == null) {
                missing = missing + " importance";
            }
            if (frames == null) {
                missing = missing + " frames";
            }
            if (missing.isEmpty()) {
                // importance is unboxed only after the null checks have passed.
                return new ReportThread(name, importance.intValue(), frames);
            }
            // For example, an object holding only "name" fails with "Missing required properties:
            // importance frames".
            throw new IllegalStateException("Missing required properties:" + missing);
    	}else {
    		return ReportJsonParser.parseFrame(jsonReader);
    	}
    }

    @Override
    public Object apply(Object obj) {
    	if(this.kind == 4) {
    		Cursor cursor = (Cursor) obj;
            // Kind 4 returns the first row's column 0, or 0 for an empty cursor. Kind 5 returns
            // null instead, so an empty result differs from a stored zero.
            if (cursor.moveToNext()) {
                return Long.valueOf(cursor.getLong(0));
            }
            // The zero is boxed to a Long, so callers of both kinds 4 and 5 receive the same type.
            return 0L;
    	}else if(this.kind == 5) {
    		Cursor cursor = (Cursor) obj;
            if (!cursor.moveToNext()) {
                return null;
            }
            return Long.valueOf(cursor.getLong(0));
    	}else if(this.kind == 6) {
    		Cursor cursor = (Cursor) obj;
            // Kind 6 concatenates every row's blob in cursor order. For example, chunks of 3 and 5
            // bytes give one 8-byte array, and an empty cursor gives a zero-length array.
            ArrayList blobs = new ArrayList();
            // The total is summed in a first pass so the result array is allocated once at its
            // exact size.
            int totalLength = 0;
            while (cursor.moveToNext()) {
                byte[] blob = cursor.getBlob(0);
                blobs.add(blob);
                totalLength += blob.length;
            }
            byte[] result = new byte[totalLength];
            int offset = 0;
            for (int index = 0; index < blobs.size(); index++) {
                byte[] chunk = (byte[]) blobs.get(index);
                System.arraycopy(chunk, 0, result, offset, chunk.length);
                offset += chunk.length;
            }
            return result;
    	}else {
    		CrashReport crashReport = (CrashReport) obj;
            // Any other kind serialises the crash report and returns its UTF-8 bytes.
            return ReportSerializer.ENCODER.encode(crashReport).getBytes(Charset.forName("UTF-8"));
    	}
    }

    @Override
    public String extract(Object obj) {
        Context context = (Context) obj;
        // SDK_INT is read once and then compared against each feature's minimum API level.
        int sdkInt = Build.VERSION.SDK_INT;
        // The first matching feature wins. TV is checked on every SDK, the others only from the
        // shown API level upward. An empty string means no match.
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            return "tv";
        }
        if (sdkInt >= Build.VERSION_CODES.KITKAT_WATCH && context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            return "watch";
        }
        if (sdkInt >= Build.VERSION_CODES.M && context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
            return "auto";
        }
        if (sdkInt >= Build.VERSION_CODES.O && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
            return "embedded";
        }
        return "";
    }

    @Override
    public Task then(Object obj) {
        // Always completes with null, whatever result arrives.
        return Tasks.forResult(null);
    }

  

    /**
     * The constructor is public, so kinds outside the constants can be made; an unmatched kind
     * takes each method's final fallback branch.
     */
    public SharedCallbacks(int kind) {
        this.kind = kind;
    }

}
