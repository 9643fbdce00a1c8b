// Stand-in for the datatransport schedule callback: told of a failed send, or null.
package transport;

public interface ScheduleCallback {
    void onException(Exception e);
}
