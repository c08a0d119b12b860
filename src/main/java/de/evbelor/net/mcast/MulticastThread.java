/*
 * Discovers and talks to devices over UDP multicast, with one socket per usable network interface.
 * The constructor opens the sockets and `run` starts one listener thread per socket, then an
 * optional beacon thread, and idles until interrupted. Received datagrams are routed by protocol
 * version and command to the registered `DatagramListener`s. Discover requests get a delayed
 * beacon reply. Outgoing data from `sendBytes`, beacons and discover replies goes out on every
 * socket.
 */
package de.evbelor.net.mcast;

import de.evbelor.net.mcast.packets.v1.Beacon;
import de.evbelor.net.mcast.packets.v1.DatagramHeader;
import de.evbelor.net.mcast.packets.v2.BodyJSON;
import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.evbelor.net.mcast.utils.MCastGlobals;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Random;

import javax.swing.event.EventListenerList;

public class MulticastThread extends Thread {

	public static final String DEFAULT_IP = "239.192.168.27";
	public static final int DEFAULT_PORT = 1735;
	/**
	 * Set once in the static block below; it stays null if building the address throws.
	 */
	public static InetAddress DEFAULT_GROUP_ADDRESS;
	private InetAddress inetAddress;
	private int port;
	/**
	 * Filled only by the constructor; `run`, both `sendBytes` methods and the listeners all rely
	 * on this fixed list.
	 */
	private ArrayList<MulticastSocket> sockets = new ArrayList<MulticastSocket>();

	private Thread[] listenerThread;
	private EventListenerList listener = new EventListenerList();

	private short ownerType = MCastGlobals.BMX_MCAST_TYPE_UNDEF;
	private boolean sendBeacons = true;

