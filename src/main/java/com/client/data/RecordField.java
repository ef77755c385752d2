/*
 * Descriptor for one record column; defaultSize is each descriptor's byte size.
 */
package com.client.data;

public final class RecordField {
	// column fields
	public String name;
	public int type;
	public int length;
	public int offset;
	public String description;
	public static int defaultSize = 60;
}
