// Stand-in for Play services' wearable data map: String and long values by key, as bytes for a data item.
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    // The value under key (a String, a Long or null); null also when the key is absent.
    public Object get(String key) {
        return values.get(key);
    }

    // Per entry: the key, a type (0 null, 1 long, 2 text), the value. Text is UTF-8 after its length.
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                writeText(out, entry.getKey());
                Object value = entry.getValue();
                out.writeByte(value == null ? 0 : value instanceof Long ? 1 : 2);
                if (value instanceof Long) {
                    out.writeLong((Long) value);
                } else if (value != null) {
                    writeText(out, (String) value);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] data) {
        DataMap map = new DataMap();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            while (in.available() > 0) {
                String key = readText(in);
                int type = in.readByte();
                map.values.put(key, type == 1 ? (Object) in.readLong() : type == 2 ? readText(in) : null);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a data map", e);
        }
        return map;
    }

    private static void writeText(DataOutputStream out, String text) throws IOException {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(utf8.length);
        out.write(utf8);
    }

    private static String readText(DataInputStream in) throws IOException {
        byte[] utf8 = new byte[in.readInt()];
        in.readFully(utf8);
        return new String(utf8, StandardCharsets.UTF_8);
    }
}
