package de.pelravan.globals.gsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pelravan.stubs.DeviceStandIn;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

/** Runs inside stubs/lan: reads the modem file of the device stand-in. */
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

			assertTrue(device.file(GSMStatus.PATH).delete());
			GSMStatus.refresh(base);
			assertFalse(GSMStatus.INITIATED);
			assertTrue(GSMStatus.STATUS.isEmpty());
		} finally {
			device.stop();
		}
	}
}
