/*
 * Tests ScaledNumber: an int packs value*4 plus a decimal count in its low two bits, and toString
 * and toUnitString place the decimal point, pad with zeros and add the 万 or 亿 unit.
 */
package com.client.number;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScaledNumberTest {

    @Test
    public void packedIntCarriesValueTimesFourPlusDecimals() {
        // 4938 = 1234*4+2 gives 1234 with two decimals; -5 = -2*4+3 gives -2 with three decimals,
        // so -0.002; 1234*4 has no decimals.
        assertEquals("12.34", new ScaledNumber(4938).toString());
        assertEquals("-0.002", new ScaledNumber(-5).toString());
        assertEquals("1234", new ScaledNumber(1234 * 4).toString());
    }

    @Test
    public void decimalPointIsPlacedAndZeroPadded() {
        // The two-argument form takes value and decimal count directly; zeros fill in after the
        // point, as 5 with 3 decimals shows.
        assertEquals("0.005", new ScaledNumber(5, 3).toString());
        assertEquals("-0.05", new ScaledNumber(-5, 2).toString());
        assertEquals("-12.5", new ScaledNumber(-125, 1).toString());
        assertEquals("0.12345", new ScaledNumber(12345, 9).toString());
    }

    @Test
    public void oneDecimalMeansWanAndTwoMeanYi() {
        // The decimal count still places the point, and 1 adds 万 while 2 adds 亿; with 3 no unit is
        // added.
        assertEquals("1.5万", new ScaledNumber(15, 1).toUnitString());
        assertEquals("12.34亿", new ScaledNumber(1234, 2).toUnitString());
        assertEquals("0.005", new ScaledNumber(5, 3).toUnitString());
    }
}
