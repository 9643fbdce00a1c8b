// Stand-in for the datatransport Transformer: turns an event into its payload.
package transport;

public interface PayloadTransformer<T, U> {
    U apply(T input);
}
