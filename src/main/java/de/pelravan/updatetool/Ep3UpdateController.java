/*
 * Runs a firmware update on a discovered device: it reads the serial number and version from the
 * device's last beacon, authenticates, connects over BMX and SFTP, installs a bootstrap when the
 * device's one is older, uploads the firmware image with progress sent to listeners, and
 * cold-starts the device over UDP when a bootstrap was installed. startUpdate chooses between a
 * legacy path (user file read over SFTP, with a dongle license bypass) and startUpdateFw3 (HTTP
 * system login whose id is used for BMX). Both paths end in performUpdate, which returns 11 or 12
 * on success. Other integer results mark the failing stage: 2 SFTP init, 3 wrong password, 4
 * bootstrap step, 5 login or user data unavailable, 13 and 14 transfer or restart errors.
 * isUpdatePresent separately probes the device's HTTP server for /update_ready.
 */
package de.pelravan.updatetool;

import de.pelravan.bootstrap_ep3.BootstrapInfo_ep3;
import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.matrix.DongleProtect;
import de.pelravan.matrix.Utils;
import de.pelravan.matrix.exceptions.DPParseException;
import de.pelravan.matrix.exceptions.DongleProtectException;
import de.pelravan.updatetool.discovery.Device;
import de.evbelor.login.SecurityAdapter;
import de.evbelor.login.model.EpSystemUser;
import de.evbelor.login.model.EpSystemUserPool;
import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.evbelor.net.mcast.utils.MCastGlobals;
import de.evbelor.net.sftp.EvbeLorSftpException;
import de.evbelor.net.sftp.FiProgressMonitor;
import de.evbelor.net.sftp.KeyStorageBMX;
import de.evbelor.net.sftp.SftpContainer;
import de.evbelor.net.sftp.SftpTransfer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jdom.JDOMException;

/**
 * Update controller for evbeLor3 / IPC devices.
 */
public class Ep3UpdateController extends UpdateController {

	/**
	 * the path to the update firmware file
	 */
	public final static String FILE_UPDATE_FIRMWARE = "/update/fw_image.bin";

	/**
	 * the update parameters file (holds the keep_ip setting)
	 */
	public final static String FILE_UPDATE_PARAMS = "/update/params";

	/**
	 * write 1 byte to this file (e.g 0x00) to mark the uploaded firmware as
	 * ready for installation
	 */
	public final static String FILE_UPDATE_READY = "/update/ready";

	public final static boolean DRY_RUN = false;

	/**
	 * @throws SocketException
	 */
	public Ep3UpdateController() throws SocketException {
	}

	/**
	 * 
	 * @param device
	 * @param privateKeyPath
	 * @param adminPw
	 * @param firmwarePath
	 * @param dropIpInfo
	 *            if true, keep_ip=no is written to the update parameters
	 * @return the update result code
	 */
	public int startUpdate(final Device device, final String privateKeyPath, String adminPw, final String firmwarePath, final boolean dropIpInfo) {

		final EpDatagram beacon = device.getLastDatagram();
		// Splitting on "-pre" turns "3.2.1-pre4" into ["3.2.1","4"], giving version {3,2,1,4};
		// without the suffix version[3] stays 0. The base part must hold at least three
		// dot-separated integers, otherwise the parsing below throws.
		final String[] bVersion = beacon.getBody().getPropertyString("bVersion").split("-pre");
		final int sernr = device.getLastDatagram().getBody().getPropertyInteger("bSernr");
		// The letters form a literal prefix before ten zero-padded digits, so serial 1234 becomes
		// "BT0000001234".
		final String serialNr = new DecimalFormat("BT0000000000").format(sernr);
		final int[] version = new int[4];
		if (bVersion.length == 2) {
			version[3] = Integer.parseInt(bVersion[1]);
		}
		String[] ver02 = bVersion[0].split("\\.");
		version[0] = Integer.parseInt(ver02[0]);
		version[1] = Integer.parseInt(ver02[1]);
		version[2] = Integer.parseInt(ver02[2]);

		// The newer path is taken for evbeLor serials with major version 3 or higher, and for IPC
		// serials from 1.6 on: IPC 1.5.9 stays legacy, while 1.6.0 and 2.0.0 go to startUpdateFw3.
		if ((Utils.isEvbeLorSernr(serialNr) && version[0] >= 3) || (Utils.isIpcSernr(serialNr) && ((version[0] == 1 && version[1] >= 6) || version[0] > 1))) {
			return startUpdateFw3(device, privateKeyPath, adminPw, firmwarePath, dropIpInfo);
		}
		final String remoteHost = beacon.getHeader().getInetAddress("hIP").getHostAddress();
		final int sshPort = device.getSshPort();
		// The port arrives as a signed short, and masking makes it unsigned: a stored -15536
		// becomes port 50000.
		final int port = beacon.getBody().getPropertyShort("bPortBmx") & 0xffff;

		for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
			l.updateConnecting();
		}

