package de.evbelor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.evbelor.login.model.EpSystemUser;
import de.pelravan.stubs.DeviceStandIn;

import java.net.URL;

import org.junit.Test;

/** Runs inside stubs/lan: logs in at the device stand-in's HTTP service. */
public class SecurityAdapterTest {

	@Test
	public void systemLoginAtStandIn() throws Exception {
		DeviceStandIn device = DeviceStandIn.launch("httpPort=48081");
		try {
			SecurityAdapter sa = new SecurityAdapter(new URL("http://127.0.0.1:48081"), SecurityAdapter.MODE_SYSTEM);
			EpSystemUser user = sa.doSystemLogin("admin", "Admin#4711".toCharArray());
			assertEquals("admin", user.getUsername());
			assertTrue(user.hasAccess("control[|]coldstart"));
			assertTrue(device.isLoginId(user.getLoginId()));
			// The password differs from the accepted one only in the case of its first letter, so
			// the login is expected to compare passwords case-sensitively and return null.
			assertNull(sa.doSystemLogin("admin", "admin#4711".toCharArray()));
			assertNull(sa.doSystemLogin("root", "Admin#4711".toCharArray()));
			// The first entry of the system user list is expected to be the user who just logged
			// in.
			assertEquals("admin", sa.getSystemUserList()[0].username);
		} finally {
			device.stop();
		}
	}
}
