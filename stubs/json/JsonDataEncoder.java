// Stand-in for the Firebase JSON data encoder: writes strings, numbers, lists and the
// model classes it is built with (each as an object of its public fields) as JSON; any other
// type throws EncodingException.
package json;

import android.util.JsonWriter;

import encoding.DataEncoder;
import encoding.EncodingException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class JsonDataEncoder implements DataEncoder {
    private final Set<Class<?>> types;

    public JsonDataEncoder(Class<?>... types) {
        this.types = new HashSet<>(Arrays.asList(types));
    }

    @Override
    public void encode(Object value, Writer writer) throws IOException {
        JsonWriter json = new JsonWriter(writer);
        write(json, value);
        json.flush();
    }

    @Override
    public String encode(Object value) {
        StringWriter out = new StringWriter();
        try {
            encode(value, out);
        } catch (IOException e) {
            throw new EncodingException(e.toString());
        }
        return out.toString();
    }

    private void write(JsonWriter json, Object value) throws IOException {
        if (value == null) {
            json.nullValue();
        } else if (value instanceof String) {
            json.value((String) value);
        } else if (value instanceof Number) {
            json.value((Number) value);
        } else if (value instanceof Iterable) {
            json.beginArray();
            for (Object item : (Iterable<?>) value) {
                write(json, item);
            }
            json.endArray();
        } else if (types.contains(value.getClass())) {
            json.beginObject();
            for (Field field : value.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                json.name(field.getName());
                try {
                    write(json, field.get(value));
                } catch (IllegalAccessException e) {
                    throw new EncodingException(e.toString());
                }
            }
            json.endObject();
        } else {
            throw new EncodingException("No encoder for " + value.getClass().getName());
        }
    }
}
