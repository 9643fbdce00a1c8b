// Stand-in for the Firebase encoders DataEncoder: writes a value to a Writer or to a String.
package encoding;

import java.io.IOException;
import java.io.Writer;

public interface DataEncoder {
    void encode(Object value, Writer writer) throws IOException;

    String encode(Object value);
}
