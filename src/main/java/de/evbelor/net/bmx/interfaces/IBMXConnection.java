package de.evbelor.net.bmx.interfaces;

/**
 * Schnittstelle einer BMX-Verbindung, wie sie BMXConnectionThread und BMXAddressTable
 * aufrufen.<br><br>
 *
 *
 */
public interface IBMXConnection {
	/**
	 * Verarbeitet ein vollstaendig empfangenes Paket.
	 */
	public void parsePacket(byte[] data, int length);
	/**
	 * Oeffnet den Socket zum BMX-Server.
	 */
	public boolean openSocket();
	/**
	 * Wird aufgerufen, wenn die Verbindung zum Server abgebrochen ist.
	 */
	public void socketConnectionInterrupted();
	/**
	 * Meldet den Fortschritt beim Empfang der Adresstabelle.
	 */
	public void sendAddressTableStatus(int total, int now);
	/**
	 * Meldet, dass die Adresstabelle vollstaendig ist.
	 */
	public void addressTableCompleted();
	/**
	 * Meldet, dass das Trennen der Verbindung fehlgeschlagen ist.
	 */
	public void socketDisconnectionFailed(Exception e);
}
