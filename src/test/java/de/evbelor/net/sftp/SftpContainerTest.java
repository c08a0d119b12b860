package de.evbelor.net.sftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import de.evbelor.net.bmx.BMXConnection;
import de.pelravan.stubs.DeviceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs inside stubs/lan: SFTP to the device stand-in with the key it hands out over BMX. */
public class SftpContainerTest {

	private DeviceStandIn device;
	private BMXConnection conn;

	@Before
	public void startDevice() throws Exception {
		device = DeviceStandIn.launch("bmxPort=48261", "httpPort=48262", "udpPort=48263", "sshPort=48264",
				"ipControl=IPC-4711");
		// The connection is not opened here; the key storage works with it as it is.
		conn = new BMXConnection("127.0.0.1", 48261, "test", 0, "");
	}

	@After
	public void stopDevice() {
		conn.closeSocket();
		device.stop();
	}

	@Test
	public void unlockWriteReadListRemove() throws Exception {
		SftpContainer sftp = new SftpContainer("127.0.0.1", 48264, new KeyStorageBMX(conn, 0));
		final CountDownLatch ready = new CountDownLatch(1);
		final CountDownLatch unready = new CountDownLatch(1);
		sftp.addSftpContainerListener(new SftpContainerListener() {
			public void sftpConnectionReady() {
				ready.countDown();
			}

			public void sftpConnectionUnready() {
				unready.countDown();
			}
		});
		sftp.init("IPC-4711");
		// A zero wait means ready must already have been signalled when init returns.
		assertTrue(ready.await(0, TimeUnit.SECONDS));
		assertTrue(sftp.isReady());
		// the device's host key is noted
		assertTrue(new String(Files.readAllBytes(new File(SftpContainer.KNOWN_HOSTS).toPath())).contains("[127.0.0.1]:48264 "));

		FileInterface fi = sftp.getFileInterface();
		byte[] data = "keep_ip=yes\n".getBytes("UTF-8");
		fi.writeToFile("/update/params", data);
		assertTrue(device.file("update/params").isFile());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		fi.copy("/update/params", out);
		assertArrayEquals(data, out.toByteArray());
		byte[] read = new byte[data.length];
		// readFromFile returns a stream that yields exactly the data written.
		assertEquals(data.length, fi.readFromFile("/update/params", true).read(read));
		assertArrayEquals(data, read);
		// A file that does not exist yields null.
		assertNull(fi.readFromFile("/update/bootstrap/settings", true));

		assertTrue(Arrays.asList(fi.getFileList("/update")).contains("/update/params"));
		// Entries are listed with their full paths.
		assertEquals(Arrays.asList("/config/chroot"), Arrays.asList(fi.getDirectoryList("/config")));
		fi.remove("/update/params");
		assertFalse(fi.fileExists("/update/params"));
		assertTrue(fi.fileExists("/config/chroot"));

		device.stop();
		// Stopping the device ends the session, which must be reported as unready within five
		// seconds.
		assertTrue("unready when the session is gone", unready.await(5, TimeUnit.SECONDS));
		assertFalse(sftp.isReady());
	}

	@Test
	public void wrongIpControlStringOrHostKey() throws Exception {
		SftpContainer sftp = new SftpContainer("127.0.0.1", 48264, new KeyStorageBMX(conn, 0));
		try {
			sftp.init("IPC-1234");
			fail("unlocked with a wrong string");
		} catch (EvbeLorSftpException e) {
			assertFalse(sftp.isReady());
		}

		// another host in the device's place: its key is not the one noted
		String knownHosts = SftpContainer.KNOWN_HOSTS;
		File other = File.createTempFile("known_hosts", "");
		// Writes an entry for the same host and port with a freshly generated ECDSA key, so the
		// device's real host key does not match it.
		Files.write(other.toPath(), ("[127.0.0.1]:48264 ecdsa-sha2-nistp521 " + Base64.getEncoder().encodeToString(
				KeyPair.genKeyPair(new JSch(), KeyPair.ECDSA, 521).getPublicKeyBlob()) + "\n").getBytes());
		// KNOWN_HOSTS is a shared static field, so it is restored in finally.
		SftpContainer.KNOWN_HOSTS = other.getPath();
		try {
			sftp.init("IPC-4711");
			fail("connected to another host");
		} catch (EvbeLorSftpException e) {
			assertFalse(sftp.isReady());
		} finally {
			SftpContainer.KNOWN_HOSTS = knownHosts;
			other.delete();
		}
	}
}
