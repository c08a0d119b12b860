/*
 * Runs a full Ep2UpdateController upload against a DeviceStandIn in rescue mode. A multicast
 * thread queues that device's beacons, and the first one becomes the Device to update. A temporary
 * firmware file with a type and version header is then sent. The test checks the return code, the
 * order of listener callbacks, the parameters the device stored, that later beacons report the new
 * version, and the error path for a missing file. The device, the multicast thread and the file
 * are released in finally.
 */
package de.pelravan.updatetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.evbelor.net.mcast.DatagramListener;
import de.evbelor.net.mcast.MulticastThread;
import de.evbelor.net.mcast.packets.v1.Beacon;
import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.evbelor.net.mcast.utils.MCastGlobals;
import de.pelravan.stubs.DeviceStandIn;
import de.pelravan.updatetool.discovery.Device;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Runs inside stubs/lan: updates a device stand-in in rescue mode. */
public class Ep2UpdateControllerTest {

	@Test
	public void rescueUploadInstallsFirmware() throws Exception {
		final BlockingQueue<EpDatagram> beacons = new LinkedBlockingQueue<EpDatagram>();
		MulticastThread thread = new MulticastThread(MulticastThread.DEFAULT_GROUP_ADDRESS, MulticastThread.DEFAULT_PORT,
				MCastGlobals.BMX_MCAST_TYPE_UPDATE_TOOL1, false);
		thread.addListener(new DatagramListener() {
			public void receivedBeacon(Beacon beacon) {
			}

			public void receivedBeacon(EpDatagram datagram) {
				// Only beacons with serial 4913, the device launched below, are queued, so other
				// devices on the multicast group can't feed the test.
				if (datagram.getBody().getPropertyInteger(MCastGlobals.BODY_BEACON_SERIALNR) == 4913)
					beacons.add(datagram);
			}

			public void receivedConfig(EpDatagram datagram, InetAddress address, int port) {
			}

			public void receivedJSON(EpDatagram datagram, InetAddress address, int port) {
			}
		});
		thread.start();
		File fw = File.createTempFile("firmware", ".bin");
		// installDelay=0 lets the device install without waiting, so the version loop below can
		// finish within its 20 seconds.
		DeviceStandIn standIn = DeviceStandIn.launch("sernr=4913", "type=" + MCastGlobals.BMX_MCAST_TYPE_EP_LAN, "version=1.2.0",
				"rescue=true", "installDelay=0", "httpPort=49131", "udpPort=49132", "bmxPort=49133", "sshPort=49134");
		try {
			EpDatagram beacon = beacons.poll(10, TimeUnit.SECONDS);
			assertNotNull("no beacon", beacon);
			Device device = new Device(beacon);
			byte[] image = new byte[20000];
			Arrays.fill(image, (byte) 0xa5);
			// The file starts with one text header line naming type and version, followed by 20000
			// bytes of 0xa5 as the image.
			Files.write(fw.toPath(), "type=\"ep2\" version=\"2.6.1\"\n".getBytes("ISO-8859-1"));
			Files.write(fw.toPath(), image, StandardOpenOption.APPEND);

			final StringBuilder calls = new StringBuilder();
			Ep2UpdateController controller = new Ep2UpdateController();
			controller.addUpdateListener(new UpdateListenerAdapter() {
				public void updateConnecting() {
					calls.append("connecting ");
				}

				public void updateTransferring() {
					calls.append("transferring ");
				}

				public void updateUploadStarted(long max) {
					calls.append("started " + max + " ");
				}

				public void updateUploadProgress(long count, long total) {
					// Only the final progress call is recorded, so the expected string doesn't
					// depend on how many chunks the transfer used.
					if (count == total)
						calls.append("progress " + count + "/" + total + " ");
				}

				public void updateUploadFinished() {
					calls.append("finished ");
				}

				public void updateError(String msg) {
					calls.append("error ");
				}
			});
			// With the last argument true, the result is 11 and the device stores keep_ip=no in
			// update/params, as checked below.
			assertEquals(11, controller.startUpdate(device, fw.getPath(), true));
			long n = fw.length();
			assertEquals("connecting transferring started " + n + " progress " + n + "/" + n + " finished ", calls.toString());
			assertEquals("keep_ip=no", new String(Files.readAllBytes(standIn.file("update/params").toPath())).trim());

			// the rescue system installs the firmware and announces its version
			for (long end = System.currentTimeMillis() + 20000; !"2.6.1".equals(device.getVersion())
					&& System.currentTimeMillis() < end;) {
				// Polling with a one-second timeout lets the loop recheck its deadline even when
				// no beacon comes; a null result is skipped.
				beacon = beacons.poll(1, TimeUnit.SECONDS);
				if (beacon != null)
					device.receivedBeacon(beacon);
			}
			assertEquals("2.6.1", device.getVersion());

			calls.setLength(0);
			// A missing firmware path yields 14, and the error callback comes before any other.
			assertEquals(14, controller.startUpdate(device, fw.getPath() + ".missing", false));
			assertTrue(calls.toString(), calls.toString().startsWith("error"));
		} finally {
			standIn.stop();
			thread.interrupt();
			fw.delete();
		}
	}
}
