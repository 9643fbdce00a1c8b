// Stand-in for the Firebase encoders EncodingException: a value the encoder cannot write.
package encoding;

public class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}
