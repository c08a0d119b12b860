package de.pelravan.updatetool;

import de.pelravan.globals.HexUtils;
import de.evbelor.net.mcast.packets.v2.EpDatagram;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.event.EventListenerList;

/**
 * Base of the update controllers: listeners, UDP, checks of the firmware file.
 * <p>
 * A firmware file starts with its header as its first line, e.g.
 * <code>type="epv3" version="3.1.0"</code>, followed by the image. Beside it lies its
 * checksum in md5sum form, in a file of the same name with ".md5" appended (e.g. fw.bin.md5
 * holding "&lt;32 hex digits&gt;  fw.bin").
 */
public abstract class UpdateController {

	protected EventListenerList listener = new EventListenerList();

	private DatagramSocket socket;

	/**
	 * opens the socket sendUDP uses
	 * 
	 * @throws SocketException
	 */
	public UpdateController() throws SocketException {
		// The socket is bound to a free local port and is kept for the controller's lifetime;
		// sendUDP cannot be used after close().
		socket = new DatagramSocket();
	}

	/**
	 * closes the socket sendUDP uses
	 */
	public void close() {
		socket.close();
	}

	/**
	 * adds an update listener
	 */
	public void addUpdateListener(UpdateListener l) {
		listener.add(UpdateListener.class, l);
	}

	/**
	 * sends the datagram to host:port
	 */
	protected void sendUDP(EpDatagram dg, String host, int port) throws IOException {
		byte[] bytes = dg.getBytes();
		socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(host), port));
	}

	/**
	 * compares the MD5 checksum of the firmware with the one in path + ".md5"
	 * 
	 * @return 1 checksum ok, 2 checksum mismatch, 3 no checksum file, 4 no
	 *         firmware file, 5 checksum could not be generated
	 */
	public int compareMD5Checksum(String path) {
		File firmware = new File(path);
		File checksum = new File(path + ".md5");
		// The firmware file is checked first, so if both files are missing the result is 4, not 3.
		if (!firmware.exists())
			return 4;
		if (!checksum.exists())
			return 3;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(firmware);
			try {
				byte[] buffer = new byte[8192];
				// The firmware is read in 8 KB chunks, so memory use does not grow with the size
				// of the image.
				for (int n; (n = in.read(buffer)) != -1;)
					md5.update(buffer, 0, n);
			} finally {
				in.close();
			}
			BufferedReader reader = new BufferedReader(new FileReader(checksum));
			try {
				String line = reader.readLine();
				// Only the first whitespace-separated token of the first line is compared,
				// ignoring case. An empty checksum file or a blank first line gives 2.
				return line != null && line.trim().split("\\s+")[0].equalsIgnoreCase(HexUtils.getHex(md5.digest())) ? 1 : 2;
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// A read error on either file gives 5, the same result as a missing MD5 algorithm.
			System.err.println(e.getMessage());
			return 5;
		} catch (NoSuchAlgorithmException e) {
			System.err.println(e.getMessage());
			return 5;
		}
	}

	/**
	 * reads the header of the firmware (its first line), e.g.
	 * <code>type="epv3" version="3.1.0"</code>
	 * 
	 * @return the header or null if the file can't be read
	 */
	public String getTypeAndVersion(String path) {
		try {
			// ISO-8859-1 maps every byte to a char, so the binary image behind the header cannot
			// cause a decoding error. An empty file gives null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "ISO-8859-1"));
			try {
				return reader.readLine();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
