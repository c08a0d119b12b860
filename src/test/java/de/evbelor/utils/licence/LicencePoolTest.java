package de.evbelor.utils.licence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pelravan.stubs.DeviceStandIn;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

/** Runs inside stubs/lan: the licence file comes from the device stand-in. */
public class LicencePoolTest {

	@Test
	public void refusesWithoutFileForOtherProductAndExpiredDemo() throws Exception {
		DeviceStandIn device = DeviceStandIn.launch("httpPort=48141", "udpPort=48142");
		LicencePool pool = LicencePool.getInstance(new URL("http://127.0.0.1:48141/"), true, false);
		try {
			assertFalse(pool.isAvailable());
			assertEquals(LicencePool.STATE_INACTIVE, pool.getLicenceState(LicencePool.KEY_RAP, "de"));

			// an expired demo of the room control system for the language "de" (data, Base64)
			File file = device.file(LicencePool.LICENCE_FILE_HTTP_PATH);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), ("<licences><data>ZGU=</data><licence><product>rap</product>"
					+ "<expires>1000</expires></licence></licences>").getBytes("UTF-8"));
			pool.reload(false);
			assertTrue(pool.isAvailable());
			assertEquals(LicencePool.STATE_INACTIVE, pool.getLicenceState(LicencePool.KEY_HIC_PHONE, "de"));
			assertEquals(LicencePool.STATE_INACTIVE, pool.getLicenceState(LicencePool.KEY_RAP, "en"));
			assertEquals(LicencePool.STATE_DEMO_EXPIRED, pool.getLicenceState(LicencePool.KEY_RAP, "de"));
		} finally {
			pool.dispose();
			device.stop();
		}
	}
}
