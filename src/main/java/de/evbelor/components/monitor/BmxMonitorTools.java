package de.evbelor.components.monitor;

import de.pelravan.globals.HexUtils;
import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.utils.ByteConv;

/**
 * Hilfsfunktionen des Busmonitors zur Darstellung der Telegrammdaten.
 */
public class BmxMonitorTools {

	/**
	 * Anzahl der anzuzeigenden Datenbytes je Datengroesse (0-15).
	 */
	public static final int[] dataVisible = BMXPackets.BMX_DATASIZE_LENGTH;

	/**
	 * Bezeichnung der Datenbreite je Datengroesse (0-15).
	 */
	public static final String[] data = { "none", "1 Bit", "2 Bit", "3 Bit", "4 Bit", "1 Byte", "2 Byte",
			"3 Byte", "4 Byte", "5 Byte", "6 Byte", "7 Byte", "8 Byte", "10 Byte", "12 Byte", "16 Byte" };

	/**
	 * Liefert den Text eines Wertes der Datengroesse 15 (14 Zeichen, endet beim ersten 0-Byte).
	 */
	public static String getAsString(byte[] value) {
		return ByteConv.byte2string(value, 0, 14);
	}

	/**
	 * Liefert die ersten count Bytes als Hex-Text.
	 */
	public static String getAsHex(byte[] value, int count) {
		return HexUtils.bytesToHex(value, 0, count);
	}
}
