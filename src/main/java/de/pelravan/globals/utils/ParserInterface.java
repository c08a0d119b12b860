package de.pelravan.globals.utils;

/**
 * Parser fuer die Nutzdaten eines empfangenen Pakets (z.B. EnOcean- oder UDP-Monitor-Daten
 * einer BMX-Verbindung).
 */
public interface ParserInterface {

	/**
	 * Wertet die Daten ab der uebergebenen Position aus.
	 * 
	 * @param data
	 *            Empfangenes Paket.
	 * @param offset
	 *            Position der Nutzdaten im Paket.
	 */
	public void parse(byte[] data, int offset);
}
