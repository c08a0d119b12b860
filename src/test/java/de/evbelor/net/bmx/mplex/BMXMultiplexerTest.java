package de.evbelor.net.bmx.mplex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.evbelor.net.bmx.BMXConnectionTest.Client;
import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.stubs.DeviceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Runs inside stubs/lan: the multiplexer as main starts it, between the device stand-in on 1735 and clients on 1835. */
public class BMXMultiplexerTest {

	@Test
	public void telegramsPassAndReadsAreAnsweredFromTheCache() throws Exception {
		DeviceStandIn device = DeviceStandIn.launch("httpPort=48171", "udpPort=48172");
		// With no arguments, main uses the ports named in the class comment.
		BMXMultiplexer.main(new String[0]);
		// it takes clients once it has the device's state table
		long end = System.currentTimeMillis() + 10000;
		// Tries to connect every 100 ms for up to ten seconds, since the port opens only once the
		// multiplexer holds the device's table.
		while (true)
			try {
				new Socket("127.0.0.1", 1835).close();
				break;
			} catch (ConnectException e) {
				assertTrue("multiplexer listens", System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
		Client a = new Client(1835, 0, "").online();
		Client b = new Client(1835, 0, "").online();
		byte[] value = { 0x0c, 0x1a };
		a.con.sendPacket(BMXPackets.constructTelegram(0x0a03, BMXPackets.STATUS_TYPE_INT_SCHALT,
				BMXPackets.STATUS_DATASIZE_2BYTE, value));
		BMXTelegram written = b.telegrams.poll(5, TimeUnit.SECONDS);
		assertNotNull("telegram at the other client", written);
		assertEquals(0x0a03, written.getAddress());
		assertArrayEquals(Arrays.copyOf(value, 16), written.getValue());
		assertNotNull("echo at the writer", a.telegrams.poll(5, TimeUnit.SECONDS));

		// a client that sends its requests at once, read before its connection is set up
		for (int i = 0; i < 20; i++) {
			Socket raw = new Socket("127.0.0.1", 1835);
			raw.setSoTimeout(5000);
			ByteArrayOutputStream requests = new ByteArrayOutputStream();
			requests.write(BMXPackets.constructBMXIdentification(0, "raw"));
			requests.write(BMXPackets.constructOnlinePacket("raw"));
			requests.write(BMXPackets.constructGetTeleTabelle());
			// All three requests go out in one write, so they can arrive before the multiplexer
			// has set the connection up.
			raw.getOutputStream().write(requests.toByteArray());
			DataInputStream in = new DataInputStream(raw.getInputStream());
			byte[] packet;
			do {
				// The first two bytes give the packet length little-endian, counting these two
				// bytes, so the rest is read from offset 2.
				packet = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
				in.readFully(packet, 2, packet.length - 2);
			} while (packet[2] != BMXPackets.BMX_GetTeleTable);
			assertEquals("state table at once", 0x0a03, new BMXTelegram(packet, true).getAddress());
			raw.close();
		}

		// without the device only the multiplexer's table can answer
		device.stop();
		// A read request: with the device stopped, only the multiplexer's table can answer it.
		a.con.sendPacket(BMXPackets.constructTelegram(0x0a03, BMXPackets.STATUS_TYPE_INT_FRAGE,
				BMXPackets.STATUS_DATASIZE_2BYTE, new byte[16]));
		BMXTelegram answer = a.telegrams.poll(5, TimeUnit.SECONDS);
		assertNotNull("answer from the cache", answer);
		assertEquals(0x0a03, answer.getAddress());
		// The cached answer must carry the date of the original write and not the time of the
		// request.
		assertEquals(written.getDate(), answer.getDate(), 0);
		assertArrayEquals(written.getValue(), answer.getValue());
		a.con.closeSocket();
		b.con.closeSocket();
	}
}
