package de.evbelor.net.mcast;

import de.evbelor.net.mcast.packets.v1.Beacon;
import de.evbelor.net.mcast.packets.v2.EpDatagram;

import java.net.InetAddress;
import java.util.EventListener;

/**
 * Empfänger der Datagramme, die ein {@link MulticastThread} erhält.
 */
public interface DatagramListener extends EventListener {

	/** Beacon eines Geräts mit Protokollversion 1. */
	public void receivedBeacon(Beacon beacon);

	/** Beacon eines Geräts mit Protokollversion 2. */
	public void receivedBeacon(EpDatagram datagram);

	/** Config-Datagramm vom Absender address:port. */
	public void receivedConfig(EpDatagram datagram, InetAddress address, int port);

	/** JSON-Datagramm vom Absender address:port; Duplikate sind schon aussortiert. */
	public void receivedJSON(EpDatagram datagram, InetAddress address, int port);
}
