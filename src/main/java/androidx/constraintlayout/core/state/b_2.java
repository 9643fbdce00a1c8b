package androidx.constraintlayout.core.state;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.JsonReader;

import androidx.constraintlayout.core.motion.utils.Easing;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import encoding.DataEncoder;

import app.entrylist.EntryDetailFragment;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Objects;

import reportjson.ReportJsonParser;

import reportmodel.CrashReport;
import reportmodel.FrameList;
import reportmodel.SearchObserver;

import serialization.ReportSerializer;

import storage.FeedSettingsFragment;

import transport.Encoding;
import transport.PayloadTransformer;
import transport.ScheduleCallback;

import versions.VersionComponent;

/**
 * Stateless callback whose behaviour is selected by {@link #a}.
 */
@SuppressWarnings("all")
public final class b_2 implements Interpolator, PayloadTransformer, FeedSettingsFragment.Function,
        VersionComponent.Extractor,
        ReportJsonParser.ObjectParser,
        ScheduleCallback, SuccessContinuation, OnFailureListener {
	
	/**
	 * Shared instances, one per kind.
	 */
	public static final b_2 b = new b_2(0);
    public static final b_2 c = new b_2(1);
    public static final b_2 d = new b_2(3);
    public static final b_2 e = new b_2(4);
    public static final b_2 f = new b_2(5);
    public static final b_2 g = new b_2(6);
    public static final b_2 h = new b_2(7);
    public static final b_2 i = new b_2(8);
    public static final b_2 j = new b_2(9);
    public static final b_2 k = new b_2(10);
    public static final b_2 l = new b_2(11);
    public static final b_2 m = new b_2(12);
    public static final b_2 n = new b_2(13);
	
	/**
	 * Selects the branch in each method. Each branch casts its argument to the type that branch
	 * expects.
	 */
	public final int a;

    @Override
    public float getInterpolation(float fraction) {
    	// Kind 0 uses one curve. Every other kind uses the other.
    	if(this.a == 0) {
    		return (float) Easing.getInterpolator("standard").get(fraction);
    	}else {
    		return (float) Easing.getInterpolator("accelerate").get(fraction);
    	}
     
    }

    @Override
    public void onException(Exception exc) {
    }

    @Override
    public void onFailure(Exception exc) {
        String tag = EntryDetailFragment.TAG;
    }

    @Override
    public Object readJson(JsonReader jsonReader) throws IOException {
    	// Kind 8 parses an entry and kind 9 builds a SearchObserver inline. Every other kind,
    	// including the k instance used for frames, parses a frame.
    	if(this.a == 8) {
    		return ReportJsonParser.parseEntry(jsonReader);
    	}
    	if(this.a == 9) {
    		DataEncoder encoder = ReportJsonParser.ENCODER;
            Integer importance = null;
            String name = null;
            FrameList frames = null;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                Objects.requireNonNull(nextName);
                switch (nextName) {
                    case "frames":
                        frames = ReportJsonParser.parseArray(jsonReader, k);
                        break;
                    case "importance":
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
                return new SearchObserver(name, importance.intValue(), frames, null);
            }
            throw new IllegalStateException("Missing required properties:" + missing);
    	}else {
    		return ReportJsonParser.parseFrame(jsonReader);
    	}
    }

    @Override
    public Object apply(Object obj) {
    	if(this.a == 4) {
    		Cursor cursor = (Cursor) obj;
            Encoding encoding = FeedSettingsFragment.DEFAULT_ENCODING;
            // Kind 4 returns the first row's column 0, or 0 for an empty cursor. Kind 5 returns
            // null instead, so an empty result differs from a stored zero.
            if (cursor.moveToNext()) {
                return Long.valueOf(cursor.getLong(0));
            }
            return 0L;
    	}else if(this.a == 5) {
    		Cursor cursor = (Cursor) obj;
            Encoding encoding = FeedSettingsFragment.DEFAULT_ENCODING;
            if (!cursor.moveToNext()) {
                return null;
            }
            return Long.valueOf(cursor.getLong(0));
    	}else if(this.a == 6) {
    		Cursor cursor = (Cursor) obj;
            Encoding encoding = FeedSettingsFragment.DEFAULT_ENCODING;
            // Kind 6 concatenates every row's blob in cursor order. For example, chunks of 3 and 5
            // bytes give one 8-byte array, and an empty cursor gives a zero-length array.
            ArrayList arrayList = new ArrayList();
            int totalLength = 0;
            while (cursor.moveToNext()) {
                byte[] blob = cursor.getBlob(0);
                arrayList.add(blob);
                totalLength += blob.length;
            }
            byte[] result = new byte[totalLength];
            int offset = 0;
            for (int index = 0; index < arrayList.size(); index++) {
                byte[] chunk = (byte[]) arrayList.get(index);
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
    public String detectDeviceType(Object obj) {
        Context context = (Context) obj;
        int sdkInt = Build.VERSION.SDK_INT;
        // The first matching feature wins. TV is checked on every SDK, the others only from the
        // shown API level upward. An empty string means no match.
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            return "tv";
        }
        if (sdkInt >= 20 && context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            return "watch";
        }
        if (sdkInt >= 23 && context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
            return "auto";
        }
        if (sdkInt >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
            return "embedded";
        }
        return "";
    }

    @Override
    public Task then(Object obj) {
        com.google.firebase.remoteconfig.internal.c_2.a_2 result = (com.google.firebase.remoteconfig.internal.c_2.a_2) obj;
        // Always completes with null, whatever result arrives.
        return Tasks.forResult(null);
    }

  

    public b_2(int kind) {
        this.a = kind;
    }

}
