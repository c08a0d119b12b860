/*
 * Converts bytes to and from standard-alphabet Base64 text with '=' padding, reading and writing
 * strings as ISO-8859-1. Decoding turns each four-character group into up to three bytes and stops
 * at the first padding. Encoding packs each three bytes into four characters and pads a one- or
 * two-byte tail. Both directions copy only the filled prefix of a larger buffer.
 */
package de.pelravan.globals.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class Base64 {

	private final static Charset charset = Charset.forName("ISO-8859-1");

	private static final byte[] b64= ("ABCDEFGHIJKLMNOPQRSTUVWXYZ"+
			                         "abcdefghijklmnopqrstuvwxyz"+
			                         "0123456789+/=").getBytes();

	/**
	 * Finds a character's 6-bit value by scanning the alphabet; padding counts as 0 so it adds no
	 * bits.
	 */
	private static byte val(byte x) {
		if (x == '=')
			return 0;
		else {
			for (int i= 0; i < b64.length; i++)
				if (x == b64[i])
					return (byte) i;
		}
		return 0;
	}

	public static byte[] fromBase64(String s) {
		try {
			return fromBase64(s.getBytes(charset.name()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return fromBase64(s.getBytes());
		}
	}

	public static byte[] fromBase64(byte[] b) {
		return fromBase64(b, 0, b.length);
	}

	public static byte[] fromBase64(byte[] b, int offset, int len) {

		byte a[]= new byte[len];
		byte bit6, bit4;

		int j= 0;
		// A '=' in the third or fourth place ends decoding after one or two bytes, so j counts
		// only filled bytes.
		for (int i= offset; i < (offset + len); i+=4) {
			a[j]= (byte) ((val(b[i]) << 2) | ((val(b[i+1]) & 0x30) >>> 4));
			if (b[i+2] == '=') {
				++j;
				break;
			}
			bit4 = (byte) (((val(b[i+1]) & 0x0F) << 4) | ((val(b[i+2]) & 0x3C) >>> 2));
			a[j+1]= bit4;
			if (b[i+3] == '=')
			{
				j+=2;
				break;
			}
			bit6 = (byte) (((val(b[i+2]) & 0x03) << 6) | (val(b[i+3]) & 0x3F));
			a[j+2]= bit6;

			j+=3;
		}
		byte tmp[] = new byte[j];
		System.arraycopy(a, 0, tmp, 0, j);
		return tmp;

	}

	public static String toBase64(byte[] b) {
		return toBase64(b, 0, b.length);
	}

	public static String toBase64(byte[] b, int offset, int len) {

		byte[] a = new byte[(len + 4) * 2];
		// End index of the whole three-byte groups; offset 0 and len 5 give 3, leaving mod 2.
		final int stringlen = ((len / 3) * 3) + offset;

		int j= 0;
		int i;
		for (i= offset; i < stringlen; i+= 3) {
			// Masks strip sign bits from promoted negative bytes; "Man" (77, 97, 110) yields 19,
			// 22, 5, 46, i.e. "TWFu".
			int  x = ((b[i] >>> 2) & 0x3F);
			a[j++]= b64[x];
			int  y= (((b[i] & 0x03) << 4) | ((b[i+1] >>> 4) & 0x0F));
			a[j++]= b64[y];
			int  z= (((b[i+1] & 0x0F) << 2) | ((b[i+2] >>> 6) & 0x03));
			a[j++]= b64[z ];
			int  w= (b[i+2] & 0x3F);
			a[j++]= b64[w];
		}

		final int mod = (offset + len) - stringlen;
		if (mod == 1) {
			int x= ((b[i] >>> 2) & 0x3F);
			a[j++]= b64[x];
			int y= ((b[i] & 0x03) << 4) & 0x3F;
			a[j++]= b64[y];
			a[j++]= '=';
			a[j++]= '=';
		}
		else if (mod == 2) {
			int x= ((b[i] >>> 2) & 0x3F);
			a[j++]= b64[x];
			int y= (((b[i] & 0x03) << 4) | ((b[i+1] >>> 4) & 0x0F));
			a[j++]= b64[y];
			int z= ((b[i+1] & 0x0F) << 2) & 0x3F;
			a[j++]= b64[z];
			a[j++]= '=';
		}

		byte[] tmp= new byte[j];
		System.arraycopy(a, 0, tmp, 0, j);
		try {
			return new String(tmp, charset.name());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return new String(tmp);
		}

	}

}