	private Thread beaconThread = null;
	/**
	 * Sends the owner-type beacon every 30 seconds on every socket. The loop ends when its sleep
	 * is interrupted by `stopBeacons`.
	 */
	private Runnable beaconSender = new Runnable() {

		@Override
		public void run() {
			// `isInterrupted` here is the enclosing `MulticastThread`'s flag, not the beacon
			// thread's own flag.
			while (!isInterrupted()) {
				sendBytes(EpDatagram.getBeaconDatagram(ownerType).getBytes());
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}

	};

	/**
	 * Holds the last four JSON unique packet numbers seen. It is shared by all listener threads
	 * and guarded by the synchronized `gotDatagramV2`.
	 */
	private LinkedList<Integer> jsonUniquePacketNoHistory = new LinkedList<Integer>();

	static {
		try {
			DEFAULT_GROUP_ADDRESS = InetAddress.getByAddress(new byte[] {
					(byte) 0xef, (byte) 0xc0, (byte) 0xa8, (byte) 0x1b });

		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param inetAddress
	 *            multicast destination address
	 * @param port
	 *            multicast destination port
	 * @param ownerType
	 *            one of BMX_MCAST_TYPE_* defined in {@link MCastGlobals}
	 * @param sendBeacons
	 *            send beacons every 30sec
	 */
	public MulticastThread(InetAddress inetAddress, int port, short ownerType,
			boolean sendBeacons) {
		this.ownerType = ownerType;
		this.inetAddress = inetAddress;
		this.port = port;
		this.sendBeacons = sendBeacons;

		// Creates one socket per non-loopback, multicast-capable interface. An interface whose
		// setup throws is logged and skipped, so the list may end up empty.
		try {
			Enumeration<NetworkInterface> ifaces = NetworkInterface
					.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				NetworkInterface n = ifaces.nextElement();
				if (!n.isLoopback() && n.supportsMulticast()) {
					MulticastSocket s = null;
					try {
						s = new MulticastSocket(port);
						// Several sockets bind the same port, one per interface, so address reuse
						// is requested on each.
						s.setReuseAddress(true);
						s.setNetworkInterface(n);
						this.sockets.add(s);

						System.out.println("bound multicast socket to "
								+ n.getDisplayName());
					} catch (Exception e) {
						System.out.println("no multicast socket on "
								+ n.getDisplayName() + ": " + e.getMessage());
						// A socket that was created but failed later in setup is closed so its
						// port binding is released.
						if (s != null)
							s.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the same packet through every socket, so one call produces one datagram per interface.
	 * Errors are only printed, and a failure on one socket skips the sockets after it.
	 */
	public void sendBytes(byte[] bytesToSend) {
		try {
			DatagramPacket d = new DatagramPacket(bytesToSend,
					bytesToSend.length, inetAddress, port);
			for (MulticastSocket s : sockets)
				s.send(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves `dst` by name on each call. The `port` parameter shadows the field, so the
	 * configured port is not used here.
	 */
	public void sendBytes(byte[] bytes, String dst, final int port) {
		try {
			DatagramPacket d = new DatagramPacket(bytes, bytes.length,
					InetAddress.getByName(dst), port);
			for (MulticastSocket s : sockets)
				s.send(d);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// Starts one receiver per socket, named after its interface. An interface lookup failure
		// leaves that array slot null.
		listenerThread = new Thread[sockets.size()];
		for (int i = 0; i < sockets.size(); i++)
			try {
				listenerThread[i] = new Thread(new MulticastListener(
						sockets.get(i)), "MulticastSocket_"
						+ sockets.get(i).getNetworkInterface().getDisplayName());
				listenerThread[i].start();
			} catch (SocketException e1) {
				e1.printStackTrace();
			}

		// give one second before starting beaconing
		try {
			// The one-second pause runs before beaconing starts.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// keep the interrupt flag so the listeners and the loop below see it
			interrupt();
		}
		if (sendBeacons)
			startBeacons();
		// Polls every 100 ms; an interrupted sleep re-sets the flag, so the loop ends on the next
		// check.
		while (!isInterrupted())
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				interrupt();
			}

		// Listeners test the outer thread's flag, which is already set here.
		for (int t = 0; t < listenerThread.length; t++)
			listenerThread[t].interrupt();
		// only closing ends a blocked receive
		for (MulticastSocket s : sockets)
			s.close();

	}

	public void startBeacons() {
		// Stops a running beacon thread first so at most one beacon thread is tracked.
		if (beaconThread != null && beaconThread.isAlive())
			stopBeacons();

		beaconThread = new Thread(beaconSender);
		beaconThread.start();
	}

	public void stopBeacons() {
		if (beaconThread != null) {
			beaconThread.interrupt();
			beaconThread = null;
		}
	}

	/**
	 * Joins the group on its socket and receives until the outer thread is interrupted or the
	 * socket is closed.
	 */
	class MulticastListener implements Runnable {

		MulticastSocket socket;

		public MulticastListener(MulticastSocket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				// A failed join is only logged, and receiving still goes ahead.
				socket.joinGroup(inetAddress);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// One buffer is reused for every receive; datagrams longer than 1024 bytes are
			// truncated.
			DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
			while (true) {
				if (isInterrupted())
					break;

				try {
					socket.receive(p);
				} catch (IOException e) {
					System.err.println(e.getMessage());
					// nothing received: do not dispatch the previous packet again
					if (socket.isClosed())
						break;
					continue;
				}

				// second byte holds the protocol version
				switch (p.getData()[1]) {
				case 1:
					gotDatagramV1(p);
					break;

				case 2:
					gotDatagramV2(p);
					break;
				}
			}

			try {
				// Any listener that ends stops beaconing for the whole object.
				stopBeacons();

				if (!socket.isClosed())
					socket.leaveGroup(inetAddress);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Only v1 beacons are handled; other v1 commands are dropped.
	 */
	private void gotDatagramV1(DatagramPacket packet) {
		DatagramHeader header = new DatagramHeader(packet);

		switch (header.getCommand()) {
		case MCastGlobals.BMX_MCAST_CMD_BEACON:
			gotBeaconV1(new Beacon(header, packet.getData(), MCastGlobals.BMX_MCAST_HEADER_VERSION1));
			break;

		}
	}

	private void gotBeaconV1(Beacon beacon) {
		for (DatagramListener l : listener.getListeners(DatagramListener.class))
			l.receivedBeacon(beacon);
	}

	/**
	 * Synchronized so that datagrams from different interface threads are handled one at a time,
	 * which keeps the duplicate history consistent.
	 */
	private synchronized void gotDatagramV2(final DatagramPacket packet) {
		final byte[] data = packet.getData();
		EpDatagram datagram = null;

		try {
			// Only the received length is parsed; a parse failure drops the packet.
			datagram = new EpDatagram(data, 0, packet.getLength());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		switch (datagram.getHeader().getPropertyShort(
				MCastGlobals.HEADER_COMMAND)) {
		case MCastGlobals.BMX_MCAST_CMD_BEACON:
			switch (datagram.getHeader().getPropertyShort(
					MCastGlobals.HEADER_TYPE)) {
			case MCastGlobals.BMX_MCAST_TYPE_DMX_GW1:
				gotBeaconV2(datagram);
				break;

			case MCastGlobals.BMX_MCAST_TYPE_EPV3:
				gotBeaconV2(datagram);
				break;

			case MCastGlobals.BMX_MCAST_TYPE_EP_LAN:
				gotBeaconV2(datagram);
				break;

			case MCastGlobals.BMX_MCAST_TYPE_EP_LAN_ISDN:
				gotBeaconV2(datagram);
				break;

			case MCastGlobals.BMX_MCAST_TYPE_KNXEASY:
				gotBeaconV2(datagram);
				break;

			case MCastGlobals.BMX_MCAST_TYPE_EXT_MODULE:
				gotBeaconV2(datagram);
				break;

			case MCastGlobals.BMX_MCAST_TYPE_DATALOGGER:
				gotBeaconV2(datagram);
				break;
			}

			break;

		case MCastGlobals.BMX_MCAST_CMD_DISCOVER:
			// Replies on a new thread after a random delay of 0 to 2999 ms, so the receive loop is
			// not held up.
			new Thread() {
				@Override
				public void run() {
					try {
						// slow down answering to a discover command
						Thread.sleep(new Random().nextInt(3000));
					} catch (InterruptedException e) {
						interrupt();
					}

					if (!isInterrupted()) {
						EpDatagram b = EpDatagram.getBeaconDatagram(ownerType);
						if (b != null)
							sendBytes(b.getBytes());
					}
				}
			}.start();
			break;

		case MCastGlobals.BMX_MCAST_CMD_MESSAGE:
			break;

		case MCastGlobals.BMX_MCAST_CMD_CONFIG:
			// Each listener's exception is caught, so one failing listener does not stop the
			// others.
			for (DatagramListener l : listener
					.getListeners(DatagramListener.class))
				try {
					l.receivedConfig(datagram, packet.getAddress(),
							packet.getPort());
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;

		case MCastGlobals.BMX_MCAST_CMD_CONTROL:

			break;

		case MCastGlobals.BMX_MCAST_CMD_JSON:
			// we block dublicates...

			int hash = ((BodyJSON) datagram.getBody()).getUniquePacketNo();
			// A value of -1 always dispatches but is still recorded. For example, after 5, 6, 7,
			// 8, 9 the history is [6, 7, 8, 9], so a repeated 9 is dropped while a repeated 5 is
			// dispatched again.
			if (hash == -1 || !jsonUniquePacketNoHistory.contains(hash)) {
				jsonUniquePacketNoHistory.add(hash);
				while (jsonUniquePacketNoHistory.size() > 4)
					jsonUniquePacketNoHistory.remove(0);

				for (DatagramListener l : listener
						.getListeners(DatagramListener.class))
					try {
						l.receivedJSON(datagram, packet.getAddress(),
								packet.getPort());
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

			break;

		case MCastGlobals.BMX_MCAST_CMD_UNDEF:

			break;

		case MCastGlobals.BMX_MCAST_CMD_BEACON_URL:

			break;

		case MCastGlobals.BMX_MCAST_CMD_EIB_TELE:

			break;

		}
	}

	/**
	 * Calls listeners directly on the receiving thread while the object's lock is held.
	 */
	private void gotBeaconV2(EpDatagram datagram) {
		for (DatagramListener l : listener.getListeners(DatagramListener.class))
			l.receivedBeacon(datagram);
	}

	/**
	 * `EventListenerList` permits the same listener to be added twice, and it is then notified
	 * twice.
	 */
	public void addListener(DatagramListener l) {
		listener.add(DatagramListener.class, l);
	}

	public void removeListener(DatagramListener l) {
		listener.remove(DatagramListener.class, l);
	}

}
