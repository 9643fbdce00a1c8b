// Stand-in for the CCT log response: how long the server asks the client to wait before the next request.
package cctmodel;

public final class LogResponse {
    public final long delayMillis;

    public LogResponse(long delayMillis) {
        this.delayMillis = delayMillis;
    }
}
