package de.pelravan.globals.gsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.evbelor.components.about.GSMStatusBox;
import de.evbelor.net.HostInformation;
import de.pelravan.stubs.DeviceStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.Test;

/** Runs inside stubs/lan with a display: reads the modem file of the device stand-in, also in the GSM box. */
public class GSMStatusTest {

	@Test
	public void refreshFromStandInThenWithoutModemFile() throws Exception {
		DeviceStandIn device = DeviceStandIn.launch("httpPort=48131", "udpPort=48132");
		try {
			URL base = new URL("http://127.0.0.1:48131/");
			GSMStatus.refresh(base);
			assertTrue(GSMStatus.INITIATED);
			assertTrue(GSMStatus.GSM_AVAILABLE);
			assertEquals("9", GSMStatus.STATUS.get("state"));
			assertEquals("'evbeNet' (0)", GSMStatus.STATUS.get("spn"));
			assertEquals(10, GSMStatus.STATUS.size());

			// eine Leerzeile am Ende
			Files.write(device.file(GSMStatus.PATH).toPath(), "\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
			GSMStatus.refresh(base);
			assertTrue(GSMStatus.INITIATED);
			assertEquals(10, GSMStatus.STATUS.size());

			// the GSM box ends its polling once its dialog is closed with OK
			final Thread[] poller = new Thread[1];
			// getBaseURL is overridden only to record the thread that calls it, which is the box's
			// polling thread joined below.
			final HostInformation hostInfo = new HostInformation("127.0.0.1", 48131) {
				public URL getBaseURL() {
					poller[0] = Thread.currentThread();
					return super.getBaseURL();
				}
			};
			// invokeLater keeps the test thread free while the dialog is shown on the event
			// thread.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					GSMStatusBox.showDialog(null, hostInfo);
				}
			});
			// The pause lets the dialog appear and the poller call getBaseURL; if that never
			// happens, poller[0] is still null at the join.
			Thread.sleep(2000);
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing())
							ok((JDialog) w).doClick();
				}
			});
			// Waits at most 25 seconds; a thread still alive afterwards means polling did not stop
			// on OK.
			poller[0].join(25000);
			assertFalse(poller[0].isAlive());

			assertTrue(device.file(GSMStatus.PATH).delete());
			GSMStatus.refresh(base);
			// With the file gone, refresh resets INITIATED and empties STATUS.
			assertFalse(GSMStatus.INITIATED);
			assertTrue(GSMStatus.STATUS.isEmpty());
		} finally {
			device.stop();
		}
	}

	/**
	 * Searches nested containers depth-first for the first button labelled "OK", returning null if
	 * there is none.
	 */
	private static AbstractButton ok(Container parent) {
		for (Component c : parent.getComponents()) {
			if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			AbstractButton b = c instanceof Container ? ok((Container) c) : null;
			if (b != null)
				return b;
		}
		return null;
	}
}
