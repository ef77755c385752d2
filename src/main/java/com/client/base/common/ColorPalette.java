/*
 * Holds a 45-entry color table; lookups past its end return 0 instead of throwing.
 */
package com.client.base.common;

public class ColorPalette {
	protected int[] colors;
	
	public ColorPalette() {
        colors = new int[45];
}

	public final  int	getColor (int column) {
		if (colors != null && column < colors.length)
		return colors[column];
		
		return 0x00000000;
	}
}
