/*
 * Runs backups against a launched DeviceStandIn and unpacks the resulting files to check them. The
 * run helper starts a backup with a listener and waits for it to finish, returning the reason of
 * any failure; read and decrypt open the backup as a zip and decrypt its entries with the backup's
 * own cipher. The backup with every category holds four files with their exact bytes, an encrypted
 * index with the file count and an unencrypted comment with the device name and the text given to
 * startBackup; the configuration mask leaves out the data.esfx file. Without cipher properties, or
 * when the backup definition on the device is not a zip, the backup reports a failure and still
 * finishes.
 */
package de.evbelor.components.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evbelor.net.ExtHostInformation;
import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.sftp.KeyStorageBMX;
import de.evbelor.net.sftp.SftpContainer;
import de.pelravan.stubs.DeviceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/** Runs inside stubs/lan: backs up the files the device stand-in's /config/backup.xml.zip lists, over SFTP. */
public class BackupProcessTest {

	/**
	 * Paths of the configuration category; VISU is the one file that only MASK_ALL adds.
	 */
	private static final String[] CONFIG = { "/config/chroot/home/bt1/config/users.xml", "/name", "/yabusrc" };
	private static final String VISU = "/home/bt1/htdocs/config/data.esfx";

	@Test
	public void backupHoldsTheListedFilesOfTheMaskedCategories() throws Exception {
		DeviceStandIn device = DeviceStandIn.launch("bmxPort=48291", "httpPort=48292", "udpPort=48293",
				"sshPort=48294", "name=Halle 7");
		BMXConnection conn = new BMXConnection("127.0.0.1", 48291, "test", 0, "");
		try {
			SftpContainer sftp = new SftpContainer("127.0.0.1", 48294, new KeyStorageBMX(conn, 0));
			sftp.init("IPC-1234");
			ExtHostInformation hi = new ExtHostInformation("http", "127.0.0.1", 48292);
			BackupProcess backup = new BackupProcess(hi, sftp.getFileInterface())
					.setCipherProps("12345678".getBytes(), "backup-key-16byt".getBytes());
			File all = File.createTempFile("backup", ".icb");
			File config = File.createTempFile("backup", ".icb");

			assertEquals(0, run(backup, BackupProcess.MASK_ALL, all));
			Map<String, byte[]> files = read(backup, all);
			// The TreeMap sorts names as strings, so "/home/..." lands between "/config/..." and
			// "/name", which puts VISU second in the expected list.
			assertEquals("[" + CONFIG[0] + ", " + VISU + ", " + CONFIG[1] + ", " + CONFIG[2] + "]", files.keySet().toString());
			for (String name : files.keySet())
				assertArrayEquals(name, Files.readAllBytes(device.file(name).toPath()), files.get(name));
			Element index = new SAXBuilder().build(decrypt(backup, new ZipFile(all), "index.xml")).getRootElement();
			// fileCount matches the four files listed for MASK_ALL.
			assertEquals("4", index.getAttributeValue("fileCount"));
			assertEquals("1", index.getAttributeValue("icBackupVersion"));
			ZipFile zip = new ZipFile(all);
			// comment.xml is read without decryption, unlike index.xml and data.
			Element comment = new SAXBuilder().build(zip.getInputStream(zip.getEntry("comment.xml"))).getRootElement();
			assertEquals("Halle 7", comment.getChildText("ep_name"));
			// The text is the comment run passes to startBackup.
			assertEquals("before update", comment.getChildText("text"));
			zip.close();

			assertEquals(0, run(backup, BackupProcess.MASK_CONFIGURATION, config));
			assertEquals("[" + CONFIG[0] + ", " + CONFIG[1] + ", " + CONFIG[2] + "]", read(backup, config).keySet().toString());

			// without setCipherProps, and with a backup definition that is no zip: failed, then finished
			assertEquals(BackupProcessListener.ERROR_UNKNOWN, run(new BackupProcess(hi, sftp.getFileInterface()), BackupProcess.MASK_ALL, all));
			// This overwrites the device's backup definition with plain XML, so it has to come
			// after the successful runs that need the original.
			Files.write(device.file(BackupProcess.FILE_BACKUP).toPath(), "<backup version=\"1\"/>".getBytes());
			assertEquals(BackupProcessListener.ERROR_UNABLE_TO_BACKUP, run(new BackupProcess(hi, sftp.getFileInterface())
					.setCipherProps("12345678".getBytes(), "backup-key-16byt".getBytes()), BackupProcess.MASK_ALL, all));
			all.delete();
			config.delete();
		} finally {
			conn.closeSocket();
			device.stop();
		}
	}

	private static int run(BackupProcess backup, int mask, File file) throws InterruptedException {
		// Counted down only by backupFinished, so a failed backup must still report finished or
		// the wait below fails.
		final CountDownLatch finished = new CountDownLatch(1);
		// A one-element array lets the anonymous listener store a value the method can read; 0
		// means backupFailed was never called, and a later call overwrites an earlier reason.
		final int[] failed = { 0 };
		backup.startBackup(mask, file, "before update", new BackupProcessListener() {
			public void backupStarted() {
			}

			public void backupFinished() {
				finished.countDown();
			}

			public void backupFailed(int reason) {
				failed[0] = reason;
			}

			public void backupGroupChanged(String title, int groupCount) {
			}

			public void backupGroupIncrement() {
			}

			public void backupFileProgress(long done, long max) {
			}
		});
		// Fails the test if the backup has not finished within 20 seconds; the reason is read
		// after the wait, so it counts only if backupFailed runs before backupFinished.
		assertTrue(finished.await(20, TimeUnit.SECONDS));
		return failed[0];
	}

	/** Liefert die Dateien im entschlüsselten Eintrag data, nach Namen sortiert. */
	private static Map<String, byte[]> read(BackupProcess backup, File file) throws Exception {
		ZipFile zip = new ZipFile(file);
		// The decrypted data entry is itself a zip, read entry by entry.
		ZipInputStream data = new ZipInputStream(decrypt(backup, zip, "data"));
		Map<String, byte[]> files = new TreeMap<String, byte[]>();
		for (ZipEntry e; (e = data.getNextEntry()) != null;) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the current entry, so each loop takes one file's
			// bytes.
			for (int n; (n = data.read(buf)) != -1;)
				out.write(buf, 0, n);
			files.put(e.getName(), out.toByteArray());
		}
		zip.close();
		return files;
	}

	private static InputStream decrypt(BackupProcess backup, ZipFile zip, String entry) throws Exception {
		// getCipher in DECRYPT_MODE builds on the same cipher properties the backup was written
		// with, so a BackupProcess without setCipherProps could not read these files back.
		return new CipherInputStream(zip.getInputStream(zip.getEntry(entry)), backup.getCipher(Cipher.DECRYPT_MODE));
	}
}
