/*
 * Parses one or more binary record tables and reads typed column values row by row. parse walks
 * the header, field descriptors, rows and extra area, checks each length before reading, and keeps
 * a copy of only the bytes it consumed. Callers position on a row with seek or isAtEnd, which fill
 * fieldIndex with each column's place in that copy. The get methods read through fieldIndex, so
 * they need one of those calls first, and a call again after every row change.
 */
package com.client.data;

import com.client.number.ScaledNumber;

import java.util.Vector;

/**
 * Layout: 16-byte status, LE field count, 60-byte field descriptors, LE row count, fixed-size
 * rows, LE extra length, then extra bytes. Variable-length values live in the extra bytes.
 */
public final class RecordFile {
	// commond fields
	private String status; // status, "error" on failure
	private int rowCount;
	private int fieldCount;

	// data fields; offsets are relative to the copied data
	private int rowSize;
	/**
	 * Offset of the first row within data: 16-byte status, 4-byte field count, the descriptors and
	 * the 4-byte row count, so two fields give 16 + 4 + 120 + 4 = 144.
	 */
	protected int dataStart;
	/**
	 * Offset where the extra area begins, just past its 4-byte length; with 2 fields and 3 rows of
	 * 14 bytes it is 144 + 42 + 4 = 190.
	 */
	protected int dataEnd;
	/**
	 * Offset in data of the current row's first byte.
	 */
	private int position;

	// field descriptions
	private Vector fields = null;

	// binary data
	private byte[] data = null;
	/**
	 * Per field, the offset and byte length of its value in the current row; the length slot is
	 * set only for types 9, 101 and 14.
	 */
	private int[][] fieldIndex;

	public RecordFile() {
		reset();
	}

	/**
	 * When parse succeeds it replaces data with its own copy; any failure marks status as "error".
	 */
	public RecordFile(byte[] binary) {
		data = binary;

		reset();
		if (parse(binary, 0) < 0)
			status = "error";
	}

	private void reset() {
		dataStart = 0;
		position = 0;
		fields = new Vector();
		rowCount = 0;
		fieldCount = 0;
	}

	// returns the next offset, if -1 returned, this means that problems occured
	private int parse(byte serialized[], int start) {
		int offset = start;
		int bytesRemain = serialized.length - offset;

		if (bytesRemain < 16)
			return -1;

		// The status is read as single-byte chars and stops at the first zero byte.
		status = ByteUtils.bytesToString(serialized, offset, 16);
		offset += 16;
		bytesRemain -= 16;

		// parse record fields (structures)
		if (bytesRemain < 4)
			return -1;

		// The check that follows divides the remaining bytes by 60 rather than multiplying the
		// count, so a huge count cannot overflow; 130 bytes left allow at most 2 descriptors.
		fieldCount = ByteUtils.readInt(serialized, offset);
		offset += 4;
		bytesRemain -= 4;

		// check whether content is complete
		if ((fieldCount < 0)
				|| (bytesRemain / RecordField.defaultSize < fieldCount))
			return -1;

		int size = RecordField.defaultSize;
		if (fieldCount > 0) {
			// Descriptors are read with their own cursor; offset moves past all of them at once
			// after the loop.
			int fieldOffset = offset;
			try {
				for (int i = 0; i < fieldCount; i++) {
					RecordField field = new RecordField();
					field.name = ByteUtils.bytesToString(serialized, fieldOffset, 16);
					fieldOffset += 16;
					field.type = ByteUtils.readInt(serialized, fieldOffset);
					fieldOffset += 4;
					field.length = ByteUtils.readInt(serialized, fieldOffset);
					fieldOffset += 4;
					field.offset = ByteUtils.readInt(serialized, fieldOffset);
					fieldOffset += 4;
					// 32 bytes of UTF-16 give at most 16 description chars.
					field.description = ByteUtils.bytesToStringUtf16(
							serialized, fieldOffset, 32);
					fieldOffset += 32;

					fields.addElement(field);
				}

				// update building index
				fieldIndex = new int[fieldCount][2];
			} catch (Exception e) {
				// An exception while reading descriptors fails the whole parse.
				e.printStackTrace();
				return -1;
			}

			offset += fieldCount * size;
			bytesRemain -= fieldCount * size;
		}

		// Offsets read from the descriptors are replaced: fields are packed in order, so lengths
		// 4, 2, 8 give offsets 0, 4, 6 and a rowSize of 14. Types 9, 101 and 14 take 8 bytes
		// whatever their declared length, as loadIndex reads them.
		if (fieldCount > 0) {
			rowSize = 0;
			for (int i = 0; i < fieldCount; i++) {
				RecordField field = (RecordField) fields.elementAt(i);
				field.offset = rowSize;
				rowSize = rowSize + (((field.type == 9) || (field.type == 101) || (field.type == 14)) ? 8 : field.length);
			}
		} else if (fieldCount > 0) {
			int offset2 = ((RecordField) fields.elementAt(fieldCount - 1)).offset;
			rowSize = offset2
					+ ((RecordField) fields.elementAt(fieldCount - 1)).length;
		} else {
			// With no fields every row is zero bytes long.
			rowSize = 0;
		}

		// parse row count
		if (bytesRemain < 4)
			return -1;

		rowCount = ByteUtils.readInt(serialized, offset);
		offset += 4;
		bytesRemain -= 4;

		// parse data
		dataStart = RecordField.defaultSize * fieldCount + 16 + 8;
		// Offsets are relative to the copy made at the end, so dataStart does not depend on where
		// this table sits in serialized.
		position = dataStart;
		int dataLength = rowCount * rowSize;
		// A negative rowCount makes dataLength negative and rejects the input, as does a product
		// that wraps.
		if ((dataLength < 0) || (bytesRemain < dataLength) || ((long) rowCount * rowSize != dataLength))
			return -1;

		if (dataLength > 0) {
			offset += dataLength;
			bytesRemain -= dataLength;
		}

		if (bytesRemain < 4)
			return -1;

		// parse extra data
		dataLength = ByteUtils.readInt(serialized, offset);
		offset += 4;
		bytesRemain -= 4;
		dataEnd = rowCount * rowSize + 16 + RecordField.defaultSize * fieldCount + 12;
		// An extra-area length that is negative or larger than the bytes left rejects the table.
		if ((dataLength < 0) || (bytesRemain < dataLength))
			return -1;

		if (dataLength > 0) {
			offset += dataLength;
			bytesRemain -= dataLength;
		}

		// copy bytes out
		data = new byte[offset - start];
		System.arraycopy(serialized, start, data, 0, offset - start);

		return offset;
	}

