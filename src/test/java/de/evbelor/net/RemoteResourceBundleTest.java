package de.evbelor.net;

import static org.junit.Assert.assertEquals;

import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.sftp.KeyStorageBMX;
import de.evbelor.net.sftp.SftpContainer;
import de.pelravan.stubs.DeviceStandIn;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Runs inside stubs/lan: reads the language the device stand-in has uploaded, over SFTP. */
public class RemoteResourceBundleTest {

	@Test
	public void valuesOfTheUploadedLanguage() throws Exception {
		DeviceStandIn device = DeviceStandIn.launch("bmxPort=48301", "httpPort=48302", "udpPort=48303",
				"sshPort=48304");
		BMXConnection conn = new BMXConnection("127.0.0.1", 48301, "test", 0, "");
		try {
			// The key storage fetches its key over the BMX connection; init then unlocks SFTP with
			// the given string.
			SftpContainer sftp = new SftpContainer("127.0.0.1", 48304, new KeyStorageBMX(conn, 0));
			sftp.init("IPC-1234");
			RemoteResourceBundle rb = new RemoteResourceBundle(sftp.getFileInterface(), Locale.FRANCE, "/home/bt1/htdocs/localization/Messages");
			assertEquals("Supprimer", rb.getValueRB("local.dialog.btn.delete"));
			assertEquals("Télécharger", rb.getValueRB("local.dialog.btn.download"));
			// No French text for this key, so the key itself is returned.
			assertEquals("local.dialog.btn.ok", rb.getValueRB("local.dialog.btn.ok"));

			// a base file beside the French one: its keys stay, the French texts win
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			// Builds in memory a zip archive holding a single Messages.properties entry.
			ZipOutputStream zos = new ZipOutputStream(zip);
			zos.putNextEntry(new ZipEntry("Messages.properties"));
			zos.write("local.dialog.btn.ok=OK\nlocal.dialog.btn.delete=Delete\n".getBytes("UTF-8"));
			zos.close();
			// The archive lands at the bundle's base path plus ".properties.zip", beside the
			// French file.
			sftp.getFileInterface().writeToFile("/home/bt1/htdocs/localization/Messages.properties.zip", zip.toByteArray());
			// A new bundle is built so that the files are read again, now including the base
			// archive.
			rb = new RemoteResourceBundle(sftp.getFileInterface(), Locale.FRANCE, "/home/bt1/htdocs/localization/Messages");
			// This key exists only in the base file, so its base value fills the gap.
			assertEquals("OK", rb.getValueRB("local.dialog.btn.ok"));
			// This key is in both files, and the French value wins.
			assertEquals("Supprimer", rb.getValueRB("local.dialog.btn.delete"));
			// no file at all: the key itself
			rb = new RemoteResourceBundle(sftp.getFileInterface(), Locale.FRANCE, "/home/bt1/htdocs/localization/Other");
			assertEquals("local.dialog.btn.ok", rb.getValueRB("local.dialog.btn.ok"));
		} finally {
			conn.closeSocket();
			device.stop();
		}
	}
}
