package com.talrimex.confluence.utils;

public class Formatter {

    /**
     * Dump the bytes of a string as hex lines followed by their printable characters
     *
     */
    public static String dumpHex(String str) {
        return dumpHex(str.getBytes());
    }

    /**
     * Dump hex values as lines of at most 80 characters, followed by their printable characters
     *
     */
    public static String dumpHex(byte dump[]) {
        int NUMBER_OF_BYTES = 4;
        int LINE_LENGTH = 80;
        char SEPARATOR = ';';

        StringBuffer str = new StringBuffer();
        StringBuffer hex = new StringBuffer();
        StringBuffer chr = new StringBuffer();
        for (int n = 0; n < dump.length; n++) {
            hex.append(byteToHex(dump[n]));
            hex.append(" ");

            if (dump[n] >= 32 && dump[n] <= 126)
                chr.append((char) dump[n]);
            else
                chr.append(".");

            if ((hex.length() + chr.length() + 2) >= (LINE_LENGTH - NUMBER_OF_BYTES)) {
                str.append(hex);
                str.append(SEPARATOR).append(' ');
                str.append(chr);
                str.append("\n");

                hex = new StringBuffer();
                chr = new StringBuffer();
            }
        }

        str.append(hex);
        str.append(SEPARATOR).append(' ');
        str.append(chr);
        str.append("\n");

        return str.toString();
    }

    /**
     * Convert byte to hex value
     *
     */
    public static String byteToHex(byte b) {
        char hexDigit[] = {
            '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'
        };
        char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f] };
        return new String(array);
    }

    /**
     * Convert a char to its string-based hex equivalent
     *
     */
    public static String charToHex(char c) {
        // Returns hex String representation of char c
        byte highByte = (byte) (c >>> 8);
        byte lowByte = (byte) (c & 0xff);
        return byteToHex(highByte) + byteToHex(lowByte);
    }
}
