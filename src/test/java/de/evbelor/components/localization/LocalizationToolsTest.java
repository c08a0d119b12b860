package de.evbelor.components.localization;

import static org.junit.Assert.assertEquals;

import de.pelravan.stubs.DeviceStandIn;

import java.net.URL;
import java.util.Arrays;
import java.util.Properties;

import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * Runs inside stubs/lan: the languages the device stand-in's localization.xml lists, read
 * over HTTP as LocalizationUpload reads it (its upload and delete need the dialog, a display).
 */
public class LocalizationToolsTest {

	@Test
	public void uploadedLanguagesOfTheIndex() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("bmxPort", "48311");
		settings.setProperty("httpPort", "48312");
		settings.setProperty("udpPort", "48313");
		settings.setProperty("sshPort", "48314");
		DeviceStandIn device = new DeviceStandIn(settings);
		device.start();
		try {
			URL index = new URL("http://127.0.0.1:48312/home/bt1/htdocs/localization/localization.xml");
			assertEquals("[fr]", Arrays.toString(LocalizationTools.getLocalizations(new SAXBuilder().build(index))));
		} finally {
			device.stop();
		}
	}
}
