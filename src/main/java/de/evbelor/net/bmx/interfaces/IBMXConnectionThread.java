package de.evbelor.net.bmx.interfaces;

/**
 * Schnittstelle des Threads, der den Socket einer BMX-Verbindung liest und beschreibt.<br><br>
 *
 *
 */
public interface IBMXConnectionThread {
	/**
	 * Oeffnet einen Socket zum BMX-Server und startet das Lesen.
	 */
	public boolean openSocket(String hostname, int port);
	/**
	 * Schliesst den Socket.
	 */
	public boolean closeSocket();
	/**
	 * Sendet ein Paket an den Server.
	 */
	public void sendPacket(byte[] data);
}
