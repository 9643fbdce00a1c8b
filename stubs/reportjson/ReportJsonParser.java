// Stand-in for the Crashlytics report JSON transform: reads the parts of a crash report
// (custom attributes, frames, arrays of them) from JSON.
package reportjson;

import android.util.JsonReader;

import java.io.IOException;

import reportmodel.Frame;
import reportmodel.FrameList;
import reportmodel.ReportEntry;

public final class ReportJsonParser {
    private ReportJsonParser() {
    }

    public interface ObjectParser<T> {
        T readJson(JsonReader reader) throws IOException;
    }

    /** {"key": "...", "value": "..."} */
    public static Object parseEntry(JsonReader reader) throws IOException {
        String key = null;
        String value = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "key":
                    key = reader.nextString();
                    break;
                case "value":
                    value = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return new ReportEntry(key, value);
    }

    /** {"pc": n, "symbol": "...", "file": "...", "offset": n, "importance": n} */
    public static Object parseFrame(JsonReader reader) throws IOException {
        long pc = 0;
        long offset = 0;
        int importance = 0;
        String symbol = null;
        String file = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "pc":
                    pc = reader.nextLong();
                    break;
                case "symbol":
                    symbol = reader.nextString();
                    break;
                case "file":
                    file = reader.nextString();
                    break;
                case "offset":
                    offset = reader.nextLong();
                    break;
                case "importance":
                    importance = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return new Frame(pc, symbol, file, offset, importance);
    }

    public static FrameList parseArray(JsonReader reader, ObjectParser parser) throws IOException {
        FrameList items = new FrameList();
        reader.beginArray();
        while (reader.hasNext()) {
            items.add(parser.readJson(reader));
        }
        reader.endArray();
        return items;
    }
}
