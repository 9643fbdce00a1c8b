// Stand-in for the Crashlytics report JSON transform's encoder: writes crash reports as JSON.
package serialization;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import reportmodel.CrashReport;
import reportmodel.Frame;
import reportmodel.ReportEntry;
import reportmodel.ReportThread;

public final class ReportSerializer {
    public static final DataEncoder ENCODER = new JsonDataEncoderBuilder()
            .registerEncoder(CrashReport.class, (CrashReport report, ObjectEncoderContext context) -> context
                    .add("sessionId", report.sessionId)
                    .add("timestamp", report.timestamp)
                    .add("threads", report.threads)
                    .add("customAttributes", report.customAttributes))
            .registerEncoder(ReportThread.class, (ReportThread thread, ObjectEncoderContext context) -> context
                    .add("name", thread.name)
                    .add("importance", thread.importance)
                    .add("frames", thread.frames))
            .registerEncoder(Frame.class, (Frame frame, ObjectEncoderContext context) -> context
                    .add("pc", frame.pc)
                    .add("symbol", frame.symbol)
                    .add("file", frame.file)
                    .add("offset", frame.offset)
                    .add("importance", frame.importance))
            .registerEncoder(ReportEntry.class, (ReportEntry entry, ObjectEncoderContext context) -> context
                    .add("key", entry.key)
                    .add("value", entry.value))
            .build();

    private ReportSerializer() {
    }
}
