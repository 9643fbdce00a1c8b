// Stand-in for the datatransport payload Encoding (the format a payload is stored in): a type only.
package transport;

public final class Encoding {
}
