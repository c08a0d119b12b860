package de.evbelor.net.bmx;

import de.pelravan.globals.bmx.BMXPackets;

import java.util.HashMap;

/**
 * Teilt eine BMXConnection zwischen mehreren Nutzern.<br>
 * Jeder Nutzer fordert mit setConnectionStatus eine Stufe an; die Verbindung folgt der
 * hoechsten noch angeforderten Stufe:<br>
 * 2: Socket offen, online und Adresstabelle angefordert (IBMXListener.addressTableCompleted
 * meldet, wenn sie vollstaendig ist),<br>
 * 1: Socket offen,<br>
 * keine: Socket geschlossen.<br>
 * Ein eigener Thread stellt die Stufe her, setConnectionStatus kehrt sofort zurueck; er endet,
 * wenn keine Stufe mehr angefordert und die Verbindung geschlossen ist.<br><br>
 *
 *
 */
public class BMXConnectionHandler {

	private BMXConnection connection;
	private int retryDelay;
	private HashMap<Object, Integer> levels = new HashMap<Object, Integer>();
	// Stufe, die die Verbindung gerade hat
	private int level = 0;
	private Thread thread;

	/**
	 * Konstruktor.
	 * 
	 * @param connection
	 *            die geteilte Verbindung
	 * @param retryDelay
	 *            Wartezeit in Millisekunden, nach der ein fehlgeschlagener Verbindungsaufbau
	 *            wiederholt wird
	 */
	public BMXConnectionHandler(BMXConnection connection, int retryDelay) {
		this.connection = connection;
		this.retryDelay = retryDelay;
	}

	public BMXConnection getBMXConnection() {
		return connection;
	}

	/**
	 * Sendet ein Paket ueber die geteilte Verbindung.
	 */
	public void sendPacket(byte[] data) {
		connection.sendPacket(data);
	}

	/**
	 * Fordert eine Stufe an (on) oder gibt die Anforderung des Nutzers wieder frei.
	 * 
	 * @param requester
	 *            der Nutzer; jeder Nutzer hat hoechstens eine Anforderung
	 * @param level
	 *            1 (Socket offen) oder 2 (online mit Adresstabelle)
	 * @param on
	 *            true zum Anfordern, false zum Freigeben
	 */
	public synchronized void setConnectionStatus(Object requester, int level, boolean on) {
		if (on)
			levels.put(requester, level);
		else
			levels.remove(requester);
		if (thread == null) {
			thread = new Thread(getClass().getName()) {
				@Override
				public void run() {
					followLevel();
				}
			};
			thread.start();
		}
		notifyAll();
	}

	/**
	 * Liefert die hoechste angeforderte Stufe (0, wenn keine angefordert ist).
	 */
	private int getRequestedLevel() {
		int max = 0;
		for (int l : levels.values())
			max = Math.max(max, l);
		return max;
	}

	/**
	 * Bringt die Verbindung bei jeder Aenderung auf die hoechste angeforderte Stufe.
	 */
	private void followLevel() {
		try {
			while (true) {
				int wanted;
				synchronized (this) {
					while ((wanted = getRequestedLevel()) == level) {
						if (level == 0) {
							thread = null;
							return;
						}
						wait();
					}
				}
				if (wanted > 0 && level == 0) {
					if (!connection.openSocket()) {
						synchronized (this) {
							wait(retryDelay);
						}
						continue;
					}
					level = 1;
				}
				if (wanted == 2 && level < 2) {
					connection.setOnline(true);
					if (connection.addressTableEnabled())
						connection.sendPacket(BMXPackets.constructGetTeleTabelle());
					else
						connection.enableAdressTable();
					level = 2;
				} else if (wanted == 1 && level == 2) {
					connection.setOnline(false);
					level = 1;
				} else if (wanted == 0) {
					connection.closeSocket();
					level = 0;
				}
			}
		} catch (InterruptedException e) {
			synchronized (this) {
				thread = null;
			}
		}
	}
}
