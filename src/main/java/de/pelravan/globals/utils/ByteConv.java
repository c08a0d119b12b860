package de.pelravan.globals.utils;

import java.nio.charset.Charset;

/**
 * Static helpers for converting between numbers, strings and byte arrays. All multi-byte layouts
 * are little-endian, with the least significant byte at the lowest index. Callers must provide at
 * least offset plus size bytes.
 */
public class ByteConv {

	/**
	 * Character set for ISO8859-1.
	 */
	public static Charset iso88591 = Charset.forName("ISO-8859-1");

	/**
	 * Character set for UTF-8.
	 */
	public static Charset utf8 = Charset.forName("UTF-8");

	/**
	 * Number of bytes of a single byte value.
	 */
	public static final int BYTE_SIZE = 1;

	/**
	 * Number of bytes used by {@link #short2byteIP(int, byte[], int) short2byteIP()} and {@link #byte2short(byte[], int) byte2short()} operations.
	 */
	public static final int SHORT_SIZE = 2;

	/**
	 * Number of bytes used by {@link #long2byteIP(int, byte[], int) long2byteIP()} and {@link #byte2long(byte[], int) byte2long()} operations.
	 */
	public static final int LONG_SIZE = 4;

	/**
	 * Number of bytes used by {@link #long2byte64(long) long2byte64()} and {@link #byte2long64(byte[], int) byte2long64()} operations.
	 */
	public static final int LONG64_SIZE = 8;

	/**
	 * Number of bytes used by {@link #float2byte(float) float2byte()} and {@link #byte2float(byte[], int) byte2float()} operations.
	 */
	public static final int FLOAT_SIZE = 4;

	/**
	 * Number of bytes used by byte2double().
	 */
	public static final int DOUBLE_SIZE = 8;

	/**
	 * Reads b[o..o+3] as little-endian IEEE 754 bits, so 00 00 80 3F gives 1.0f.
	 */
	public static float byte2float(byte[] b, int o) {
		final int result = (((b[0 + o] & 0xFF)      ) |
							((b[1 + o] & 0xFF) << 8 ) |
							((b[2 + o] & 0xFF) << 16) |
							((b[3 + o] & 0xFF) << 24));
		return Float.intBitsToFloat(result);
	}

	public static byte[] float2byte(float f) {
		final byte[] bytes = new byte[4];
		final int i = Float.floatToIntBits(f);
		bytes[0] = (byte) (i & 0xFF);
		bytes[1] = (byte) ((i & 0xFF00) >> 8);
		bytes[2] = (byte) ((i & 0xFF0000) >> 16);
		bytes[3] = (byte) ((i & 0xFF000000) >> 24);
		return bytes;
	}

	/**
	 * Writes into the given array at offset o and returns that same array.
	 */
	public static byte[] float2byte(byte[] b, int o, float f) {
		final int i = Float.floatToIntBits(f);
		b[o    ] = (byte) (i & 0xFF);
		b[o + 1] = (byte) ((i & 0xFF00) >> 8);
		b[o + 2] = (byte) ((i & 0xFF0000) >> 16);
		b[o + 3] = (byte) ((i & 0xFF000000) >> 24);
		return b;
	}

	/**
	 * The result is unsigned, 0..65535. For example, FF FF gives 65535, not -1.
	 */
	public static int byte2short(byte[] b, int o) {
		return (((b[o + 1] & 0xFF) << 8) |
				((b[o]     & 0xFF)     ));
	}

	/**
	 * Only the low 16 bits of i are kept.
	 */
	public static byte[] short2byte(int i) {
		final byte[] bytes = new byte[2];
		bytes[0] = (byte) (i & 0xFF);
		bytes[1] = (byte) ((i & 0xFF00) >> 8);
		return bytes;
	}

	public static byte[] short2byte(byte b[], int i, int s) {
		b[i + 0] = (byte) (s & 0xFF);
		b[i + 1] = (byte) ((s & 0xFF00) >> 8);
		return b;
	}

	/**
	 * Transforms the specified value to IP format representing an 16 bit integer. This
	 * will always be two (2) bytes long and in <i>little-endian</i> byte ordering.
	 * @param s the integer valued 32 bit long variable (only the lower two (2) bytes will be used)
	 * @param b the byte array
	 * @param i the offset within the byte array
	 */
	public static void short2byteIP(int s, byte[] b, int i) {
		b[i + 0] = (byte) (s & 0xFF);
		b[i + 1] = (byte) ((s & 0xFF00) >> 8);
	}

