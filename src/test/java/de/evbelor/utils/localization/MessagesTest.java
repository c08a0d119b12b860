/*
 * Checks three things: texts load from a bundled resource, a zipped properties file added later
 * overrides only the keys it contains, and a zip that cannot be read leaves the bundled texts in
 * place.
 */
package de.evbelor.utils.localization;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MessagesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bundledTextsAndZippedLanguageOverridingOneKey() throws Exception {
		Messages messages = new Messages("de.evbelor.utils.localization.test_messages");
		// The upper-case key is expected to give the same text that the lower-case lookup returns
		// further down.
		assertEquals("Start", messages.getString("BUTTON.START"));
		assertEquals('C', messages.getMnemonic("button.cancel"));
		// A key absent from every source comes back wrapped in exclamation marks rather than as
		// null.
		assertEquals("!button.unknown!", messages.getString("button.unknown"));

		File zip = tmp.newFile("Messages_xx.properties.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("Messages_xx.properties"));
		// The entry is written as UTF-8, so the ü must survive zipping and properties reading
		// unchanged.
		out.write("button.start=Los \u00fcbernehmen\n".getBytes("UTF-8"));
		out.close();
		messages.addZippedLanguage(zip.toURI().toURL());
		assertEquals("Los \u00fcbernehmen", messages.getString("button.start"));
		assertEquals("Cancel", messages.getString("button.cancel"));

		Messages withoutExternal = new Messages("de.evbelor.utils.localization.test_messages");
		// The file was never created; no exception is expected and the bundled text stays.
		withoutExternal.addZippedLanguage(new File(tmp.getRoot(), "missing.zip").toURI().toURL());
		assertEquals("Start", withoutExternal.getString("button.start"));
	}
}
