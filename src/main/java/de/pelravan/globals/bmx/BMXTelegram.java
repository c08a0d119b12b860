package de.pelravan.globals.bmx;

import de.pelravan.globals.utils.ByteConv;

/**
 * Ein BMX-Telegramm, wie es {@link BMXPackets#constructTelegram(int, byte[], byte[])} aufbaut
 * (34 Byte, Little-Endian):<br>
 * [0-1] Laenge, [2-3] Befehl, [4-5] Gruppenadresse, [6-7] 0, [8-15] Datum (double als Long-Bits,
 * Sekunden seit 1.1.1970), [16] Status 0 (Bit 7 Fehler, Bits 6-4 Funktion 0-7, Bits 3-0
 * Datengroesse 0-15, siehe {@link BMXPackets#BMX_DATASIZE_LENGTH}), [17] Status 1 (0x40 Stall),
 * [18-33] Wert.
 */
public class BMXTelegram {

	// Namen der Funktionen (siehe BMXPackets.STATUS_TYPE_*)
	private static final String[] FUNCTION_NAMES = { "internal read", "internal answer", "internal write",
			"internal/external read", "external read", "external answer", "external write", "external error" };

	private int address;
	private double date;
	private int status0;
	private byte[] value = new byte[16];

	/**
	 * Konstruktor fuer ein live empfangenes Telegramm (Befehl 4).
	 * 
	 * @param packet
	 *            Empfangenes Paket.
	 */
	public BMXTelegram(byte[] packet) {
		this(packet, false);
	}

	/**
	 * Konstruktor.
	 * 
	 * @param packet
	 *            Empfangenes Paket.
	 * @param stored
	 *            true fuer Eintraege der Zustandstabelle und der (gefilterten) Trace-Liste; sie
	 *            haben denselben Aufbau wie live empfangene Telegramme.
	 */
	public BMXTelegram(byte[] packet, boolean stored) {
		address = ByteConv.byte2short(packet, 4);
		date = ByteConv.byte2double(packet, 8);
		status0 = packet[16] & 0xFF;
		System.arraycopy(packet, 18, value, 0, value.length);
	}

	/**
	 * Liefert die Gruppenadresse.
	 */
	public int getAddress() {
		return address;
	}

	/**
	 * Liefert das Datum (Sekunden seit 1.1.1970).
	 */
	public double getDate() {
		return date;
	}

	/**
	 * Liefert das Datum in Millisekunden seit 1.1.1970.
	 */
	public long getTimestamp() {
		return (long) (getDate() * 1000);
	}

	/**
	 * Liefert die Funktion (0-7, siehe BMXPackets.STATUS_TYPE_*).
	 */
	public int getStatusFunction() {
		return (status0 >> 4) & 0x07;
	}

	/**
	 * Liefert die Kennung der Datengroesse (0-15, siehe BMXPackets.STATUS_DATASIZE_*).
	 */
	public int getStatusDatasize() {
		return status0 & 0x0F;
	}

	/**
	 * Liefert die Kennung der Datengroesse (0-15).
	 */
	public int getSize() {
		return getStatusDatasize();
	}

	/**
	 * Liefert die 16 Byte des Wertes.
	 */
	public byte[] getValue() {
		return value;
	}

	/**
	 * Liefert den Namen der Funktion, z.B. "external write".
	 */
	public String getCompleteTypeString() {
		return FUNCTION_NAMES[getStatusFunction()];
	}

	//
	// Die folgenden Angaben (System-ID und die erweiterten Bus-Angaben) traegt das
	// 34-Byte-Telegramm nicht: es ist nie erweitert und liefert leere Werte.
	//

	/**
	 * Liefert die System-ID (nicht im Telegramm enthalten: 0).
	 */
	public int getId() {
		return 0;
	}

	/**
	 * Liefert, ob das Telegramm die erweiterten Bus-Angaben enthaelt (nie).
	 */
	public boolean isEnhanced() {
		return false;
	}

	/**
	 * Liefert die physikalische Adresse des Senders (nicht im Telegramm enthalten: "").
	 */
	public String getPhysAdrRepresentation(boolean text) {
		return "";
	}

	/**
	 * Liefert den Typ der Quelle (nicht im Telegramm enthalten: "").
	 */
	public String getSrcTypeRepresentation(boolean text) {
		return "";
	}

	/**
	 * Liefert, ob das Telegramm auf dem Bus wiederholt wurde (nicht im Telegramm enthalten: false).
	 */
	public boolean isRepeatition() {
		return false;
	}

	/**
	 * Liefert die Bus-Prioritaet (nicht im Telegramm enthalten: "").
	 */
	public String getPriorityRepresentation(boolean text) {
		return "";
	}

	/**
	 * Liefert den Routing-Zaehler (nicht im Telegramm enthalten: 0).
	 */
	public int getRcnt() {
		return 0;
	}
}