	/**
	 * Transforms four (4) bytes in <i>little-endian</i> byte ordering from a byte array
	 * to an 32 bit integer.
	 * @param b the byte array
	 * @param o the offset within the byte array
	 */
	public static int byte2long(byte[] b, int o) {
			// The result is an int, so a top byte of 0x80 or above gives a negative value. For
			// example, FF FF FF FF gives -1.
			return (((b[o + 3] & 0xFF) << 24) |
					((b[o + 2] & 0xFF) << 16) |
					((b[o + 1] & 0xFF) << 8)  |
					((b[o]     & 0xFF)));
	}

	public static long byte2reallong(byte[] b, int o) {
		// Masking with 0xFFL widens to long before shifting, so the result stays unsigned,
		// 0..4294967295. For example, FF FF FF FF gives 4294967295.
		return (long) (((b[o + 3] & 0xFFL) << 24) |
					   ((b[o + 2] & 0xFFL) << 16) |
					   ((b[o + 1] & 0xFFL) << 8)  |
					   ((b[o]     & 0xFFL)));
	}

	public static byte[] long2byte(int ip) {
		final byte[] bytes = new byte[4];
		bytes[0] = (byte) (ip & 0xFF);
		bytes[1] = (byte) ((ip & 0xFF00) >> 8);
		bytes[2] = (byte) ((ip & 0xFF0000) >> 16);
		bytes[3] = (byte) ((ip & 0xFF000000) >> 24);
		return bytes;
	}

	public static long byte2long64(byte[] b, int o) {
		return (((b[o + 7] & 0xFFL) << 56) |
				((b[o + 6] & 0xFFL) << 48) |
				((b[o + 5] & 0xFFL) << 40) |
				((b[o + 4] & 0xFFL) << 32) |
				((b[o + 3] & 0xFFL) << 24) |
				((b[o + 2] & 0xFFL) << 16) |
				((b[o + 1] & 0xFFL) << 8)  |
				((b[o]     & 0xFFL)));
	}

	public static byte[] long2byte64(long ip) {
		final byte[] bytes = new byte[8];
		bytes[0] = (byte) (ip & 0xFFL);
		// Shifting before masking makes the sign-extended high bits irrelevant.
		bytes[1] = (byte) ((ip >> 8) & 0xFFL);
		bytes[2] = (byte) ((ip >> 16) & 0xFFL);
		bytes[3] = (byte) ((ip >> 24) & 0xFFL);
		bytes[4] = (byte) ((ip >> 32) & 0xFFL);
		bytes[5] = (byte) ((ip >> 40) & 0xFFL);
		bytes[6] = (byte) ((ip >> 48) & 0xFFL);
		bytes[7] = (byte) ((ip >> 56) & 0xFFL);
		return bytes;
	}

	/**
	 * Transforms the specified value to IP format representing an 32 bit integer. This
	 * will always be four (4) bytes long and in <i>little-endian</i> byte ordering.
	 * @param s the integer valued 32 bit long variable
	 * @param b the byte array
	 * @param o the offset within the byte array
	 */
	public static void long2byteIP(int s, byte[] b, int o) {
		b[o + 0] = (byte) (s & 0xFF);
		b[o + 1] = (byte) ((s & 0xFF00) >> 8);
		b[o + 2] = (byte) ((s & 0xFF0000) >> 16);
		b[o + 3] = (byte) ((s & 0xFF000000) >> 24);
	}

	/**
	 * Transforms eight (8) bytes in <i>little-endian</i> byte ordering from a byte array
	 * to a double value.
	 * @param b the byte array
	 * @param o the offset within the byte array
	 */
	public static double byte2double(byte[] b, int o) {
		// Each byte is cast to long before it is shifted. An int shift of 32 or more would wrap
		// its count modulo 32.
		final long i = (((long) (b[0 + o] & 0xFF))       | 
						((long) (b[1 + o] & 0xFF) << 8)  |
						((long) (b[2 + o] & 0xFF) << 16) |
						((long) (b[3 + o] & 0xFF) << 24) |
						((long) (b[4 + o] & 0xFF) << 32) |
						((long) (b[5 + o] & 0xFF) << 40) |
						((long) (b[6 + o] & 0xFF) << 48) |
						((long) (b[7 + o] & 0xFF) << 56));
		return Double.longBitsToDouble(i);
	}

	/**
	 * Converts the specified byte array to a simple <code>String</code> object. The
	 * conversion reads at most the given number of characters and stops at the first
	 * <code>\0</code> character.
	 * @param b the byte array
	 * @param o the offset within the byte array
	 * @param l the maximum string length
	 */
	public static String byte2string(byte[] b, int o, int l) {
		final StringBuffer sb = new StringBuffer(l);
		
		// Reading stops after l characters or at the first zero byte. Each byte maps directly to
		// the char 0..255. Without a zero byte, b must hold o+l bytes.
		for (int i = 0, n = o; (i < l) && (b[n] != '\0'); n++, i++)
			sb.insert(i, (char) (b[n] & 0xFF));
		return sb.toString();
	}

