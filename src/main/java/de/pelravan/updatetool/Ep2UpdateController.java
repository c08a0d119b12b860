package de.pelravan.updatetool;

import de.pelravan.updatetool.discovery.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;

/**
 * Update controller for evbeLor2 devices in rescue mode: the firmware goes in one HTTP POST
 * (body: the firmware file) to PATH_UPLOAD on the rescue system's web server, with the query
 * use_default_ip=yes|no; the rescue system answers "OK" and installs it.
 */
public class Ep2UpdateController extends UpdateController {

	/**
	 * the upload path on the rescue system's web server
	 */
	public final static String PATH_UPLOAD = "/upload";

	/**
	 * @throws SocketException
	 */
	public Ep2UpdateController() throws SocketException {
	}

	/**
	 * uploads the firmware to the rescue system of the device
	 * 
	 * @param device
	 * @param path
	 *            the firmware file
	 * @param useDefaultIp
	 *            if true, the device starts the new firmware with its default ip
	 * @return 11 on success, 13 on any other answer of the device, 14 if the
	 *         file is missing
	 */
	public int startUpdate(Device device, String path, boolean useDefaultIp) {
		InputStream in;
		try {
			in = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			fireError(e.getMessage());
			// A missing file returns before any listener hears updateConnecting.
			return 14;
		}
		// Fixed-length streaming sends the body without buffering the whole firmware. The bytes
		// sent must equal this length, otherwise the connection fails with an IOException.
		long length = new File(path).length();
		HttpURLConnection conn = null;
		try {
			for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
				l.updateConnecting();
			}
			conn = (HttpURLConnection) device.getURL(PATH_UPLOAD + "?use_default_ip=" + (useDefaultIp ? "yes" : "no")).openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(length);
			OutputStream out = conn.getOutputStream();
			for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
				l.updateTransferring();
				l.updateUploadStarted(length);
			}
			byte[] buffer = new byte[8192];
			long count = 0;
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				count += n;
				for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
					l.updateUploadProgress(count, length);
				}
			}
			out.close();
			// Answers other than 200 are reported with their status code and message.
			String answer = conn.getResponseCode() + " " + conn.getResponseMessage();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// Only the first line is compared with "OK". Anything else, including an empty
				// body, returns 13.
				answer = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).readLine();
				conn.getInputStream().close();
				if ("OK".equals(answer)) {
					for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
						l.updateUploadFinished();
					}
					return 11;
				}
			}
			fireError("unexpected answer: " + answer);
		} catch (IOException e) {
			fireError(e.getMessage());
		} finally {
			// Runs on every path, including the return of 11, so the file and connection are
			// always released.
			try {
				in.close();
			} catch (IOException e) {
			}
			if (conn != null)
				conn.disconnect();
		}
		return 13;
	}

	private void fireError(String msg) {
		for (UpdateListener l : listener.getListeners(UpdateListener.class)) {
			l.updateError(msg);
		}
	}
}
