/*
 * Checks the monitor controller against a launched DeviceStandIn and against a server that drops
 * the connection. A second connection first writes three telegrams to two addresses and waits
 * until all three come back; the monitor then loads the status table with one row per address and
 * the history with every telegram in order, and the panel's columns decode the values through the
 * ESF data type or as text. In the second test the peer closes after the first byte, and the
 * pending history action must end as canceled.
 */
package de.evbelor.components.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFElement;
import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.stubs.DeviceStandIn;
import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.bmx.BMXConnectionHandler;
import de.evbelor.net.bmx.BMXListenerAdapter;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Runs inside stubs/lan: the monitor against the device stand-in's BMX service. */
public class BmxMonitorControllerTest {

	/**
	 * The second test uses PORT + 3, which is not among the three ports the first test gives the
	 * device.
	 */
	static final int PORT = 48171;

	/** A controller on its own connection that records the codes of its ended actions. */
	static class Monitor extends BmxMonitorController {
		/**
		 * Records each ended action as "finished" or "canceled" with its code, in order; started
		 * actions are not recorded.
		 */
		BlockingQueue<String> ended = new LinkedBlockingQueue<String>();

		Monitor(int port) {
			super(new BMXConnectionHandler(new BMXConnection("127.0.0.1", port, "monitor", 0, ""), 100));
		}

		protected void actionStarted(int actionCode) {
		}

		protected void actionFinished(int actionCode) {
			ended.add("finished " + actionCode);
		}

		protected void actionCanceled(int actionCode) {
			ended.add("canceled " + actionCode);
		}

		/**
		 * Joins the group address of every model row with spaces, in row order.
		 */
		String addresses() {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < getModel().getItemCount(); i++)
				s.append(EIBAddress2.getStrAddress(getModel().getItem(i).getAddress())).append(' ');
			return s.toString().trim();
		}
	}

	@Test
	public void stateTableHistoryAndValues() throws Exception {
		DeviceStandIn device = DeviceStandIn.launch("bmxPort=" + PORT, "httpPort=48172", "udpPort=48173");
		try {
			// a second connection writes three telegrams and waits for them to come back
			final CountDownLatch back = new CountDownLatch(3);
			BMXConnection writer = new BMXConnection("127.0.0.1", PORT, "writer", 0, "");
			writer.addBMXListener(new BMXListenerAdapter() {
				public void getTelegram(BMXTelegram t) {
					back.countDown();
				}
			});
			assertTrue(writer.openSocket());
			writer.setOnline(true);
			DataType temp = DataType.getDataType(DataType.DATATYPE_DPT_9_001);
			int a = EIBAddress2.getValidAddress("1/2/3"), b = EIBAddress2.getValidAddress("1/2/4");
			writer.sendPacket(BMXPackets.constructTelegram(a, 2, 6, temp.getData(temp.parseValue("19"))));
			writer.sendPacket(BMXPackets.constructTelegram(b, 6, 15, "Hallo Welt".getBytes("ISO-8859-1")));
			writer.sendPacket(BMXPackets.constructTelegram(a, 2, 6, temp.getData(temp.parseValue("21.5"))));
			assertTrue(back.await(5, TimeUnit.SECONDS));
			writer.closeSocket();

			Monitor m = new Monitor(PORT);
			m.refreshStatusTable();
			// The status table shows one row per address, so the second telegram to 1/2/3 adds no
			// row.
			assertEquals("finished 6", m.ended.poll(5, TimeUnit.SECONDS));
			assertEquals("1/2/3 1/2/4", m.addresses());
			m.refreshHistory();
			assertEquals("finished 43", m.ended.poll(5, TimeUnit.SECONDS));
			// The history lists all three telegrams in the order sent, so row 2 is the second
			// value written to 1/2/3.
			assertEquals("1/2/3 1/2/4 1/2/3", m.addresses());

			// the Value column decodes through the ESF data type, else shows the text of size 15
			ESFData esf = new ESFData();
			ESFElement e = new ESFElement();
			e.setAddress(a);
			e.setDataType(temp);
			esf.addElement(e, false);
			BmxMonitorPanel panel = new BmxMonitorPanel(new BMXConnectionHandler(writer, 100), esf);
			// Only address a has an ESF element, so row 2 shows the value decoded by its data
			// type, while row 1 shows the telegram's bytes as text.
			assertEquals("21.5", panel.COLUMN_VALUE.getValue(m.getModel().getItem(2)));
			assertEquals("Hallo Welt", panel.COLUMN_VALUE.getValue(m.getModel().getItem(1)));
			assertEquals("2 Byte 0c33", panel.COLUMN_DATAWIDTH.getValue(m.getModel().getItem(2)) + " "
					+ panel.COLUMN_DATA.getValue(m.getModel().getItem(2)));
		} finally {
			device.stop();
		}
	}

	@Test
	public void lostConnectionCancels() throws Exception {
		final ServerSocket server = new ServerSocket(PORT + 3);
		int reconnect = BMXConnection.RECONNECT_TIME;
		// A long reconnect time keeps the connection from reopening during the test; the field is
		// static and shared, so finally restores it.
		BMXConnection.RECONNECT_TIME = 600000;
		try {
			Monitor m = new Monitor(PORT + 3);
			m.refreshHistory();
			// the device goes away after the first bytes
			Socket s = server.accept();
			// Reading one byte waits until the monitor has sent its request before the socket is
			// closed under it.
			s.getInputStream().read();
			s.close();
			assertEquals("canceled 43", m.ended.poll(5, TimeUnit.SECONDS));
		} finally {
			BMXConnection.RECONNECT_TIME = reconnect;
			server.close();
		}
	}
}
