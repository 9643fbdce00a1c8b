// Stand-in for the CCT batched log request: the events of one log source, sent as one JSON body.
package cctmodel;

import java.util.List;

public final class RequestPayload {
    public final String logSource;
    public final long requestTimeMs;
    public final List<String> logEvent;

    public RequestPayload(String logSource, long requestTimeMs, List<String> logEvent) {
        this.logSource = logSource;
        this.requestTimeMs = requestTimeMs;
        this.logEvent = logEvent;
    }
}
