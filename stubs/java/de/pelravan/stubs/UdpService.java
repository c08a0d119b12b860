/*
 * Stand-in for the UDP side of an evbeLor device (see README): its beacons to the multicast
 * group on each LAN interface, its answer to a discover datagram, and the control datagrams
 * (cold start) it takes on its UDP port. Part of DeviceStandIn.
 */
package de.pelravan.stubs;

import de.evbelor.net.mcast.MulticastThread;
import de.evbelor.net.mcast.packets.v2.DatagramPart;
import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.evbelor.net.mcast.utils.MCastGlobals;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UdpService implements Closeable {

	private static final int BEACON_INTERVAL = 5000;

	private DeviceStandIn device;
	private List<DatagramSocket> sockets = new ArrayList<DatagramSocket>();
	private List<MulticastSocket> multicastSockets = new ArrayList<MulticastSocket>();
	private Thread beaconThread;

	/**
	 * Öffnet die Sockets, sendet ab sofort Beacons und nimmt Datagramme an.
	 */
	public UdpService(DeviceStandIn device) throws IOException {
		this.device = device;
		for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
			if (n.isUp() && !n.isLoopback() && n.supportsMulticast()) {
				MulticastSocket s = new MulticastSocket(MulticastThread.DEFAULT_PORT);
				s.setNetworkInterface(n);
				s.joinGroup(new InetSocketAddress(MulticastThread.DEFAULT_GROUP_ADDRESS, 0), n);
				multicastSockets.add(s);
				System.out.println("beacons on " + n.getName());
			}
		sockets.addAll(multicastSockets);
		sockets.add(new DatagramSocket(device.getInt("udpPort", 1736)));
		for (final DatagramSocket s : sockets)
			new Thread("udp " + s.getLocalPort()) {
				@Override
				public void run() {
					receive(s);
				}
			}.start();
		beaconThread = new Thread("beacons") {
			@Override
			public void run() {
				while (!isInterrupted())
					try {
						sendBeacon();
						Thread.sleep(BEACON_INTERVAL);
					} catch (InterruptedException e) {
						break;
					}
			}
		};
		beaconThread.start();
	}

	/**
	 * Liefert das Beacon des Geräts aus seinen Einstellungen.
	 */
	private EpDatagram beacon() throws IOException {
		EpDatagram beacon = EpDatagram.getBeaconDatagram((short) device.getInt("type", MCastGlobals.BMX_MCAST_TYPE_EPV3));
		beacon.getHeader().setProperty(MCastGlobals.HEADER_IP, InetAddress.getByName(device.get("address", "127.0.0.1")));
		DatagramPart body = beacon.getBody();
		body.setProperty(MCastGlobals.BODY_BEACON_SERIALNR, device.getInt("sernr", 1234));
		body.setProperty(MCastGlobals.BODY_BEACON_NAME, device.get("name", "evbeLor"));
		body.setProperty(MCastGlobals.BODY_BEACON_VERSION, device.version());
		body.setProperty(MCastGlobals.BODY_BEACON_PORT_SSH, device.getInt("sshPort", 2222));
		body.setProperty(MCastGlobals.BODY_BEACON_PORT_HTTP, device.getInt("httpPort", 8080));
		body.setProperty(MCastGlobals.BODY_BEACON_PORT_BMX_TCP, device.getInt("bmxPort", 1735));
		body.setProperty(MCastGlobals.BODY_BEACON_PORT_BMX_UDP, device.getInt("udpPort", 1736));
		body.setProperty(MCastGlobals.BODY_BEACON_FLAGS,
				Boolean.parseBoolean(device.get("rescue", "false")) ? MCastGlobals.BMX_MCAST_FLAG_RESCUE_SYSTEM : 0);
		return beacon;
	}

	private void sendBeacon() {
		try {
			byte[] bytes = beacon().getBytes();
			for (MulticastSocket s : multicastSockets)
				s.send(new DatagramPacket(bytes, bytes.length, MulticastThread.DEFAULT_GROUP_ADDRESS,
						MulticastThread.DEFAULT_PORT));
		} catch (IOException e) {
			System.err.println("beacon: " + e.getMessage());
		}
	}

	private void receive(DatagramSocket socket) {
		DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
		while (!socket.isClosed()) {
			EpDatagram d;
			try {
				socket.receive(p);
				d = new EpDatagram(p.getData(), 0, p.getLength());
			} catch (IOException e) {
				continue; // closed
			} catch (IllegalArgumentException e) {
				System.err.println("udp: " + e.getMessage());
				continue;
			}
			short command = d.getHeader().getPropertyShort(MCastGlobals.HEADER_COMMAND);
			if (command == MCastGlobals.BMX_MCAST_CMD_DISCOVER)
				sendBeacon();
			else if (command == MCastGlobals.BMX_MCAST_CMD_CONTROL
					&& d.getBody().getPropertyShort(MCastGlobals.BODY_CONTROL_TYPE) == MCastGlobals.BMX_MCAST_CONTROL_TYPE_SYSTEM
					&& d.getBody().getPropertyShort(MCastGlobals.BODY_CONTROL_ACTION) == MCastGlobals.BODY_CONTROL_SYSTEM_COLDSTART)
				device.coldStart();
		}
	}

	@Override
	public void close() {
		beaconThread.interrupt();
		for (DatagramSocket s : sockets)
			s.close();
	}
}
