/*
 * Writes the little-endian binary layout that RecordFile parses: a 16-byte ASCII status, the field
 * count, a fixed header per field, the row count, the row data, then a heap of variable-length
 * values preceded by its size. Numbers are written inline in each row, while strings and blobs go
 * to the heap and their row slot holds an offset and a length into it.
 */
package com.client.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Builds RecordFile bytes for tests. */
public final class RecordFileBytes {

    /** Row values: Number for types 1,3,4,5,102,103; String for 9 and 101; byte[] for 14. */
    public static byte[] build(String status, String[] names, int[] types, Object[]... rows) {
        // Fixed capacities of 8192 and 4096 bytes bound a test file; larger input overflows the
        // buffer.
        ByteBuffer out = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
        // Byte order of the heap does not matter because only raw byte arrays are put into it.
        ByteBuffer heap = ByteBuffer.allocate(4096);
        // The status is padded with zero bytes or cut to exactly 16 bytes.
        out.put(Arrays.copyOf(status.getBytes(StandardCharsets.US_ASCII), 16)).putInt(names.length);
        for (int i = 0; i < names.length; i++) {
            int t = types[i];
            // Declared length is 1 for type 1, 2 for type 3, 4 for types 4, 102 and 103, and 8 for
            // all others, which covers type 5 and the heap types whose slot is offset plus length.
            int len = t == 1 ? 1 : t == 3 ? 2 : (t == 4 || t == 102 || t == 103) ? 4 : 8;
            // Each field header takes 60 bytes: a 16-byte name, type, length, a zero int and 32
            // zero bytes.
            out.put(Arrays.copyOf(names[i].getBytes(StandardCharsets.US_ASCII), 16))
                    .putInt(t).putInt(len).putInt(0).put(new byte[32]);
        }
        out.putInt(rows.length);
        for (Object[] row : rows) {
            for (int i = 0; i < names.length; i++) {
                Object v = row[i];
                switch (types[i]) {
                case 1: out.put(((Number) v).byteValue()); break;
                case 3: out.putShort(((Number) v).shortValue()); break;
                case 4: case 102: case 103: out.putInt(((Number) v).intValue()); break;
                case 5: out.putLong(((Number) v).longValue()); break;
                default:
                    // Type 9 strings are ASCII with a trailing NUL, type 101 strings are UTF-16LE
                    // with no terminator, and any other type must already be a byte array.
                    byte[] b = types[i] == 9 ? (v + "\0").getBytes(StandardCharsets.US_ASCII)
                            : types[i] == 101 ? ((String) v).getBytes(StandardCharsets.UTF_16LE) : (byte[]) v;
                    // The row slot is the value's heap offset followed by its length, 8 bytes in
                    // all.
                    out.putInt(heap.position()).putInt(b.length);
                    heap.put(b);
                }
            }
        }
        // The heap follows the rows, preceded by its length.
        out.putInt(heap.position()).put(heap.array(), 0, heap.position());
        // Returns only the bytes written, not the whole 8192-byte buffer.
        return Arrays.copyOf(out.array(), out.position());
    }

    public static byte[] concat(byte[]... parts) {
        // Joins the parts in order into one array sized to their total length, for files laid back
        // to back.
        ByteBuffer all = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(p -> p.length).sum());
        for (byte[] p : parts) all.put(p);
        return all.array();
    }
}
