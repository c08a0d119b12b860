/*
 * Stand-in for the update system of an evbeLor device (see README): some seconds (setting
 * installDelay) after an uploaded firmware (/update/fw_image.bin) is marked ready
 * (/update/ready), or on a cold start, it installs it: the version from the firmware's header
 * becomes the device's firmware version (/fw_version) and /update/ready is removed. On a cold
 * start it first unpacks an uploaded bootstrap (/update/bootstrap.tar.gz) into
 * /update/bootstrap, as the device's extract-bootstrap script does. Part of DeviceStandIn.
 */
package de.pelravan.stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateService implements Closeable {

	static final String FIRMWARE = "/update/fw_image.bin";
	static final String READY = "/update/ready";
	static final String PARAMS = "/update/params";
	private static final String BOOTSTRAP = "/update/bootstrap.tar.gz";
	private static final Pattern VERSION = Pattern.compile("version=\"(.*?)\"");

	private DeviceStandIn device;
	private Thread thread;

	/**
	 * Beobachtet ab sofort /update/ready.
	 */
	public UpdateService(final DeviceStandIn device) {
		this.device = device;
		device.file("update").mkdirs();
		final long delay = device.getInt("installDelay", 5) * 1000L;
		thread = new Thread("update") {
			@Override
			public void run() {
				long readySince = 0;
				while (!isInterrupted())
					try {
						if (!device.file(READY).exists())
							readySince = 0;
						else if (readySince == 0)
							readySince = System.currentTimeMillis();
						if (readySince != 0 && System.currentTimeMillis() - readySince >= delay)
							install();
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					} catch (IOException e) {
						System.err.println("update: " + e.getMessage());
					}
			}
		};
		thread.start();
	}

	/**
	 * Installiert die Firmware, wenn sie als bereit markiert ist: die Version aus ihrem Kopf
	 * (type="..." version="...") wird die Firmware-Version des Geräts.
	 */
	private synchronized void install() throws IOException {
		File ready = device.file(READY);
		if (!ready.exists())
			return;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(device.file(FIRMWARE)), "ISO-8859-1"));
			String header;
			try {
				header = reader.readLine();
			} finally {
				reader.close();
			}
			Matcher m = VERSION.matcher(header == null ? "" : header);
			if (m.find()) {
				device.write("fw_version", m.group(1) + "\n");
				System.out.println("installed firmware " + m.group(1));
			} else
				System.err.println("update: no firmware header in " + FIRMWARE);
		} finally {
			ready.delete();
		}
	}

	/**
	 * Kaltstart: entpackt ein hochgeladenes Bootstrap nach /update/bootstrap und installiert
	 * eine bereite Firmware.
	 */
	synchronized void coldStart() throws IOException, InterruptedException {
		File bootstrap = device.file(BOOTSTRAP);
		if (bootstrap.exists()) {
			File dir = device.file("update/bootstrap");
			dir.mkdirs();
			Process tar = new ProcessBuilder("tar", "-xzf", bootstrap.getPath(), "-C", dir.getPath()).inheritIO().start();
			System.out.println(tar.waitFor() == 0 ? "bootstrap unpacked" : "update: tar failed on " + BOOTSTRAP);
		}
		install();
	}

	@Override
	public void close() {
		thread.interrupt();
	}
}
