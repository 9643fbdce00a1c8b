// Stand-in for the datatransport CCT (log upload) backend: what a log request is sent with.
// The sending itself is TargetCallbacks kind 3 (gzip JSON POST, answer parsed as the CCT
// LogResponse); the encoder writes the payload's fields as one JSON object.
package cct;

import cctmodel.RequestPayload;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.net.URL;

public final class CctBackend {
    public final DataEncoder encoder = new JsonDataEncoderBuilder()
            .registerEncoder(RequestPayload.class, (RequestPayload payload, ObjectEncoderContext context) -> context
                    .add("logSource", payload.logSource)
                    .add("requestTimeMs", payload.requestTimeMs)
                    .add("logEvent", payload.logEvent))
            .build();
    public final int readTimeout;

    public CctBackend(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public static final class Request {
        public final URL url;
        public final String apiKey;
        public final RequestPayload payload;

        public Request(URL url, String apiKey, RequestPayload payload) {
            this.url = url;
            this.apiKey = apiKey;
            this.payload = payload;
        }
    }

    public static final class Response {
        public final int code;
        public final URL redirectUrl;
        public final long nextRequestMillis;

        public Response(int code, URL redirectUrl, long nextRequestMillis) {
            this.code = code;
            this.redirectUrl = redirectUrl;
            this.nextRequestMillis = nextRequestMillis;
        }
    }
}