	/**
	 * Parses tables back to back until the input is used up or one fails; the failed table and
	 * anything after it are dropped, while earlier tables are kept.
	 */
	public static RecordFile[] parseAll(byte serialized[]) {
		Vector recordVector = new Vector();
		int current = 0;
		while (current < serialized.length) {
			// parse the next record file
			RecordFile file = new RecordFile();
			current = file.parse(serialized, current);
			if (current == -1) // if parsing encounter error, break
				break;

			recordVector.addElement(file);
		}

		RecordFile[] outRecord = new RecordFile[recordVector.size()];
		for (int i = 0; i < recordVector.size(); i++) {
			outRecord[i] = (RecordFile) recordVector.elementAt(i);
		}

		return outRecord;
	}

	// ====================== Access functions ==========================
	public final boolean isError() {
		// Only the byte-array constructor sets "error"; parse otherwise keeps the status text it
		// read.
		return "error".compareTo(status) == 0;
	}

	public final String getStatus() {
		return status;
	}

	public final int getRowCount() {
		return rowCount;
	}

	public final int getFieldCount() {
		return fieldCount;
	}

	public final String getName(int index) {
		RecordField field = (RecordField) fields.elementAt(index);
		return (field != null) ? field.name : "";
	}

	public final String getDescription(int index) {
		RecordField field = (RecordField) fields.elementAt(index);
		return (field != null) ? field.description : "";
	}

