/*
 * Converts between hex strings, byte arrays and ints; the hex it writes is always upper case.
 */
package com.vellenia.blelibrary.utils;

public class StringHexUtils {

    /** "AAA2F1" -> {0xAA, 0xA2, 0xF1} */
    public static byte[] hexStr2Bytes(String hex) {
        // The length is halved and rounded down, so an odd-length string drops its last digit; a
        // non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** Upper case, two digits a byte. */
    public static String Bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking turns a negative byte such as -1 into 255, so it prints as FF.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static int sixteenStr2Ten(String hex) {
        return Integer.parseInt(hex, 16);
    }

    public static String ten2Sixteen(int num) {
        // Not padded: 10 gives "A" and 255 gives "FF", while -1 gives "FFFFFFFF".
        return Integer.toHexString(num).toUpperCase();
    }

    /** One byte as two hex digits: 3 -> "03". */
    public static String ten2SixteenOfOneByte(int num) {
        // Only the low byte counts: 256 gives "00" and -1 gives "FF".
        return String.format("%02X", num & 0xff);
    }
}
