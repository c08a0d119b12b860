package de.evbelor.net.mcast.packets.v1;

import java.net.DatagramPacket;

/**
 * Kopf eines Datagramms der Protokollversion 1 (MCastGlobals.BMX_MCAST_HEADER_VERSION1 = 12
 * Bytes, big-endian): Byte 0 Magic, 1 Version, 2-3 Kommando, 4-9 MAC, 10-11 Typ.
 */
public class DatagramHeader {

	private short command;

	/**
	 * Konstruktor.
	 * 
	 * @param packet
	 *            empfangenes Datagramm, der Kopf steht am Anfang
	 */
	public DatagramHeader(DatagramPacket packet) {
		byte[] data = packet.getData();
		command = (short) ((data[2] & 0xff) << 8 | data[3] & 0xff);
	}

	/**
	 * Liefert das Kommando (MCastGlobals.BMX_MCAST_CMD_*).
	 */
	public short getCommand() {
		return command;
	}
}
