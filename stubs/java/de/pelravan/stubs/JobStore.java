/*
 * Stand-in for the job store of an evbeLor device (see README): the jobs ("Automatik-
 * verknuepfungen") the device's BMX server keeps, in memory, and the job libraries installed
 * on it, listed in /yabus/libraries.txt of its tree. BmxService answers the BMX commands
 * 100-105 with the packets built here, as BMXConnection reads them. Part of DeviceStandIn.
 */
package de.pelravan.stubs;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.utils.ByteConv;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JobStore {

	// Broadcast nach jeder Änderung (Befehl 110)
	static final byte[] CHANGED = { 4, 0, (byte) BMXPackets.BMX_ChangeAutoItem, 0 };

	private DeviceStandIn device;
	// Schlüssel (LibID und Name) -> Job
	private Map<String, Job> jobs = new LinkedHashMap<String, Job>();
	private int lastId = 0;

	/**
	 * Ein gespeicherter Job: die Kennung, die das Gerät vergeben hat, und der Datensatz, wie
	 * BMXJobData.getDataPackage ihn schreibt.
	 */
	private static class Job {
		int id;
		byte[] data;
	}

	JobStore(DeviceStandIn device) {
		this.device = device;
	}

	/**
	 * Befehl 100: je installierter Bibliothek LibID und Name, am Ende die LibID 0.0.0.
	 */
	List<byte[]> libraries() throws IOException {
		List<byte[]> packets = new ArrayList<byte[]>();
		for (String line : Files.readAllLines(device.file("yabus/libraries.txt").toPath(), ByteConv.iso88591)) {
			String[] f = line.trim().split("\\s+", 4);
			if (f.length < 4 || f[0].startsWith("#"))
				continue;
			byte[] libId = { (byte) Integer.parseInt(f[2], 16), (byte) Integer.parseInt(f[1], 16),
					(byte) Integer.parseInt(f[0], 16), 0 };
			packets.add(answer(BMXPackets.BMX_AutoPossibility, libId, f[3]));
		}
		packets.add(answer(BMXPackets.BMX_AutoPossibility, new byte[4], ""));
		return packets;
	}

	/**
	 * Befehl 101: je Job LibID und Name (16 Bytes), am Ende LibID 0.0.0 mit leerem Namen.
	 */
	synchronized List<byte[]> list() {
		List<byte[]> packets = new ArrayList<byte[]>();
		for (Job job : jobs.values()) {
			byte[] packet = header(BMXPackets.BMX_AutoListe, 4 + 20);
			System.arraycopy(job.data, 2, packet, 4, Math.min(20, job.data.length - 2));
			packets.add(packet);
		}
		packets.add(header(BMXPackets.BMX_AutoListe, 4 + 20));
		return packets;
	}

	/**
	 * Befehl 102 (LibID, Name): der Datensatz des Jobs, ohne Datensatz, wenn es ihn nicht gibt.
	 */
	synchronized byte[] get(byte[] packet) {
		Job job = jobs.get(key(packet, 4, packet.length));
		byte[] data = job == null ? new byte[0] : job.data;
		byte[] answer = header(BMXPackets.BMX_GetAutoItem, 4 + data.length);
		System.arraycopy(data, 0, answer, 4, data.length);
		return answer;
	}

	/**
	 * Befehle 103 (store) und 104 (add) mit dem Datensatz eines Jobs: speichert ihn unter
	 * LibID und Name; ein neuer Job erhält die nächste Kennung. Antwort: Kennung und Name.
	 */
	synchronized byte[] put(byte[] packet) {
		byte[] data = Arrays.copyOfRange(packet, 4, packet.length);
		String key = key(data, 2, 22);
		Job job = jobs.get(key);
		if (job == null) {
			job = new Job();
			job.id = ++lastId;
			jobs.put(key, job);
		}
		job.data = data;
		System.out.println("bmx: job " + job.id + " stored: " + key);
		return answer(packet[2] & 0xff, ByteConv.long2byte(job.id), key.substring(9));
	}

	/**
	 * Befehl 105 (LibID, Name): löscht den Job. Antwort: seine Kennung und sein Name; null,
	 * wenn es ihn nicht gibt.
	 */
	synchronized byte[] delete(byte[] packet) {
		String key = key(packet, 4, packet.length);
		Job job = jobs.remove(key);
		if (job == null) {
			System.out.println("bmx: no job " + key);
			return null;
		}
		System.out.println("bmx: job " + job.id + " deleted: " + key);
		return answer(BMXPackets.BMX_DeleteAutoItem, ByteConv.long2byte(job.id), key.substring(9));
	}

	/**
	 * Liefert den Schlüssel eines Jobs: die LibID ab libId als 8 Hex-Ziffern, ein Leerzeichen
	 * und der Name aus den Bytes danach bis nameEnd, ohne Null-Bytes.
	 */
	private static String key(byte[] b, int libId, int nameEnd) {
		StringBuilder key = new StringBuilder();
		for (int i = libId; i < libId + 4; i++)
			key.append(String.format("%02x", b[i]));
		key.append(' ');
		for (int i = libId + 4; i < Math.min(nameEnd, b.length); i++)
			if (b[i] != 0)
				key.append((char) (b[i] & 0xff));
		return key.toString();
	}

	/**
	 * Liefert ein Paket: Länge, Befehl, vier Bytes (LibID oder Kennung), Name mit
	 * abschließender 0.
	 */
	private static byte[] answer(int command, byte[] four, String name) {
		byte[] n = name.getBytes(ByteConv.iso88591);
		byte[] packet = header(command, 8 + n.length + 1);
		System.arraycopy(four, 0, packet, 4, 4);
		System.arraycopy(n, 0, packet, 8, n.length);
		return packet;
	}

	private static byte[] header(int command, int length) {
		byte[] packet = new byte[length];
		ByteConv.short2byte(packet, 0, length);
		ByteConv.short2byte(packet, 2, command);
		return packet;
	}
}
