/*
 * Converts between byte arrays and lowercase hex text, and between hex strings and numbers. The
 * encoders (getString, bytesToHex, getHex, byteToChar) emit two digits per byte, padding values
 * below 16 with a leading zero. The decoders (getInt, getBytes, hexToBytes) each turn one digit
 * into four bits through charToByte. All members are static and share only the HEXES table.
 */
package de.pelravan.globals;

import java.text.DecimalFormat;

public class HexUtils
{

    static final String HEXES = "0123456789abcdef";

    public static String getString(byte[] buf, int offset, int len)
    {
            StringBuffer sb = new StringBuffer();
            DecimalFormat df = new DecimalFormat("00");
            for ( int i=0; i<len; i++ )
            {
                    // Masking with 0xff keeps negative bytes in 0-255, so -1 gives "ff" rather
                    // than "ffffffff".
                    String str = Integer.toHexString(buf[offset+i]&0xff);
                    if(str.length()==1)
                            sb.append("0"+str);
                    else
                            sb.append(str);
            }
            return sb.toString();
    }
    public static String getString(byte[] buf)
    {
    	return getString(buf,0,buf.length);
    }
    
    
    public static int getInt(String hex)
    {
            if ( hex.startsWith("0x") )
                    hex = hex.substring(2);
            int res = 0;
            for ( int i=0; i<hex.length(); i++ )
            {
                    // Each digit is shifted left four bits per digit after it, so "1a" gives
                    // (1<<4) + 10 = 26; an empty string gives 0.
                    res += charToByte(hex.charAt(i))<<(hex.length()-1-i)*4;
            }
            return res;
    }


    /**
     * Characters that are not hex digits map to 0 instead of failing, so decoders read them as
     * zero digits.
     */
    public static byte charToByte(char h)
    {
    	if(h-'0' >= 0 && h-'0' <= 9) return (byte)(h-'0');

    	switch(h)
    	{
    		case 'a': return 10;
    		case 'A': return 10;
    		case 'b': return 11;
    		case 'B': return 11;
    		case 'c': return 12;
    		case 'C': return 12;
    		case 'd': return 13;
    		case 'D': return 13;
    		case 'e': return 14;
    		case 'E': return 14;
    		case 'f': return 15;
    		case 'F': return 15;
    		default: return 0;
    	}
    }

    public static char[] byteToChar(byte h)
    {
            char[] x = new char[2];
            // For h = (byte)0xAB, a = 10 and b = 11, giving 'a' and 'b'.
            byte a = (byte)((h&0xf0)>>4);
            byte b = (byte)(h&0x0f);

            if (a<10)
            		x[0] = (char)(a+'0');
            else
            		x[0] = (char)((byte)(a-10)+'a');

            if (b<10)
            		x[1] = (char)(b+'0');
            else
            		x[1] = (char)((byte)(b-10)+'a');

            return x;
    }

    public static byte[] getBytes(String str,int size)
    {
        return getBytes(str, new byte[size]);
	}

    public static byte[] getBytes(String str,byte[] buffer)
    {
            String trim = str.trim();
            if ( trim.startsWith("0x") )
                trim = trim.substring(2);
            // Digit pairs are read from the start; an odd last digit is dropped, and pairs beyond
            // buffer.length are ignored, leaving unwritten buffer bytes unchanged.
            for ( int i=0; i<(int)Math.floor(trim.length()/2) && i<buffer.length; i++ )
            {
            	buffer[i] = (byte)(charToByte(trim.charAt(i*2))<<4);
            	buffer[i] |= charToByte(trim.charAt(i*2+1));
            }
            return buffer;
    }

    public static byte[] getBytes(Long l, int size) {
    	return getBytes(l, new byte[size]);
	}
	public static byte[] getBytes(Long l, byte[] buffer) {
		for( int i = 0; i < 8 && i < buffer.length; i++ ) {
			// Little-endian: byte i holds bits i*8 to i*8+7, so 0x0102L into two bytes gives
			// {0x02, 0x01}; at most eight bytes are written.
			buffer[i] = (byte) ((l & (0xFFL << i*8)) >> i*8);
		}
		return buffer;
	}

	public static String bytesToHex(byte[] array, int offset, int len) {
		StringBuffer sb = new StringBuffer();
		for( int i = offset; i <  offset+len; i++ ) {
			String str = Integer.toString(array[i]&0xff, 16);
			if(str.length()==1) sb.append("0");
			sb.append(str);
		}
		return sb.toString();
	}

	public static String bytesToHex(byte[] array) {
		StringBuffer sb = new StringBuffer();
		for( byte b : array ) {
			String str = Integer.toString(b&0xff, 16);
			if(str.length()==1) sb.append("0");
			sb.append(str);
		}
		return sb.toString();
	}

	public static byte[] hexToBytes(String s) {
		// An odd-length string yields null rather than a partial array.
		if(s.length() % 2 != 0)
			return null;
		byte[] result = new byte[s.length() / 2];
		for(int i = 0; i < result.length; i++) {
			result[i]  = (byte)(charToByte(s.charAt(i * 2)) << 4);
			result[i] |= charToByte(s.charAt(i * 2 + 1));
		}
		return result;
	}

	public static String getHex(byte[] raw)
	{
	  if (raw == null)
	    return null;
	  final StringBuilder hex = new StringBuilder(2 * raw.length);
	  for (final byte b : raw) {
	    // The high and low nibbles index HEXES directly.
	    hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt(b & 0xF));
	  }
	  return hex.toString();
	}
}