	/**
	 * Linear, case-sensitive scan; when names repeat, the first match wins, and an absent name
	 * gives -1.
	 */
	private int indexOfField(String fieldName) {
		int i = 0;
		int size = fields.size();
		while (i < size) {
			RecordField field = (RecordField) fields.elementAt(i);
			if (field.name.equals(fieldName)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	private byte readByteAt(int index) {
		int offset = fieldIndex[index][0];
		return data[offset];
	}

	public final int getRawIntAt(int index) {
		int offset = fieldIndex[index][0];
		return ByteUtils.readInt(data, offset);
	}

	/**
	 * Decodes the stored byte length as UTF-16 little-endian and stops at the first zero char, so
	 * a length of 10 yields at most 5 chars.
	 */
	public final String getStringAt(int index) {
		int offset = fieldIndex[index][0];
		int dataSize = fieldIndex[index][1];
		return (dataSize == 0) ? "" : ByteUtils.bytesToStringUtf16(data,
				offset, dataSize);
	}

	/**
	 * One byte is dropped from the stored length as a terminator; length 0 becomes -1 and yields
	 * "", while length 6 reads up to 5 single-byte chars.
	 */
	private String readStringAt(int index) {
		int offset = fieldIndex[index][0];
		int length = fieldIndex[index][1];
		length--;
		return (length == -1) ? "" : ByteUtils.bytesToString(data, offset,
				length);
	}

	public final String getStringByName(String name) {
		int index = indexOfField(name);
		return (index != -1) ? getStringAt(index) : "";
	}

	public final String getStringValueByName(String name) {
		int index = indexOfField(name);
		return (index != -1) ? readStringAt(index) : "";
	}

	/**
	 * A missing name gives -1, which cannot be told apart from a stored -1.
	 */
	public final int getRawIntByName(String name) {
		int index = indexOfField(name);
		return (index != -1) ? getRawIntAt(index) : -1;
	}

	public final int getShortAt(int index) {
		int offset = fieldIndex[index][0];
		return ByteUtils.readShort(data, offset);
	}

	public final int getShortByName(String name) {
		int index = indexOfField(name);
		return (index != -1) ? getShortAt(index) : -1;
	}

	public final byte getByte(String name) {
		int index = indexOfField(name);
		return (index != -1) ? readByteAt(index) : -1;
	}

	// get amount
	public final ScaledNumber getAmount(int index) {
		int offset = fieldIndex[index][0];
		int val = ByteUtils.readInt(data, offset);

		return new ScaledNumber(val);
	}

	/**
	 * Rows have a fixed size, so row n starts at dataStart + n * rowSize; with 2 fields and
	 * 14-byte rows, row 2 starts at 144 + 28 = 172.
	 */
	public final void seek(int pos) {
		position = dataStart;

		for (int i = 0; i < pos; i++)
			position += rowSize;

		loadIndex();
	}

	/**
	 * Walks the fields in descriptor order from position; fixed fields point at their own bytes,
	 * while variable ones read an 8-byte pair in the row.
	 */
	private void loadIndex() {
		int offset = position;
		int i = 0;
		int size = fields.size();
		fieldIndex[i][0] = offset;

		while (i < size) {
			RecordField field = (RecordField) fields.elementAt(i);
			// variable-length fields store an (offset, length) pair in the row
			if ((field.type == 9)
					|| (field.type == 101)
					|| (field.type == 14)) {
				// The first int is relative to the extra area, so a stored 10 with a dataEnd of
				// 190 points at 200.
				fieldIndex[i][0] = dataEnd + ByteUtils.readInt(data, offset);
				fieldIndex[i][1] = ByteUtils.readInt(data, offset + 4);

				offset += 8;
			} else {
				fieldIndex[i][0] = offset;

				offset += field.length;
			}

			i++;
		}
	}

	public final byte[] getData() {
		return data;
	}

	public final void rewind() {
		position = dataStart;
	}

	/**
	 * dataEnd - 4 is the end of the last row, 186 in the 190 example; when rows remain, this also
	 * loads fieldIndex, so a loop can call isAtEnd, read, then skipRow.
	 */
	public final boolean isAtEnd() {
		if ((data == null) || (rowCount <= 0)
				|| (position >= (dataEnd - 4))) { // check position
			return true;
		} else {
			loadIndex();
			return false;
		}
	}

	/**
	 * Only moves position; fieldIndex stays on the old row until isAtEnd or seek runs.
	 */
	public final void skipRow() {
		position += rowSize;
	}

	/**
	 * Returns the first field of the first row as text, the same as readFirstValue.
	 */
	public final String readFirst() {
		seek(0);
		return getValueAsString(0);
	}

	public final String getValueAsString(int index) {
		String value = "";
		RecordField field = (RecordField) fields.elementAt(index);
		int type = (field != null) ? field.type : 0;

		// Types not handled below, including 14, give "".
		switch (type) {
		case 1: // 8-bit integer
			value = "" + (int) readByteAt(index);
			break;

		case 3: // 16-bit integer
			value = "" + getShortAt(index);
			break;

		case 4: // 32-bit integer
			value = "" + getRawIntAt(index);
			break;

		case 5: { // 64-bit integer
			int offset = fieldIndex[index][0];
			value = "" + ByteUtils.readLong(data, offset);
			break;
		}
		case 9: // single-byte string
			value = readStringAt(index);
			break;

		case 101: // UTF-16 string
			value = getStringAt(index);
			break;

		// Types 102 and 103 decode a packed amount; 103 adds a unit mark for scale codes 1 and 2.
		case 102: {
			value = getAmount(index).toString();
		}
			break;
		case 103: {
			value = getAmount(index).toUnitString();
		}
			break;
		default:
			break;
		}

		return value;
	}

	public final String readFirstValue() {
		seek(0);
		return getValueAsString(0);
	}

	public final String getValueByName(String name) {
		int index = indexOfField(name);
		return (index == -1) ? "" : getValueAsString(index);
	}

}
