package de.pelravan.updatetool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.evbelor.net.mcast.MulticastThread;
import de.evbelor.net.mcast.utils.MCastGlobals;
import de.pelravan.stubs.DeviceStandIn;
import de.pelravan.updatetool.discovery.Device;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs inside stubs/lan: the Update Tool finds device stand-ins and updates them. */
public class UpdateToolTest {

	private static UpdateTool tool;
	private static MulticastThread mcast;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startTool() throws Exception {
		tool = new UpdateTool();
		mcast = new MulticastThread(MulticastThread.DEFAULT_GROUP_ADDRESS, MulticastThread.DEFAULT_PORT,
				MCastGlobals.BMX_MCAST_TYPE_UPDATE_TOOL1, false);
		mcast.addListener(tool);
		mcast.start();
	}

	@AfterClass
	public static void stopTool() {
		mcast.interrupt();
	}

	private static DeviceStandIn standIn(String version, int port, String installDelay) throws Exception {
		return DeviceStandIn.launch("sernr=" + port, "version=" + version, "address=10.27.0.2", "installDelay=" + installDelay,
				"httpPort=" + (port + 1), "udpPort=" + (port + 2), "bmxPort=" + (port + 3), "sshPort=" + (port + 4));
	}

	/** waits until the tool lists the device and returns its row (name, sernr, address, version) */
	private static String[] row(final String sernr, final Device[] device) throws Exception {
		final String[] row = new String[4];
		for (long end = System.currentTimeMillis() + 10000; row[1] == null && System.currentTimeMillis() < end; Thread.sleep(200))
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					for (int r = 0; r < tool.model.getRowCount(); r++)
						if (sernr.equals(tool.model.getValueAt(r, 1))) {
							for (int c = 0; c < 4; c++)
								row[c] = (String) tool.model.getValueAt(r, c);
							device[0] = tool.devices.get(r);
						}
				}
			});
		assertNotNull("not listed: " + sernr, device[0]);
		return row;
	}

	private String firmware(String version) throws Exception {
		File fw = folder.newFile("fw-" + version + ".bin");
		Files.write(fw.toPath(), ("type=\"epv3\" version=\"" + version + "\"\n" + new String(new char[30000]).replace('\0', 'x'))
				.getBytes("ISO-8859-1"));
		return fw.getPath();
	}

	private static void assertFile(DeviceStandIn d, String path, byte[] content) throws Exception {
		assertArrayEquals(path, content, Files.readAllBytes(d.file(path).toPath()));
	}

	@Test
	public void listsAndUpdatesFirmware3() throws Exception {
		DeviceStandIn d = standIn("3.0.0", 49201, "600");
		try {
			Device[] device = new Device[1];
			assertArrayEquals(new String[] { "evbeLor", "BT0000049201", "10.27.0.2", "3.0.0" }, row("BT0000049201", device));
			Ep3UpdateController controller = new Ep3UpdateController();
			String fw = firmware("3.1.0");
			assertEquals(3, controller.startUpdate(device[0], "IPC-1234", "wrong", fw, false));
			assertEquals(2, controller.startUpdate(device[0], "IPC-wrong", "Admin#4711", fw, false));
			assertFalse(d.file("update/fw_image.bin").exists());

			// first update: bootstrap, firmware, cold start that unpacks and installs
			assertEquals(12, controller.startUpdate(device[0], "IPC-1234", "Admin#4711", fw, true));
			for (long end = System.currentTimeMillis() + 10000; !"3.1.0".equals(d.version()) && System.currentTimeMillis() < end;)
				Thread.sleep(200);
			assertEquals("3.1.0", d.version());
			assertTrue(d.file("update/bootstrap/settings").exists());
			assertTrue(d.file("etc/init.d/extract-bootstrap").exists());
			assertFile(d, "update/fw_image.bin", Files.readAllBytes(new File(fw).toPath()));
			assertFile(d, "update/params", "keep_ip=no\n".getBytes());
			assertFalse(d.file("update/ready").exists());

			// next update: firmware only, marked ready for the device
			fw = firmware("3.2.0");
			assertEquals(11, controller.startUpdate(device[0], "IPC-1234", "Admin#4711", fw, false));
			assertFile(d, "update/fw_image.bin", Files.readAllBytes(new File(fw).toPath()));
			assertFile(d, "update/params", "keep_ip=yes\n".getBytes());
			assertTrue(d.file("update/ready").exists());
		} finally {
			d.stop();
		}
	}

	@Test
	public void legacyUpdateChecksAdminPasswordFromUsersXml() throws Exception {
		DeviceStandIn d = standIn("2.5.0", 49211, "600");
		try {
			Device[] device = new Device[1];
			row("BT0000049211", device);
			Ep3UpdateController controller = new Ep3UpdateController();
			String fw = firmware("3.1.0");
			// no dongle here: the admin password decides
			assertEquals(3, controller.startUpdate(device[0], "IPC-1234", "wrong", fw, false));
			assertFalse(d.file("update/fw_image.bin").exists());
			assertEquals(12, controller.startUpdate(device[0], "IPC-1234", "Admin#4711", fw, false));
			assertFile(d, "update/fw_image.bin", Files.readAllBytes(new File(fw).toPath()));
		} finally {
			d.stop();
		}
	}
}
