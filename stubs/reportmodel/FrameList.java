// Stand-in for the Crashlytics report's immutable list: the items of one parsed JSON array.
package reportmodel;

import java.util.ArrayList;

public final class FrameList extends ArrayList<Object> {
}
