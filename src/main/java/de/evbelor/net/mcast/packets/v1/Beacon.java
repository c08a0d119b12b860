package de.evbelor.net.mcast.packets.v1;

import de.evbelor.net.mcast.utils.MCastGlobals;

import java.util.Arrays;

/**
 * Beacon der Protokollversion 1: der Kopf und der Rumpf
 * (bis MCastGlobals.BMX_MCAST_MAX_PAYLOAD_VERSION1 Bytes hinter dem Kopf).
 */
public class Beacon {

	private DatagramHeader header;
	private byte[] body;

	/**
	 * Konstruktor.
	 * 
	 * @param header
	 *            der schon gelesene Kopf
	 * @param data
	 *            Puffer des Datagramms; er wird kopiert, da der Empfänger ihn
	 *            wiederverwendet
	 * @param offset
	 *            Beginn des Rumpfs
	 */
	public Beacon(DatagramHeader header, byte[] data, int offset) {
		this.header = header;
		this.body = Arrays.copyOfRange(data, offset, offset + MCastGlobals.BMX_MCAST_MAX_PAYLOAD_VERSION1);
	}
}
