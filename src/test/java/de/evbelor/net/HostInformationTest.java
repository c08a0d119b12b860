package de.evbelor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pelravan.stubs.DeviceStandIn;


import org.junit.Test;

/** Runs inside stubs/lan: reads the device information from the device stand-in. */
public class HostInformationTest {

	@Test
	public void deviceInformationFromStandIn() throws Exception {
		DeviceStandIn device = DeviceStandIn.launch("httpPort=48121", "udpPort=48122", "bmxPort=48123",
				"sshPort=48124", "sernr=4711", "version=3.2.1", "name=Halle 7");
		try {
			HostInformation info = new HostInformation("127.0.0.1", 48121);
			// The serial number 4711 is expected back as "BT0000004711": the prefix, then the
			// number zero-padded so the whole string is 12 characters.
			assertEquals("BT0000004711", info.getSernr());
			assertEquals(4711, info.getSernrAsInt());
			assertEquals("3.2.1", info.getFwVersion());
			assertEquals("Halle 7", info.getEpName());
			assertEquals(48121, info.getHttpPort());
			assertEquals(48122, info.getBmxUdpPort());
			assertEquals(48123, info.getBmxTcpPort());
			assertEquals(48124, info.getSshPort());
			assertTrue(info.getEnOceanAvailable());
			assertEquals("ff8a1200", info.getEnOceanBaseId());
			assertEquals("http://127.0.0.1:48121/", info.getBaseURL().toString());
			assertFalse(info.getEnOceanSernr());
			// no serial number read
			assertTrue(device.file("tmp/sernr").delete());
			// A fresh HostInformation is needed, because the one above read its values before the
			// file was deleted.
			assertFalse(new HostInformation("127.0.0.1", 48121).getEnOceanSernr());
			// A pre-release must sort below its release and below a later pre-release of the same
			// version, and a release below the next version's pre-release.
			assertTrue(HostInformation.getComparableVersion("1.4.40-pre1") < HostInformation.getComparableVersion("1.4.40"));
			assertTrue(HostInformation.getComparableVersion("1.4.40-pre1") < HostInformation.getComparableVersion("1.4.40-pre2"));
			assertTrue(HostInformation.getComparableVersion("1.4.40") < HostInformation.getComparableVersion("1.4.41-pre1"));
		} finally {
			device.stop();
		}
	}
}
