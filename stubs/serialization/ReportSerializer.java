// Stand-in for the Crashlytics report JSON transform's encoder: writes crash reports as JSON.
package serialization;

import encoding.DataEncoder;

import json.JsonDataEncoder;

import reportmodel.CrashReport;
import reportmodel.Frame;
import reportmodel.ReportEntry;
import reportmodel.ReportThread;

public final class ReportSerializer {
    public static final DataEncoder ENCODER =
            new JsonDataEncoder(CrashReport.class, ReportThread.class, Frame.class, ReportEntry.class);

    private ReportSerializer() {
    }
}
