// Stand-in for the app's quote and trading server (not the real one): writes RecordFiles in the
// layout com.client.data.RecordFile reads (all integers little-endian).
package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class RecordWriter
{
	/** Field types as RecordFile.getValueAsString reads them. */
	public static final int BYTE = 1, SHORT = 3, INT = 4, LONG = 5, ASCII = 9, TEXT = 101, BLOB = 14, NUM = 102, UNIT_NUM = 103;

	private final String status;
	private final List<Object[]> fields = new ArrayList<>(); // {name, type, description}
	private final List<Object[]> rows = new ArrayList<>();

	public RecordWriter(String status)
	{
		this.status = status;
	}

	public RecordWriter field(String name, int type, String description)
	{
		fields.add(new Object[] { name, type, description });
		return this;
	}

	public RecordWriter field(String name, int type)
	{
		return field(name, type, name);
	}

	/** One value per field: Number for 1/3/4/5/102/103 (102/103 packed, see packed), String for 9/101, byte[] for 14. */
	public RecordWriter row(Object... values)
	{
		if (values.length != fields.size())
			throw new IllegalArgumentException("row has " + values.length + " values, file has " + fields.size() + " fields");
		rows.add(values);
		return this;
	}

	/** ScaledNumber packing for types 102/103: 12.34 = packed(1234, 2); for 103 decimals 1 means 万, 2 means 亿. */
	public static int packed(long unscaled, int decimals)
	{
		return (int) (unscaled * 4 + decimals);
	}

	static int length(int type)
	{
		switch (type)
		{
		case BYTE: return 1;
		case SHORT: return 2;
		case INT: case NUM: case UNIT_NUM: return 4;
		default: return 8; // 5, and the heap references 9/101/14
		}
	}

	public byte[] toBytes()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream heap = new ByteArrayOutputStream();
		out.writeBytes(fixed(status.getBytes(StandardCharsets.US_ASCII), 16));
		int32(out, fields.size());
		for (Object[] f : fields)
		{
			int type = (Integer) f[1];
			out.writeBytes(fixed(((String) f[0]).getBytes(StandardCharsets.US_ASCII), 16));
			int32(out, type);
			int32(out, length(type));
			int32(out, 0); // offset: recomputed by the reader
			out.writeBytes(fixed(((String) f[2]).getBytes(StandardCharsets.UTF_16LE), 32));
		}
		int32(out, rows.size());
		for (Object[] row : rows)
		{
			for (int i = 0; i < row.length; i++)
			{
				int type = (Integer) fields.get(i)[1];
				Object v = row[i];
				switch (type)
				{
				case BYTE: out.write(((Number) v).intValue()); break;
				case SHORT: int16(out, ((Number) v).intValue()); break;
				case INT: case NUM: case UNIT_NUM: int32(out, ((Number) v).intValue()); break;
				case LONG: long v64 = ((Number) v).longValue(); int32(out, (int) v64); int32(out, (int) (v64 >>> 32)); break;
				case ASCII: case TEXT: case BLOB:
					byte[] b = type == BLOB ? (byte[]) v
						: type == TEXT ? String.valueOf(v).getBytes(StandardCharsets.UTF_16LE)
						: (v + "\0").getBytes(StandardCharsets.US_ASCII); // NUL counted in the length
					int32(out, heap.size());
					int32(out, b.length);
					heap.writeBytes(b);
					break;
				default: out.writeBytes(new byte[length(type)]);
				}
			}
		}
		int32(out, heap.size());
		out.writeBytes(heap.toByteArray());
		return out.toByteArray();
	}

	/** Error file: status "error", one string field, one row holding the message. */
	public static byte[] error(String message)
	{
		return new RecordWriter("error").field("errmsg", TEXT, "错误信息").row(message).toBytes();
	}

	private static byte[] fixed(byte[] b, int size)
	{
		byte[] r = new byte[size];
		System.arraycopy(b, 0, r, 0, Math.min(b.length, size));
		return r;
	}

	static void int32(ByteArrayOutputStream o, int v)
	{
		o.write(v); o.write(v >>> 8); o.write(v >>> 16); o.write(v >>> 24);
	}

	private static void int16(ByteArrayOutputStream o, int v)
	{
		o.write(v); o.write(v >>> 8);
	}
}