		// The legacy path opens BMX with mode 0 and an empty key. The connection goes to the key
		// storage the SFTP container uses, and performUpdate later opens it if it is still
		// unconnected.
		BMXConnection conn = new BMXConnection(remoteHost, port, "UpdateTool", 0, "");
		KeyStorageBMX bmxKey = new KeyStorageBMX(conn, 0, true);
		SftpContainer sftp = new SftpContainer(remoteHost, sshPort, bmxKey);

		try {
			// When SFTP init fails, the BMX socket is closed and 2 is returned before any password
			// check.
			sftp.init(privateKeyPath);
		} catch (EvbeLorSftpException e) {
			for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
				l.updateError(e.getMessage());
			}
			e.printStackTrace();
			conn.closeSocket();
			conn = null;
			return 2;
		}

		// a matching dongle license skips the admin password check
		boolean noDongle = false;
		// DongleProtect parse or access errors are swallowed, so noDongle stays false and the
		// admin password check below still applies.
		DongleProtect dp = new DongleProtect();
		try {
			dp.init(null);
			boolean evbeLorLicense = dp.getProperty(1, 4);
			boolean ipcLicense = dp.getProperty(2, 4);
			if (Utils.isEvbeLorSernr(serialNr) && evbeLorLicense) {
				noDongle = true;
			}
			if (Utils.isIpcSernr(serialNr) && ipcLicense) {
				noDongle = true;
			}
		} catch (DPParseException e) {
		} catch (DongleProtectException e) {
		}

		EpSystemUser user = null;
		if (noDongle == false) {
			try {

				// The device's users file is read over SFTP and searched for "admin" with the
				// given password; a null result means a mismatch and leads to code 3. I/O or XML
				// errors close both connections and return 5.
				user = new EpSystemUserPool(sftp.getFileInterface().readFromFile("/config/chroot/home/bt1/config/users.xml", true)).getUser("admin", adminPw);
			} catch (IOException e) {
				System.out.println(e.getMessage());
				sftp.close();
				conn.closeSocket();
				return 5;
			} catch (JDOMException e) {
				System.out.println(e.getMessage());
				sftp.close();
				conn.closeSocket();
				return 5;
			}
		}

		// if no user was found, notify all registered listeners with an
		// error message
		if (noDongle == false && user == null) {
			for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
				l.updateError("Wrong admin password");
			}
			sftp.close();
			conn.closeSocket();
			return 3;
		}

		// The finally closes SFTP on every return from performUpdate; the BMX connection is closed
		// inside performUpdate.
		try {
			return performUpdate(device, conn, sftp, firmwarePath, dropIpInfo);
		} finally {
			sftp.close();
		}
	}

	/**
	 * Authenticates over HTTP before opening any BMX or SFTP connection: an IOException gives 5
	 * and a null user gives 3. The login id then serves as the BMX key with mode 1. Any other
	 * exception, such as a malformed URL, is caught by the outer block and returns 13.
	 */
	private int startUpdateFw3(final Device device, final String privateKeyPath, String adminPw, final String firmwarePath, final boolean dropIpInfo) {

		final EpDatagram beacon = device.getLastDatagram();
		final String remoteHost = beacon.getHeader().getInetAddress("hIP").getHostAddress();
		String userKey = null;
		final int httpPort = beacon.getBody().getPropertyShort("bPortHttp") & 0xffff;
		final int sshPort = device.getSshPort();
		final int port = beacon.getBody().getPropertyShort("bPortBmx") & 0xffff;
		try {
			final SecurityAdapter sa = new SecurityAdapter(new URL("http://" + remoteHost + ":" + httpPort), SecurityAdapter.MODE_SYSTEM);
			EpSystemUser user = null;
			try {
				user = sa.doSystemLogin("admin", adminPw.toCharArray());
			} catch (IOException e) {
				for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
					l.updateError("The login is not available at the moment");
				}
				return 5;
			}
			if (user == null) {
				for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
					l.updateError("Wrong admin password");
				}
				return 3;
			}
			userKey = user.getLoginId();
			for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
				l.updateConnecting();
			}

			BMXConnection conn = new BMXConnection(remoteHost, port, "UpdateTool", 1, userKey);
			KeyStorageBMX bmxKey = new KeyStorageBMX(conn, 0);
			SftpContainer sftp = new SftpContainer(remoteHost, sshPort, bmxKey);

			try {
				sftp.init(privateKeyPath);
			} catch (EvbeLorSftpException e) {
				for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
					l.updateError(e.getMessage());
				}
				e.printStackTrace();
				conn.closeSocket();
				conn = null;
				return 2;
			}

			try {
				return performUpdate(device, conn, sftp, firmwarePath, dropIpInfo);
			} finally {
				sftp.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 13;
		}
	}

	private int performUpdate(final Device device, BMXConnection conn, final SftpContainer sftp, final String firmwarePath, final boolean dropIpInfo) {
		// BMX is only used to set the device clock to the local time. The socket is closed right
		// afterwards, and every later step goes through SFTP alone.
		if (!conn.isConnected()) {
			conn.openSocket(true);
		}

		// after the connection is established, write the current system
		// date
		conn.sendPacket(BMXPackets.constructSetSystem(BMXPackets.BMX_SetSystem_EP_TIME, new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date())));

		conn.closeSocket();
		conn = null;

		// check whether the bootstrap on the device needs an update
		boolean bSftpUpdateRequired = true; // default assume update required
		try {
			InputStream data = sftp.getFileInterface().readFromFile("/update/bootstrap/settings", true);
			if (data != null) {
				bSftpUpdateRequired = false;

				BufferedReader br = new BufferedReader(new InputStreamReader(data));
				String line;
				// A line must match the pattern and also split into a key of exactly "version".
				// For "version=7", 7 is compared with BootstrapInfo_ep3.VERSION, and the last
				// matching line decides. "version=abc1" matches the pattern, but parseInt throws,
				// which returns 4.
				final String patternUpdVersion = "version(\\w*)=(\\w*)\\d+";
				int version = 0;
				while ((line = br.readLine()) != null) {
					if (line.matches(patternUpdVersion)) {
						String[] s = line.split("=");
						if (s.length == 2) {
							if (s[0].trim().matches("version")) {
								version = Integer.parseInt(s[1].trim());
								bSftpUpdateRequired = version < BootstrapInfo_ep3.VERSION;
							}
						}
					}
				}
				data = null;
			}

			if (bSftpUpdateRequired) {
				System.out.println("installing bootstrap");
				// obtain binary resources (using the
				// current class loader)
				java.net.URL url = getClass().getClassLoader().getResource("de/pelravan/bootstrap_ep3/bootstrap_ver1");
				java.util.zip.ZipInputStream zin = new java.util.zip.ZipInputStream(url.openStream());
				try {
					ZipEntry entry;
					while ((entry = zin.getNextEntry()) != null) {
						if (entry.getName().startsWith("bootstrap.tar.gz")) {

							sftp.getFileInterface().copy(zin, "/update/" + entry.getName());
						}
						if ("extract-bootstrap.gz".equals(entry.getName())) {
							// getBuffer stops at the end of the current entry, since
							// ZipInputStream returns -1 there, so only that entry is decompressed
							// in memory.
							GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(getBuffer(zin)));
							sftp.getFileInterface().copy(gzipInputStream, "/etc/init.d/extract-bootstrap");

							sftp.getFileInterface().setMode("/etc/init.d/extract-bootstrap", 0755);
						}
						if ("stop-bootlogd-single.gz".equals(entry.getName())) {
							GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(getBuffer(zin)));
							sftp.getFileInterface().copy(gzipInputStream, "/etc/init.d/stop-bootlogd-single");
						}
					}
				} finally {
					zin.close();
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			return 4;
		}

		for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
			l.updateTransferring();
		}

		/**
		 * upload firmware
		 */
		try {
			System.out.println("copying new firmware");
			// The cast is needed for the copy overload that takes a progress monitor.
			final SftpTransfer fi = (SftpTransfer) sftp.getFileInterface();
			FiProgressMonitor pm = new FiProgressMonitor() {

				// These fields are shared by init and count: init resets progress and stores the
				// total, and count adds each chunk to the running total reported to listeners.
				long max;
				long progress;

				@Override
				public void init(int operation, String src, String dest, long max) {
					System.out.println(operation + " " + src + " " + dest + " " + max);
					this.max = max;
					this.progress = 0;
					for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
						l.updateUploadStarted(max);
					}
				}

				@Override
				public void end() {
					System.out.println("end");

				}

				@Override
				public boolean count(long count) {
					progress += count;
					for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
						l.updateUploadProgress(progress, max);
					}
					// Returns false once the running total equals max: for max 1000 and chunks of
					// 400, 400 and 200, the results are true, true, false.
					return progress == max ? false : true;
				}

			};
			// init is called here by hand, using the local file length as the total, so listeners
			// get updateUploadStarted before the copy begins.
			pm.init(0, firmwarePath, FILE_UPDATE_FIRMWARE, new File(firmwarePath).length());
			InputStream firmware = new FileInputStream(firmwarePath);
			try {
				fi.copy(firmware, FILE_UPDATE_FIRMWARE, pm);
			} finally {
				firmware.close();
			}

			// write the keep_ip update parameter
			sftp.getFileInterface().writeToFile(FILE_UPDATE_PARAMS, ("keep_ip=" + (dropIpInfo ? "no\n" : "yes\n")).getBytes());

			// set the update ready flag
			sftp.getFileInterface().writeToFile(FILE_UPDATE_READY, new byte[] { 0x00 });

		} catch (final FileNotFoundException e1) {
			// 14 means the local firmware file could not be opened; any other I/O error during
			// upload or file writes gives 13.
			return 14;

		} catch (IOException e1) {
			return 13;
		}

		// if bootstrap was updated - reboot evbeLor / modul
		if (bSftpUpdateRequired) {
			// restart the evbelor over UDP connection
			System.out.println("rebooting evbeLor");
			// The cold start is sent only when a bootstrap was installed, to the beacon's IP and
			// bPortUdp. If sending fails, 13 is returned even though all files were already
			// written.
			final EpDatagram dg = EpDatagram.getControlDatagram(MCastGlobals.BMX_MCAST_TYPE_CONFIG, MCastGlobals.BMX_MCAST_CONTROL_TYPE_SYSTEM, MCastGlobals.BODY_CONTROL_SYSTEM_COLDSTART);

			try {
				sendUDP(dg, device.getLastDatagram().getHeader().getInetAddress("hIP").getHostAddress(), device.getLastDatagram().getBody().getPropertyShort("bPortUdp") & 0xffff);

			} catch (IOException e1) {
				// if we can't reboot the device - update is finished
				// manual reboot required
				System.err.println("Update finished but unable to restart evbeLor. Manual reboot required!");

				return 13;

			}
		}
		System.out.println("update finished");

		for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
			l.updateUploadFinished();
		}

		// After success the device gets setIgnoreSeconds(120, true). The result is 12 when a
		// bootstrap was installed and a reboot sent, and 11 for a firmware-only upload.
		device.setIgnoreSeconds(120, true);
		return bSftpUpdateRequired ? 12 : 11;
	}

	/**
	 * reads the given stream to its end
	 * 
	 * @param in
	 * @return the bytes read
	 * @throws IOException
	 */
	private byte[] getBuffer(InputStream in) throws IOException {
		// Copies the stream one byte at a time until read returns -1; an empty stream gives an
		// empty array.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while ((i = in.read()) != -1) {
			out.write(i);
		}

		return out.toByteArray();
	}

	/**
	 * checks whether the device serves '/update_ready' over http
	 * 
	 * @param d
	 * @return true if the resource could be opened
	 */
	public static boolean isUpdatePresent(Device d) {
		// Only devices reporting REACHABLE_TRUE are probed; all others count as having no update.
		if (d.isReachable() != MCastGlobals.REACHABLE_TRUE) {
			return false;
		}
		try {
			// A failure to build the device URL is only logged and does not stop the probe.
			System.out.println("refreshing update presence for " + d.getURL(""));
		} catch (MalformedURLException e1) {

			e1.printStackTrace();
		}
		final EpDatagram beacon = d.getLastDatagram();
		String remoteHost = beacon.getHeader().getInetAddress("hIP").getHostAddress();
		int httpPort = beacon.getBody().getPropertyShort("bPortHttp") & 0xffff;
		InputStream is = null;
		try {
			// Presence means the input stream opened; the content is never read. Any exception,
			// including a 3-second read timeout, returns false.
			URL url = new URL("http://" + remoteHost + ":" + httpPort + "/update_ready");
			URLConnection conn = url.openConnection();
			conn.setUseCaches(false);
			conn.setReadTimeout(3000);
			is = conn.getInputStream();
		} catch (Exception e) {
			System.err.println(e.getClass().getName() + " :: " + e.getMessage());
			return false;
		} finally {
			try {
				// Closing is attempted even when opening failed. Any exception here, including one
				// from is still being null, is ignored.
				is.close();
			} catch (Exception e) {
			}
		}
		return true;

	}

}
