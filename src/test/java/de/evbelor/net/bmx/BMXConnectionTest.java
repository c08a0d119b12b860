package de.evbelor.net.bmx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.stubs.DeviceStandIn;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs inside stubs/lan: BMX connections to the device stand-in's BMX service. */
public class BMXConnectionTest {

	/**
	 * BMXConnectionHandlerTest uses this port as well.
	 */
	static final int PORT = 48161;

	private DeviceStandIn device;

	@Before
	public void startDevice() throws Exception {
		device = DeviceStandIn.launch("bmxPort=" + PORT, "httpPort=48162", "udpPort=48163");
	}

	@After
	public void stopDevice() {
		device.stop();
	}

	/** A connection with a listener that records live telegrams, table completion and loss. */
	public static class Client extends BMXListenerAdapter {
		public BMXConnection con;
		public BlockingQueue<BMXTelegram> telegrams = new LinkedBlockingQueue<BMXTelegram>();
		/**
		 * Released once the state table has arrived; online waits on it.
		 */
		CountDownLatch completed = new CountDownLatch(1);
		/**
		 * Released on the first reported loss of the socket connection.
		 */
		CountDownLatch lost = new CountDownLatch(1);

		Client(int loginType, String loginId) {
			this(PORT, loginType, loginId);
		}

		public Client(int port, int loginType, String loginId) {
			con = new BMXConnection("127.0.0.1", port, "test", loginType, loginId);
			con.addBMXListener(this);
		}

		/** Opens the socket, goes online and waits for the state table. */
		public Client online() throws InterruptedException {
			// Order matters: the socket must be open before going online, and the table is
			// requested last, after which up to five seconds are allowed for it.
			assertTrue(con.openSocket());
			con.setOnline(true);
			con.enableAdressTable();
			assertTrue("state table completed", completed.await(5, TimeUnit.SECONDS));
			return this;
		}

		@Override
		public void getTelegram(BMXTelegram telegram) {
			// not the state table's end marker, which comes after addressTableCompleted
			if (telegram.getDate() != 0)
				telegrams.add(telegram);
		}

		@Override
		public void addressTableCompleted() {
			completed.countDown();
		}

		@Override
		public void socketConnectionLost() {
			lost.countDown();
		}
	}

	@Test
	public void telegramReachesOtherClientAndStateTable() throws Exception {
		Client a = new Client(0, "").online();
		Client b = new Client(0, "").online();
		// Two value bytes; received values are expected zero-padded to 16 bytes, hence
		// Arrays.copyOf(value, 16) in the checks.
		byte[] value = { 0x0c, 0x1a };
		long before = System.currentTimeMillis();
		a.con.sendPacket(BMXPackets.constructTelegram(0x0a03, BMXPackets.STATUS_TYPE_INT_SCHALT,
				BMXPackets.STATUS_DATASIZE_2BYTE, value));

		BMXTelegram got = b.telegrams.poll(5, TimeUnit.SECONDS);
		assertNotNull("telegram at the other client", got);
		assertEquals(0x0a03, got.getAddress());
		assertArrayEquals(Arrays.copyOf(value, 16), got.getValue());

		// c connects after the write, so it can learn the value only from the state table.
		Client c = new Client(0, "").online();
		BMXTelegram stored = c.con.getTelegramForAddress(0x0a03);
		assertNotNull("in the state table", stored);
		// The state table is expected to hold exactly this one address.
		assertEquals(1, c.con.getAddressTable().getCompleteTable().length);
		assertArrayEquals(Arrays.copyOf(value, 16), stored.getValue());
		assertEquals(BMXPackets.STATUS_DATASIZE_2BYTE, stored.getStatusDatasize());
		// The stored timestamp must lie within five seconds of the moment before the write, so it
		// records when the value was written.
		assertTrue("date of the write", Math.abs(stored.getTimestamp() - before) < 5000);
		for (Client client : new Client[] { a, b, c })
			client.con.closeSocket();
	}

	@Test
	public void peerWithoutPongIsLeftForGood() throws Exception {
		// A server that accepts the connection but never sends anything, so no ping is ever
		// answered.
		final ServerSocket silent = new ServerSocket(48164);
		int ping = BMXConnection.PING_DELAY, reconnect = BMXConnection.RECONNECT_TIME;
		// A 20 ms ping delay makes the missing pong show quickly; a 600000 ms reconnect time keeps
		// the connection from reconnecting during the test.
		BMXConnection.PING_DELAY = 20;
		BMXConnection.RECONNECT_TIME = 600000;
		// the connection's threads, and the ping threads they start, in a group of their own
		ThreadGroup group = new ThreadGroup("silent peer");
		final Client client = new Client(48164, 0, "");
		try {
			Thread opener = new Thread(group, "opener") {
				public void run() {
					client.con.openSocket();
				}
			};
			opener.start();
			Socket peer = silent.accept();
			assertTrue("no pong, reconnect", client.lost.await(5, TimeUnit.SECONDS));
			// Gives the threads of the lost connection time to end before they are counted.
			Thread.sleep(300);
			// activeCount is only an estimate, so ten spare slots are added; enumerate returns how
			// many slots it actually filled.
			Thread[] threads = new Thread[group.activeCount() + 10];
			for (int i = group.enumerate(threads) - 1; i >= 0; i--)
				assertFalse("ping thread left on the closed connection", threads[i].getClass().getName().endsWith("PingPongThread"));
			peer.close();
		} finally {
			BMXConnection.PING_DELAY = ping;
			BMXConnection.RECONNECT_TIME = reconnect;
			silent.close();
		}
	}

	@Test
	public void unknownLoginIdIsDisconnected() throws Exception {
		// Login type 1 with an id that the device issued itself is accepted.
		Client known = new Client(1, device.newLoginId()).online();
		assertTrue(known.con.isConnected());
		known.con.closeSocket();

		int reconnect = BMXConnection.RECONNECT_TIME;
		BMXConnection.RECONNECT_TIME = 600000;
		try {
			// This id was not issued by newLoginId, so the device is expected to drop the
			// connection after it opens.
			Client unknown = new Client(1, "0123456789abcdef");
			assertTrue(unknown.con.openSocket());
			assertTrue("disconnected by the device", unknown.lost.await(5, TimeUnit.SECONDS));
		} finally {
			BMXConnection.RECONNECT_TIME = reconnect;
		}
	}
}
