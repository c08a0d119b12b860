package de.evbelor.net.mcast.packets.v2;

import de.evbelor.net.mcast.utils.MCastGlobals;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Rumpf eines JSON-Datagramms: jsonData, ein JSON-Objekt als Text bis zum Ende des
 * Datagramms. Sein Eintrag "uniquePacketNo" (Zahl) kennzeichnet mehrfach empfangene Kopien.
 */
public class BodyJSON extends DatagramPart {

	static final Object[] LAYOUT = { MCastGlobals.BODY_JSON_DATA, 0 };

	BodyJSON(byte[] data, int offset, int length) {
		super(LAYOUT, data, offset, length);
	}

	/**
	 * Liefert die eindeutige Nummer des Pakets, -1 wenn es keine hat.
	 */
	public int getUniquePacketNo() {
		try {
			JsonElement no = JsonParser.parseString(getPropertyString(MCastGlobals.BODY_JSON_DATA)).getAsJsonObject()
					.get("uniquePacketNo");
			return no == null ? -1 : no.getAsInt();
		} catch (RuntimeException e) {
			// kein JSON-Objekt oder keine Zahl
			return -1;
		}
	}
}
