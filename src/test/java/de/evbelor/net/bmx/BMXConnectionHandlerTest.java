/*
 * Checks that one BMX connection follows the highest level still requested by any of several
 * requesters. Two requester objects ask for levels 2 and 1 before any device is running, so the
 * handler has to keep retrying. Once the device appears, the connection must go online. Dropping
 * level 2 must leave it connected but offline, and dropping level 1 as well must close it.
 */
package de.evbelor.net.bmx;

import static org.junit.Assert.assertTrue;

import de.pelravan.stubs.DeviceStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Runs inside stubs/lan: the connection follows the highest level still asked for. */
public class BMXConnectionHandlerTest {

	@Test
	public void connectionFollowsHighestLevel() throws Exception {
		final BMXConnectionTest.Client client = new BMXConnectionTest.Client(0, "");
		BMXConnectionHandler handler = new BMXConnectionHandler(client.con, 100);
		Object jobs = new Object(), monitor = new Object();
		handler.setConnectionStatus(monitor, 2, true);
		handler.setConnectionStatus(jobs, 1, true);

		// the device comes later: the handler retries
		Thread.sleep(300);
		DeviceStandIn device = DeviceStandIn.launch("bmxPort=" + BMXConnectionTest.PORT, "httpPort=48162",
				"udpPort=48163");
		try {
			assertTrue("online with state table", client.completed.await(5, TimeUnit.SECONDS));
			assertTrue(client.con.isOnline());

			// Only jobs still asks, at level 1, which is expected to mean connected but not
			// online.
			handler.setConnectionStatus(monitor, 2, false);
			waitFor("offline, still connected", new Condition() {
				public boolean holds() {
					return !client.con.isOnline() && client.con.isConnected();
				}
			});
			handler.setConnectionStatus(jobs, 1, false);
			waitFor("closed", new Condition() {
				public boolean holds() {
					return !client.con.isConnected();
				}
			});
		} finally {
			device.stop();
		}
	}

	interface Condition {
		boolean holds();
	}

	/**
	 * Polls up to 100 times with 50 ms between polls, about five seconds, then asserts once more
	 * so that a timeout fails with the given message.
	 */
	static void waitFor(String what, Condition c) throws InterruptedException {
		for (int i = 0; i < 100 && !c.holds(); i++)
			Thread.sleep(50);
		assertTrue(what, c.holds());
	}
}
