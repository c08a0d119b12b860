package de.evbelor.net.mcast.packets.v2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Kopf oder Rumpf eines {@link EpDatagram}: benannte Felder fester Länge in einer Folge von
 * Bytes (Aufbau siehe {@link EpDatagram}).
 */
public class DatagramPart {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Paare aus Name und Länge in Bytes; Länge 0: der Rest der Bytes. */
	private Object[] layout;
	byte[] data;

	/**
	 * Konstruktor.
	 * 
	 * @param layout
	 *            Paare aus Name und Länge der Felder
	 * @param data
	 *            Puffer, aus dem length Bytes ab offset kopiert werden
	 * @throws IllegalArgumentException
	 *             wenn length kürzer als die festen Felder ist
	 */
	DatagramPart(Object[] layout, byte[] data, int offset, int length) {
		if (length < size(layout))
			throw new IllegalArgumentException("datagram too short: " + length + " bytes for " + size(layout));
		this.layout = layout;
		this.data = Arrays.copyOfRange(data, offset, offset + length);
	}

	/**
	 * Liefert die Summe der festen Feldlängen.
	 */
	static int size(Object[] layout) {
		int size = 0;
		for (int i = 1; i < layout.length; i += 2)
			size += (Integer) layout[i];
		return size;
	}

	private int offset(String name) {
		int offset = 0;
		for (int i = 0; i < layout.length; i += 2) {
			if (layout[i].equals(name))
				return offset;
			offset += (Integer) layout[i + 1];
		}
		throw new IllegalArgumentException("no property " + name);
	}

	private int length(String name) {
		for (int i = 0; i < layout.length; i += 2)
			if (layout[i].equals(name) && (Integer) layout[i + 1] > 0)
				return (Integer) layout[i + 1];
		return data.length - offset(name);
	}

	private long getNumber(String name) {
		long value = 0;
		for (int i = offset(name), end = i + length(name); i < end; i++)
			value = value << 8 | data[i] & 0xff;
		return value;
	}

	public short getPropertyShort(String name) {
		return (short) getNumber(name);
	}

	public int getPropertyInteger(String name) {
		return (int) getNumber(name);
	}

	/**
	 * Liefert den Text des Felds bis zum ersten Null-Byte.
	 */
	public String getPropertyString(String name) {
		int offset = offset(name), end = offset;
		while (end < offset + length(name) && data[end] != 0)
			end++;
		return new String(data, offset, end - offset, UTF8);
	}

	public InetAddress getInetAddress(String name) {
		try {
			return InetAddress.getByAddress(Arrays.copyOfRange(data, offset(name), offset(name) + 4));
		} catch (UnknownHostException e) {
			// kann bei 4 Bytes nicht auftreten
			return null;
		}
	}

	/**
	 * Setzt ein Zahlenfeld (big-endian, auf die Feldlänge gekürzt).
	 */
	public void setProperty(String name, long value) {
		for (int i = offset(name) + length(name) - 1; i >= offset(name); i--) {
			data[i] = (byte) value;
			value >>= 8;
		}
	}

	/**
	 * Setzt ein Textfeld; es wird mit Null-Bytes aufgefüllt, das letzte Byte bleibt 0.
	 */
	public void setProperty(String name, String value) {
		byte[] text = value.getBytes(UTF8);
		int offset = offset(name), length = length(name);
		Arrays.fill(data, offset, offset + length, (byte) 0);
		System.arraycopy(text, 0, data, offset, Math.min(text.length, length - 1));
	}

	public void setProperty(String name, InetAddress value) {
		System.arraycopy(value.getAddress(), 0, data, offset(name), 4);
	}
}
