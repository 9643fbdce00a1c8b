// Stand-in for the datatransport transport context: the backend a batch of events is delivered to.
package contexts;

public final class DeliveryContext {
    public final String backendName;

    public DeliveryContext(String backendName) {
        this.backendName = backendName;
    }
}
