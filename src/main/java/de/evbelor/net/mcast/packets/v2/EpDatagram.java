package de.evbelor.net.mcast.packets.v2;

import de.evbelor.net.mcast.utils.MCastGlobals;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Ein Datagramm der Protokollversion 2: Kopf und Rumpf, zusammen höchstens
 * MCastGlobals.BMX_MCAST_HEADER_VERSION2 + BMX_MCAST_MAX_PAYLOAD_VERSION2 = 214 Bytes.
 * <p>
 * Alle Zahlen sind big-endian (Netzwerk-Reihenfolge); Texte sind UTF-8, mit Null-Bytes
 * aufgefüllt und enden mit einem Null-Byte. Felder (Name, Länge in Bytes), in dieser Folge:
 * <ul>
 * <li>Kopf, 22 Bytes: hMagic 1 (BMX_MCAST_MAGIC), hVersion 1 (BMX_MCAST_VERSION), hCommand 2
 * (BMX_MCAST_CMD_*), hMac 6, hType 2 (BMX_MCAST_TYPE_* des Absenders), hIP 4, hNetmask 4,
 * 2 Bytes frei.</li>
 * <li>Rumpf eines Beacons, 164 Bytes: bSernr 4, bSysid 4, bAddress 2, bName 32
 * (BMX_MAX_SYSNAME_LENGTH + 1), bVersion 32, bBuild 64 (BMX_MAX_BUILDNAME_LENGTH + 1), bTime 4
 * (Sekunden seit 1970), bPortSsh 2, bPortHttp 2, bPortBmx 2, bPortUdp 2, bFlags 4
 * (BMX_MCAST_FLAG_*), bFlashUsed 4, bFlashFree 4, bConfigureSystem 1 (BMX_MCAST_CONFIGSYS_*),
 * bTtlOrig 1.</li>
 * <li>Rumpf von Control: controlVersion 1, controlType 1 (BMX_MCAST_CONTROL_TYPE_*),
 * controlAction 2 (BODY_CONTROL_*).</li>
 * <li>Rumpf von Config: configVersion 1, configMessage 1 (BMX_MCAST_CONFIG_TYPE_*),
 * configChangedString bis zum Ende.</li>
 * <li>Rumpf von JSON: jsonData bis zum Ende (siehe {@link BodyJSON}).</li>
 * <li>Andere Kommandos (z.B. Discover): Rumpf ohne Felder, meist leer.</li>
 * </ul>
 */
public class EpDatagram {

	private static final Object[] HEADER = { MCastGlobals.HEADER_MAGIC, 1, MCastGlobals.HEADER_VERSION, 1,
			MCastGlobals.HEADER_COMMAND, 2, MCastGlobals.HEADER_MAC, 6, MCastGlobals.HEADER_TYPE, 2,
			MCastGlobals.HEADER_IP, 4, MCastGlobals.HEADER_NETMASK, 4 };

	private static final Object[] BEACON = { MCastGlobals.BODY_BEACON_SERIALNR, 4, MCastGlobals.BODY_BEACON_SYSID, 4,
			MCastGlobals.BODY_BEACON_ADDRESS, 2, MCastGlobals.BODY_BEACON_NAME, MCastGlobals.BMX_MAX_SYSNAME_LENGTH + 1,
			MCastGlobals.BODY_BEACON_VERSION, MCastGlobals.BMX_MAX_SYSNAME_LENGTH + 1, MCastGlobals.BODY_BEACON_BUILD,
			MCastGlobals.BMX_MAX_BUILDNAME_LENGTH + 1, MCastGlobals.BODY_BEACON_TIME, 4,
			MCastGlobals.BODY_BEACON_PORT_SSH, 2, MCastGlobals.BODY_BEACON_PORT_HTTP, 2,
			MCastGlobals.BODY_BEACON_PORT_BMX_TCP, 2, MCastGlobals.BODY_BEACON_PORT_BMX_UDP, 2,
			MCastGlobals.BODY_BEACON_FLAGS, 4, MCastGlobals.BODY_BEACON_FLASH_USED, 4,
			MCastGlobals.BODY_BEACON_FLASH_FREE, 4, MCastGlobals.BODY_BEACON_CONF_SYS, 1,
			MCastGlobals.BODY_BEACON_TTL_ORIG, 1 };

	private static final Object[] CONTROL = { MCastGlobals.BODY_CONTROL_VERSION, 1, MCastGlobals.BODY_CONTROL_TYPE, 1,
			MCastGlobals.BODY_CONTROL_ACTION, 2 };

	private static final Object[] CONFIG = { MCastGlobals.BODY_CONFIG_VERSION, 1, MCastGlobals.BODY_CONFIG_TYPE, 1,
			MCastGlobals.BODY_CONFIG_CHANGED_KEYS, 0 };

	private DatagramPart header;
	private DatagramPart body;

