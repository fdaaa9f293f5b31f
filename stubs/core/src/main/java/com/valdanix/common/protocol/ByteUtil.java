package com.valdanix.common.protocol;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the maker's platform byte helper (stubs/core): hex text and fixed-width text fields.
 */
public class ByteUtil {
	public static final String CHARSET_NAME_GBK = "GBK";
	public static final String CHARSET_UTF8 = "UTF-8";

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** Upper-case hex, two digits a byte: {0x12, 0x0a} gives "120A". */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}

	/** "120A" or "120a" gives {0x12, 0x0a}; an odd digit count is read with a leading 0. */
	public static byte[] hexStringToBytes(String hex) {
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** The bytes of the hex text in a field of len bytes, padded with 0x00 at the end. */
	public static byte[] hexStringToBytes(String hex, int len) {
		return Arrays.copyOf(hexStringToBytes(hex), len);
	}

	/** The text in a field of len bytes, padded with 0x00 at the end; longer text is cut. */
	public static byte[] string2Bytes(String text, String charsetName, int len) {
		return Arrays.copyOf(getBytes(text == null ? "" : text, charsetName), len);
	}

	public static byte[] getBytes(String text, String charsetName) {
		return text.getBytes(Charset.forName(charsetName));
	}

	public static String getAsciiString(byte[] bytes) {
		return new String(bytes, StandardCharsets.US_ASCII);
	}

	public static String getAsciiString(byte[] bytes, String charsetName) {
		return new String(bytes, Charset.forName(charsetName));
	}
}