	/**
	 * Converts the specified <code>String</code> into a byte array. The conversion sets the
	 * array size to the given maximum and terminates the string by the character <code>\0</code>.
	 * @param s the string to be converted
	 * @param l the maximum string length
	 */
	public static byte[] string2byteFixedLen(String s, int l) {
		byte[] b;
		if (s != null) {
			final StringBuffer sb = new StringBuffer(s);
			// setLength truncates to l characters or pads with '\0'. ISO-8859-1 then yields
			// exactly l bytes, one per character.
			sb.setLength(l);
			b = sb.toString().getBytes(iso88591);
			// The last byte is always forced to zero, so at most l-1 characters remain, and l must
			// be at least 1.
			b[b.length - 1] = '\0';
		}
		else
			b = new byte[l];
		return b;
	}

	public static byte[] string2byteFixedLen(String s, int l, boolean utf8) throws ArrayIndexOutOfBoundsException {
		byte[] b;
		byte[] b1;
		if (s != null) {
			final StringBuffer sb = new StringBuffer(s);
			if (utf8)
				b1 = sb.toString().getBytes(ByteConv.utf8);
			else
				b1 = sb.toString().getBytes(iso88591);
			// The limit is in encoded bytes, not characters. In UTF-8 a character such as "ä"
			// takes two bytes.
			if (b1.length > l)
				throw new ArrayIndexOutOfBoundsException(b1.length);
			else {
				b = new byte[l];
				// This is set before the copy. A string whose encoding is exactly l bytes
				// overwrites it and ends without a terminating zero.
				b[b.length - 1] = '\0';
				System.arraycopy(b1, 0, b, 0, b1.length);
			}
		}
		else
			b = new byte[l];
		return b;
	}

	private static byte[] string2byte(String s, int l) {
		byte[] b;
		// Null, empty or non-positive lengths yield l zero bytes. A negative l throws
		// NegativeArraySizeException.
		if ((s == null) || (s.length() <= 0) || (l <= 0))
			b = new byte[l];
		else {
			final StringBuffer sb = new StringBuffer(s);
			sb.setLength(l);
			b = sb.toString().getBytes(iso88591);
			b[b.length - 1] = '\0';
		}
		return b;
	}

	/**
	 * Transforms the specified string from a byte array to a buffer IP format representing a string
	 * number of characters. This will always be the predefined string length.
	 * @param s the string value to be converted
	 * @param l the maximum string length
	 * @param b the byte array
	 * @param o the offset within the byte array
	 */ 
	public static void string2byte(String s, int l, byte[] b, int o) {
		// Exactly l bytes are copied, so b needs room from o to o+l.
		System.arraycopy(string2byte(s, l), 0, b, o, l);
	}

	/**
	 * Transforms the specified string from a byte array to a buffer IP format representing a string
	 * number of characters. This will always be the predefined string length.
	 * @param s the string value to be converted
	 * @param l the maximum string length
	 * @param b the byte array
	 * @param o the offset within the byte array
	 */ 
	public static void string2byteIP(String s, int l, byte[] b, int o) {
		final byte[] tmp = string2byte(s, l);
		System.arraycopy(tmp, 0, b, o, Math.min(tmp.length, l));
	}

	/**
	 * Tests if a byte array contains valid UTF-8 encoding.
	 * @param bytes the byte array
	 * @return true if array data are UTF-8, false otherwise
	 */
	public static boolean isUTF8(byte[] bytes) {

		// followers holds the number of continuation bytes still expected. -1 means the next byte
		// starts a new character.
		int followers = -1;
		boolean one = false;

		for (int i = 0; i < bytes.length; i++) {
			// new byte?
			if (followers < 0) {
				final String bin = Integer.toBinaryString(bytes[i] & 0xFF);

				// if not, not same size
				if (bin.length() != 8) {}

				// check for followers
				else {
					final int firstZero = bin.indexOf('0');

					// 'last' byte, or no zero at all (0xFF)
					if (firstZero == 1 || firstZero == -1)
						return false;

					// first byte in multibyte char
					else if (firstZero > 1) {
						// The count of leading ones minus one gives the continuation bytes. For
						// example, 1110xxxx expects 2.
						followers = firstZero - 1;

						// invalid byte length
						if (followers > 3)
							return false;
					}
				}
			}

			// follower?
			else {
				// must be 10******
				if ((bytes[i] & 0xC0) != 0x80)
					return false;
				followers--;
				if (followers == 0) {
					// Records that at least one complete multibyte sequence was seen.
					one = true;
					followers = -1;
				}
			}
		}

		// This is true only if some multibyte character was found. Pure ASCII and empty input
		// return false, and a sequence cut off at the end does not by itself force false.
		return one;
	}

}
