package de.evbelor.net.mcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import de.evbelor.net.mcast.packets.v1.Beacon;
import de.evbelor.net.mcast.packets.v2.BodyJSON;
import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.evbelor.net.mcast.utils.MCastGlobals;
import de.pelravan.stubs.DeviceStandIn;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Runs inside stubs/lan: the multicast group on lan0/lan1. */
public class MulticastThreadTest {

	/**
	 * Filled from the listener callbacks on the multicast thread and drained by the test thread,
	 * hence blocking queues.
	 */
	private BlockingQueue<EpDatagram> beacons = new LinkedBlockingQueue<EpDatagram>();
	private BlockingQueue<Integer> json = new LinkedBlockingQueue<Integer>();

	private MulticastThread listen() {
		MulticastThread thread = new MulticastThread(MulticastThread.DEFAULT_GROUP_ADDRESS, MulticastThread.DEFAULT_PORT,
				MCastGlobals.BMX_MCAST_TYPE_UPDATE_TOOL1, false);
		thread.addListener(new DatagramListener() {
			public void receivedBeacon(Beacon beacon) {
			}

			public void receivedBeacon(EpDatagram datagram) {
				beacons.add(datagram);
			}

			public void receivedConfig(EpDatagram datagram, InetAddress address, int port) {
			}

			public void receivedJSON(EpDatagram datagram, InetAddress address, int port) {
				// Only the packet number is kept, enough to check order and duplicates.
				json.add(((BodyJSON) datagram.getBody()).getUniquePacketNo());
			}
		});
		thread.start();
		return thread;
	}

	@Test
	public void standInBeaconReadsBack() throws Exception {
		MulticastThread thread = listen();
		DeviceStandIn device = DeviceStandIn.launch("sernr=4711", "version=3.1.4", "address=10.27.0.2",
				"bmxPort=41735", "httpPort=48080", "udpPort=41736", "rescue=true");
		// Waits up to ten seconds for the first beacon after the device starts.
		EpDatagram beacon = beacons.poll(10, TimeUnit.SECONDS);
		device.stop();
		Thread.sleep(300);
		beacons.clear();
		// Anything queued before the interrupt has been cleared, so any beacon that arrives
		// afterwards means the thread is still dispatching.
		thread.interrupt();
		assertNull("stopped thread dispatches again", beacons.poll(500, TimeUnit.MILLISECONDS));
		assertNotNull("no beacon", beacon);
		assertEquals(MCastGlobals.BMX_MCAST_TYPE_EPV3, beacon.getHeader().getPropertyShort(MCastGlobals.HEADER_TYPE));
		assertEquals("10.27.0.2", beacon.getHeader().getInetAddress(MCastGlobals.HEADER_IP).getHostAddress());
		assertEquals(4711, beacon.getBody().getPropertyInteger(MCastGlobals.BODY_BEACON_SERIALNR));
		assertEquals("3.1.4", beacon.getBody().getPropertyString(MCastGlobals.BODY_BEACON_VERSION));
		assertEquals("evbeLor", beacon.getBody().getPropertyString(MCastGlobals.BODY_BEACON_NAME));
		// Ports are carried as signed shorts, and 41735 and up exceed 32767, so the mask restores
		// the unsigned value.
		assertEquals(41735, beacon.getBody().getPropertyShort(MCastGlobals.BODY_BEACON_PORT_BMX_TCP) & 0xffff);
		assertEquals(48080, beacon.getBody().getPropertyShort(MCastGlobals.BODY_BEACON_PORT_HTTP) & 0xffff);
		assertEquals(41736, beacon.getBody().getPropertyShort(MCastGlobals.BODY_BEACON_PORT_BMX_UDP) & 0xffff);
		assertEquals(2222, beacon.getBody().getPropertyShort(MCastGlobals.BODY_BEACON_PORT_SSH));
		assertEquals(MCastGlobals.BMX_MCAST_FLAG_RESCUE_SYSTEM, beacon.getBody().getPropertyInteger(MCastGlobals.BODY_BEACON_FLAGS));
	}

	/**
	 * Builds a JSON datagram: magic, version and JSON command at the start of the header, the rest
	 * of the header left zero, and the JSON text after HEADER_DATA_LENGTH bytes.
	 */
	private static byte[] json(int uniquePacketNo) {
		byte[] text = ("{\"uniquePacketNo\":" + uniquePacketNo + "}").getBytes();
		ByteBuffer b = ByteBuffer.allocate(MCastGlobals.HEADER_DATA_LENGTH + text.length);
		b.put(MCastGlobals.BMX_MCAST_MAGIC).put(MCastGlobals.BMX_MCAST_VERSION).putShort(MCastGlobals.BMX_MCAST_CMD_JSON);
		b.position(MCastGlobals.HEADER_DATA_LENGTH);
		b.put(text);
		return b.array();
	}

	@Test
	public void badDatagramsRefusedAndJsonDuplicatesBlocked() throws Exception {
		byte[] wrongMagic = json(5);
		// Changing the first byte spoils the magic.
		wrongMagic[0] = 4;
		// One byte shorter than a header.
		byte[] tooShort = Arrays.copyOf(json(6), MCastGlobals.HEADER_DATA_LENGTH - 1);
		for (byte[] bad : new byte[][] { wrongMagic, tooShort })
			try {
				// Both malformed arrays must be rejected with IllegalArgumentException.
				new EpDatagram(bad, 0, bad.length);
				fail("accepted " + Arrays.toString(bad));
			} catch (IllegalArgumentException e) {
			}

		MulticastThread thread = listen();
		// until the group is joined
		Integer first = null;
		// Joining the group takes time, so packet 1 is resent every 100 ms, up to 50 times, until
		// it comes back.
		for (int i = 0; i < 50 && first == null; i++) {
			thread.sendBytes(json(1));
			first = json.poll(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(Integer.valueOf(1), first);
		thread.sendBytes(wrongMagic);
		thread.sendBytes(tooShort);
		// The malformed datagrams must be dropped, and the second 7 too, because it repeats the
		// previous packet number, so only 7 and then 8 arrive and nothing follows.
		thread.sendBytes(json(7));
		thread.sendBytes(json(7));
		thread.sendBytes(json(8));
		assertEquals(Integer.valueOf(7), json.poll(5, TimeUnit.SECONDS));
		assertEquals(Integer.valueOf(8), json.poll(5, TimeUnit.SECONDS));
		assertNull(json.poll(300, TimeUnit.MILLISECONDS));
		thread.interrupt();
	}
}
