/*
 * Uploads and deletes a language on a launched DeviceStandIn through the dialog's private methods,
 * reached by reflection as the dialog's buttons would call them. call builds a LanguageObject and
 * invokes the named method, with a source file only when one is given, returning its result code;
 * languages reads the dialog's list model and reduces each entry to its code in parentheses. The
 * sequence checks that an upload adds the language and its zip on the device, that a second upload
 * of it is refused, that deleting an installed language is invalid, and that a deleted language
 * can not be deleted again.
 */
package de.evbelor.components.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.sftp.KeyStorageBMX;
import de.evbelor.net.sftp.SftpContainer;
import de.pelravan.stubs.DeviceStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.swing.ListModel;

import org.junit.Test;

/**
 * Runs inside stubs/lan with a display (the dialog is a JDialog): upload and delete of a
 * language on the device stand-in, as the dialog's buttons call them.
 */
public class LocalizationUploadTest {

	/**
	 * Set by the test before call or languages are used, since both read it.
	 */
	private LocalizationUpload dialog;

	private int call(String action, String lang, boolean installed, File src) throws Exception {
		Class<?> type = Class.forName(LocalizationUpload.class.getName() + "$LanguageObject");
		// LanguageObject is an inner class, so its constructor takes the dialog as a hidden first
		// argument.
		Constructor<?> c = type.getConstructor(LocalizationUpload.class, String.class, boolean.class);
		c.setAccessible(true);
		Object language = c.newInstance(dialog, lang, installed);
		// A null source file selects the one-argument overload, as delete is called; upload takes
		// the file too.
		Method m = src == null ? LocalizationUpload.class.getDeclaredMethod(action, type)
				: LocalizationUpload.class.getDeclaredMethod(action, type, File.class);
		m.setAccessible(true);
		return (Integer) (src == null ? m.invoke(dialog, language) : m.invoke(dialog, language, src));
	}

	private String languages() throws Exception {
		Field f = LocalizationUpload.class.getDeclaredField("listModel");
		f.setAccessible(true);
		ListModel model = (ListModel) f.get(dialog);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < model.getSize(); i++)
			b.append(model.getElementAt(i).toString().replaceAll(".*\\((\\w+)\\)", "$1 "));
		return b.toString().trim();
	}

	@Test
	public void uploadAndDeleteLanguage() throws Exception {
		DeviceStandIn device = DeviceStandIn.launch("bmxPort=48311", "httpPort=48312", "udpPort=48313",
				"sshPort=48314");
		BMXConnection conn = new BMXConnection("127.0.0.1", 48311, "test", 0, "");
		try {
			SftpContainer sftp = new SftpContainer("127.0.0.1", 48314, new KeyStorageBMX(conn, 0));
			sftp.init("IPC-1234");
			String dir = "/home/bt1/htdocs/localization";
			dialog = new LocalizationUpload(null, sftp, "http://127.0.0.1:48312" + dir, dir, null,
					new Locale[] { Locale.ENGLISH });
			assertEquals("en fr", languages());

			File lang = File.createTempFile("galician", ".lang");
			FileOutputStream out = new FileOutputStream(lang);
			out.write("local.dialog.title=Idiomas\n".getBytes("UTF-8"));
			out.close();
			// The language is not installed (false) and the file holds one property line in UTF-8.
			assertEquals(LocalizationUpload.RESULT_OK, call("upload", "gl", false, lang));
			assertEquals("en fr gl", languages());
			assertTrue(device.file(dir + "/Messages_gl.properties.zip").exists());
			assertEquals(LocalizationUpload.RESULT_ALREADY_EXISTS, call("upload", "gl", false, lang));

			// en is passed as installed (true), and deleting it returns RESULT_INVALID.
			assertEquals(LocalizationUpload.RESULT_INVALID, call("delete", "en", true, null));
			assertEquals(LocalizationUpload.RESULT_OK, call("delete", "gl", false, null));
			assertEquals("en fr", languages());
			assertFalse(device.file(dir + "/Messages_gl.properties.zip").exists());
			assertEquals(LocalizationUpload.RESULT_INVALID, call("delete", "gl", false, null));
			lang.delete();
		} finally {
			conn.closeSocket();
			device.stop();
		}
	}
}
