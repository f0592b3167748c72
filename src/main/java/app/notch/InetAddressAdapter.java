/*
 * A Gson adapter that maps InetAddress to and from its JSON string form, using JSON null for a
 * null address in both directions.
 */
package app.notch;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

public class InetAddressAdapter extends TypeAdapter {
    @Override
    public final Object read(JsonReader in) throws IOException {
        // a NULL token is a JSON null
        if (in.peek() != JsonToken.NULL) {
            // getByName may perform a DNS lookup for a host name; an unresolvable name throws
            // UnknownHostException, which is an IOException.
            return InetAddress.getByName(in.nextString());
        }
        in.nextNull();
        return null;
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        InetAddress address = (InetAddress) value;
        // Writes the numeric address text, not a host name.
        out.value(address == null ? null : address.getHostAddress());
    }
}
