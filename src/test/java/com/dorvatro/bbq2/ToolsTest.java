/*
 * Checks the Tools conversions between Fahrenheit and Celsius, and from hex strings to binary
 * strings, against fixed expected values.
 */
package com.dorvatro.bbq2;

import static org.junit.Assert.assertEquals;

import com.dorvatro.bbq2.tools.Tools;

import org.junit.Test;

public class ToolsTest {

    @Test
    public void conversionsRoundToTheKeypadLimits() {
        // The exact pairs -4°F/-20°C and 572°F/300°C fix the ends of the range; -2°F is -18.9°C
        // and 570°F is 298.9°C, so expecting -19 and 299 requires rounding to the nearest value,
        // since truncation would give -18 and 298.
        assertEquals(-19, Tools.FtoC(-2));
        assertEquals(300, Tools.FtoC(572));
        assertEquals(-20, Tools.FtoC(-4));
        assertEquals(299, Tools.FtoC(570));
        // -19°C is -2.2°F and 299°C is 570.2°F, so these must round to -2 and 570.
        assertEquals(-2, Tools.CtoF(-19));
        assertEquals(572, Tools.CtoF(300));
        assertEquals(-4, Tools.CtoF(-20));
        assertEquals(570, Tools.CtoF(299));
    }

    @Test
    public void eachHexDigitBecomesFourBits() {
        assertEquals("00100000", Tools.hexString2binaryString("20"));
        assertEquals("11000000", Tools.hexString2binaryString("C0"));
        // A single digit gives four bits, not a padded byte, so the output is always four times
        // the input's length.
        assertEquals("0001", Tools.hexString2binaryString("1"));
    }
}
