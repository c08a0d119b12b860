package de.evbelor.net.bmx;

/**
 * Fehler einer BMX-Verbindung, z.B. für IBMXListener.onlineFailed.
 */
public class BMXException extends Exception {

	/**
	 * Konstruktor.
	 */
	public BMXException(String message) {
		super(message);
	}
}
