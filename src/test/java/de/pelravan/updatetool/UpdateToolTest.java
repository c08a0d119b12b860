/*
 * Drives the UpdateTool against DeviceStandIn instances. One tool and one multicast thread serve
 * every test. Each test launches a device on its own port range, waits for the tool's table to
 * list it, then uses Ep3UpdateController directly or the Ep2 and Ep3 panels through Swing. Swing
 * state is read and changed on the event thread, while questions are answered from the test thread
 * by finding the showing dialog. The checks cover result codes for wrong credentials, the files a
 * device receives on first and later updates, and that panels start nothing unless the question
 * gets yes.
 */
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
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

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
		// The serial number is the base port and the four services take the next four ports, so
		// tests with different base ports get separate devices.
		return DeviceStandIn.launch("sernr=" + port, "version=" + version, "address=10.27.0.2", "installDelay=" + installDelay,
				"httpPort=" + (port + 1), "udpPort=" + (port + 2), "bmxPort=" + (port + 3), "sshPort=" + (port + 4));
	}

	/** waits until the tool lists the device and returns its row (name, sernr, address, version) */
	private static String[] row(final String sernr, final Device[] device) throws Exception {
		// row[1] stays null until the serial shows up; the table is polled every 200 ms for up to
		// 10 seconds, each read on the event thread through invokeAndWait because the model is
		// Swing state.
		final String[] row = new String[4];
		for (long end = System.currentTimeMillis() + 10000; row[1] == null && System.currentTimeMillis() < end; Thread.sleep(200))
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					for (int r = 0; r < tool.model.getRowCount(); r++)
						if (sernr.equals(tool.model.getValueAt(r, 1))) {
							for (int c = 0; c < 4; c++)
								row[c] = (String) tool.model.getValueAt(r, c);
							// Takes the device at the same index in tool.devices, relying on that
							// list and the table rows sharing one order, and hands it back through
							// the one-element array.
							device[0] = tool.devices.get(r);
						}
				}
			});
		assertNotNull("not listed: " + sernr, device[0]);
		return row;
	}

	private String firmware(String version) throws Exception {
		File fw = folder.newFile("fw-" + version + ".bin");
		// Builds the image as 30000 'x' characters by turning a zero-filled char array into a
		// string and replacing each NUL.
		Files.write(fw.toPath(), ("type=\"epv3\" version=\"" + version + "\"\n" + new String(new char[30000]).replace('\0', 'x'))
				.getBytes("ISO-8859-1"));
		return fw.getPath();
	}

	private static void assertFile(DeviceStandIn d, String path, byte[] content) throws Exception {
		assertArrayEquals(path, content, Files.readAllBytes(d.file(path).toPath()));
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object panel, String name) throws Exception {
		// getDeclaredField searches only the panel's own class, so the field must be declared
		// there, not in a superclass; setAccessible opens private fields.
		Field f = panel.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(panel);
	}

	/** waits for the panel's dialog and answers it with the option, or closes its window if null, and for the panel */
	private static void answer(final Integer option) throws Exception {
		JDialog dialog = null;
		// Polls all windows every 100 ms for up to five seconds and takes a showing JDialog; if
		// several show, the last one found wins.
		for (long end = System.currentTimeMillis() + 5000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dialog = (JDialog) w;
		assertNotNull("no dialog", dialog);
		final JDialog d = dialog;
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// Closing the window gives no answer; otherwise setting the value on the option
				// pane, the dialog's first content component, picks that option as its button
				// would.
				if (option == null)
					d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
				else
					((JOptionPane) d.getContentPane().getComponent(0)).setValue(option);
			}
		});
		// the panel goes on after the dialog
		EventQueue.invokeAndWait(new Runnable() {
			// The empty task returns only after every event queued before it, including the
			// panel's reaction to the answer, has run.
			public void run() {
			}
		});
	}

	private static void click(final AbstractButton b) {
		// Uses invokeLater, not invokeAndWait: the click may open a modal question, and waiting
		// for it would block the test thread before answer can close it.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	@Test
	public void listsAndUpdatesFirmware3() throws Exception {
		DeviceStandIn d = standIn("3.0.0", 49201, "600");
		try {
			Device[] device = new Device[1];
			assertArrayEquals(new String[] { "evbeLor", "BT0000049201", "10.27.0.2", "3.0.0" }, row("BT0000049201", device));
			Ep3UpdateController controller = new Ep3UpdateController();
			String fw = firmware("3.1.0");
			// A wrong password gives 3 and a wrong first argument with the right password gives 2;
			// neither leaves a firmware image on the device.
			assertEquals(3, controller.startUpdate(device[0], "IPC-1234", "wrong", fw, false));
			assertEquals(2, controller.startUpdate(device[0], "IPC-wrong", "Admin#4711", fw, false));
			assertFalse(d.file("update/fw_image.bin").exists());

			// first update: bootstrap, firmware, cold start that unpacks and installs
			assertEquals(12, controller.startUpdate(device[0], "IPC-1234", "Admin#4711", fw, true));
			// Polls the device's version every 200 ms for up to 10 seconds, since it may change
			// only after startUpdate has returned.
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
			// With the last argument false the result is 11; the image is replaced, params switch
			// to keep_ip=yes, and unlike the first update the ready marker is written.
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
			// a users.xml that can't be read checks no password
			File users = d.file("config/chroot/home/bt1/config/users.xml");
			// The original users.xml is kept so it can be written back; an empty file turns the
			// wrong password's 3 into 5, and still nothing is uploaded.
			byte[] xml = Files.readAllBytes(users.toPath());
			Files.write(users.toPath(), new byte[0]);
			assertEquals(5, controller.startUpdate(device[0], "IPC-1234", "wrong", fw, false));
			assertFalse(d.file("update/fw_image.bin").exists());
			Files.write(users.toPath(), xml);
			// With users.xml restored and the right password the result is 12, and the device's
			// image equals the firmware file.
			assertEquals(12, controller.startUpdate(device[0], "IPC-1234", "Admin#4711", fw, false));
			assertFile(d, "update/fw_image.bin", Files.readAllBytes(new File(fw).toPath()));
		} finally {
			d.stop();
		}
	}

	@Test
	public void panelsStartOnlyOnYes() throws Exception {
		DeviceStandIn d = DeviceStandIn.launch("sernr=49221", "type=" + MCastGlobals.BMX_MCAST_TYPE_EP_LAN, "version=1.0.0",
				"rescue=true", "address=10.27.0.2", "httpPort=49222", "udpPort=49223", "bmxPort=49224", "sshPort=49225");
		try {
			final Device[] device = new Device[1];
			row("BT0000049221", device);
			final String fw = firmware("3.1.0");
			final Ep3UpdatePanel ep3 = new Ep3UpdatePanel(new Ep3UpdateController());
			final JTextField path3 = field(ep3, "inputPath");
			// Path and device are set on the event thread because both are Swing state; setDevice
			// governs the start button, as setDevice(null) below shows.
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					path3.setText(fw);
					ep3.setDevice(device[0]);
				}
			});
			AbstractButton start = field(ep3, "btnSubmit");
			assertTrue(start.isEnabled());
			click(start);
			answer(null);
			assertTrue("closing the question starts no update", start.isEnabled());
			// the selection cleared
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					ep3.setDevice(null);
				}
			});
			assertFalse(start.isEnabled());

			// a rescue system before 1.1 takes no default ip
			final File fw2 = folder.newFile("ep2.bin");
			Files.write(fw2.toPath(), "type=\"ep2\" version=\"2.6.1\"\nimage".getBytes("ISO-8859-1"));
			final Ep2UpdatePanel ep2 = new Ep2UpdatePanel(new Ep2UpdateController());
			final JTextField path2 = field(ep2, "inputPath");
			// invokeLater here because setting the device on the Ep2 panel brings up the checksum
			// question, which answer must close from the test thread.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					path2.setText(fw2.getPath());
					ep2.setDevice(device[0]);
				}
			});
			answer(JOptionPane.YES_OPTION); // no checksum file: go on
			start = field(ep2, "btnSubmit");
			AbstractButton defaultIp = field(ep2, "inputUseDefaultIp");
			assertTrue(start.isEnabled());
			assertFalse(defaultIp.isEnabled());
			assertFalse(defaultIp.isSelected());
			click(start);
			answer(null);
			assertTrue("closing the question starts no update", start.isEnabled());
			// No update/params file shows that the cancelled question never reached the device.
			assertFalse(d.file("update/params").exists());
		} finally {
			d.stop();
		}
	}
}