	/**
	 * Konstruktor: liest ein empfangenes Datagramm.
	 * 
	 * @throws IllegalArgumentException
	 *             bei falschem Magic oder falscher Länge
	 */
	public EpDatagram(byte[] data, int offset, int length) {
		if (length < MCastGlobals.HEADER_DATA_LENGTH
				|| length > MCastGlobals.BMX_MCAST_HEADER_VERSION2 + MCastGlobals.BMX_MCAST_MAX_PAYLOAD_VERSION2)
			throw new IllegalArgumentException("wrong length " + length);
		if (data[offset] != MCastGlobals.BMX_MCAST_MAGIC)
			throw new IllegalArgumentException("wrong magic " + data[offset]);
		header = new DatagramPart(HEADER, data, offset, MCastGlobals.HEADER_DATA_LENGTH);
		body = createBody(header.getPropertyShort(MCastGlobals.HEADER_COMMAND), data,
				offset + MCastGlobals.HEADER_DATA_LENGTH, length - MCastGlobals.HEADER_DATA_LENGTH);
	}

	/**
	 * Konstruktor: ein neues Datagramm mit leeren Feldern.
	 * 
	 * @param layout
	 *            Felder des Rumpfs zum Kommando
	 */
	private EpDatagram(short command, short type, Object[] layout) {
		header = new DatagramPart(HEADER, new byte[MCastGlobals.HEADER_DATA_LENGTH], 0, MCastGlobals.HEADER_DATA_LENGTH);
		header.setProperty(MCastGlobals.HEADER_MAGIC, MCastGlobals.BMX_MCAST_MAGIC);
		header.setProperty(MCastGlobals.HEADER_VERSION, MCastGlobals.BMX_MCAST_VERSION);
		header.setProperty(MCastGlobals.HEADER_COMMAND, command);
		header.setProperty(MCastGlobals.HEADER_TYPE, type);
		int length = DatagramPart.size(layout);
		body = createBody(command, new byte[length], 0, length);
	}

	private static DatagramPart createBody(short command, byte[] data, int offset, int length) {
		switch (command) {
		case MCastGlobals.BMX_MCAST_CMD_BEACON:
			return new DatagramPart(BEACON, data, offset, length);
		case MCastGlobals.BMX_MCAST_CMD_CONTROL:
			return new DatagramPart(CONTROL, data, offset, length);
		case MCastGlobals.BMX_MCAST_CMD_CONFIG:
			return new DatagramPart(CONFIG, data, offset, length);
		case MCastGlobals.BMX_MCAST_CMD_JSON:
			return new BodyJSON(data, offset, length);
		default:
			return new DatagramPart(new Object[0], data, offset, length);
		}
	}

	/**
	 * Liefert das Beacon dieses Rechners: sein Typ, seine Adresse und sein Name, die Zeit;
	 * Seriennummer, Version und Ports hat ein PC nicht, sie bleiben 0 bzw. leer.
	 * 
	 * @param ownerType
	 *            einer der BMX_MCAST_TYPE_* aus {@link MCastGlobals}
	 */
	public static EpDatagram getBeaconDatagram(short ownerType) {
		EpDatagram datagram = new EpDatagram(MCastGlobals.BMX_MCAST_CMD_BEACON, ownerType, BEACON);
		try {
			InetAddress host = InetAddress.getLocalHost();
			datagram.header.setProperty(MCastGlobals.HEADER_IP, host);
			datagram.body.setProperty(MCastGlobals.BODY_BEACON_NAME, host.getHostName());
		} catch (UnknownHostException e) {
			// ohne Namen bleibt hIP 0.0.0.0
		}
		datagram.body.setProperty(MCastGlobals.BODY_BEACON_TIME, System.currentTimeMillis() / 1000);
		return datagram;
	}

	/**
	 * Liefert ein Control-Datagramm.
	 * 
	 * @param type
	 *            BMX_MCAST_TYPE_* des Absenders
	 * @param controlType
	 *            BMX_MCAST_CONTROL_TYPE_*
	 * @param controlAction
	 *            BODY_CONTROL_*
	 */
	public static EpDatagram getControlDatagram(short type, byte controlType, short controlAction) {
		EpDatagram datagram = new EpDatagram(MCastGlobals.BMX_MCAST_CMD_CONTROL, type, CONTROL);
		datagram.body.setProperty(MCastGlobals.BODY_CONTROL_VERSION, MCastGlobals.BMX_MCAST_CONTROL_VERSION);
		datagram.body.setProperty(MCastGlobals.BODY_CONTROL_TYPE, controlType);
		datagram.body.setProperty(MCastGlobals.BODY_CONTROL_ACTION, controlAction);
		return datagram;
	}

	public DatagramPart getHeader() {
		return header;
	}

	public DatagramPart getBody() {
		return body;
	}

	/**
	 * Liefert das Datagramm als Bytes zum Senden.
	 */
	public byte[] getBytes() {
		byte[] bytes = new byte[header.data.length + body.data.length];
		System.arraycopy(header.data, 0, bytes, 0, header.data.length);
		System.arraycopy(body.data, 0, bytes, header.data.length, body.data.length);
		return bytes;
	}
}
