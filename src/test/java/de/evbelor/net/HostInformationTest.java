package de.evbelor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pelravan.stubs.DeviceStandIn;

import java.util.Properties;

import org.junit.Test;

/** Runs inside stubs/lan: reads the device information from the device stand-in. */
public class HostInformationTest {

	@Test
	public void deviceInformationFromStandIn() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("httpPort", "48121");
		settings.setProperty("udpPort", "48122");
		settings.setProperty("bmxPort", "48123");
		settings.setProperty("sshPort", "48124");
		settings.setProperty("sernr", "4711");
		settings.setProperty("version", "3.2.1");
		settings.setProperty("name", "Halle 7");
		DeviceStandIn device = new DeviceStandIn(settings);
		device.start();
		try {
			HostInformation info = new HostInformation("127.0.0.1", 48121);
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
		} finally {
			device.stop();
		}
	}
}
