// Stand-in for the datatransport payload Encoding: the name of a payload format.
package transport;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        this.name = name;
    }
}
