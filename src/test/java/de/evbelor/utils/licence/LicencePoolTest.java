package de.evbelor.utils.licence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.pelravan.stubs.DeviceStandIn;

import java.net.URL;

import org.junit.Test;

/** Runs inside stubs/lan: the device stand-in hands out no licence. */
public class LicencePoolTest {

	@Test
	public void noLicenceFromTheDevice() throws Exception {
		DeviceStandIn device = DeviceStandIn.launch("httpPort=48141", "udpPort=48142");
		LicencePool pool = LicencePool.getInstance(new URL("http://127.0.0.1:48141/"), true, false);
		try {
			assertFalse(pool.isAvailable());
			assertEquals(LicencePool.STATE_INACTIVE, pool.getLicenceState(LicencePool.KEY_RAP, "de"));
		} finally {
			pool.dispose();
			device.stop();
		}
	}
}
