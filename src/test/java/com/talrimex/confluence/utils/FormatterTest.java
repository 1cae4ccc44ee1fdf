/*
 * Checks Formatter's hex dump: two lowercase hex digits for each byte, then "; " and the
 * characters with unprintable ones as dots, wrapping every nineteen bytes; a char gives four
 * digits.
 */
package com.talrimex.confluence.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatterTest {

    @Test
    public void dumpsHexThenPrintableCharacters() {
        assertEquals("41 42 0a ; AB.\n", Formatter.dumpHex("AB\n"));
        assertEquals("ff", Formatter.byteToHex((byte) 0xff));
        assertEquals("00e9", Formatter.charToHex('\u00e9'));
    }

    @Test
    public void wrapsTheDumpAtNineteenBytesALine() {
        String line = "61 ".repeat(19) + "; " + "a".repeat(19) + "\n";
        assertEquals(line + "61 ; a\n", Formatter.dumpHex("a".repeat(20)));
    }
}
