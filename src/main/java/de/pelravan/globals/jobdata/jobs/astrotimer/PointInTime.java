/*
 * Holds one point in time of the astro timer, set by sun height with earliest and latest limits
 * and offsets, and converts it to and from its 46-byte slice of the job parameters. setBMXJobData
 * reads the fields from an offset and returns how many bytes it used, so BMXAstroTimerModel can
 * move on to the next point. getJobData appends the same fields in the same order, so reading and
 * writing must stay in step. Both flag bits live in one int shared by the flag getters and
 * setters.
 */
package de.pelravan.globals.jobdata.jobs.astrotimer;

import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Ein Zeitpunkt der Astro-Schaltuhr, berechnet aus dem Sonnenstand, mit frühester und spätester
 * Zeit und Versatz. Aufbau der 46 Byte siehe {@link BMXAstroTimerModel}.
 */
public class PointInTime {

	private static final int DESCRIPTION_LEN = 32;

	private static final int FLAG_EARLIEST_ACTIVE = 0x01;
	private static final int FLAG_LATEST_ACTIVE = 0x02;

	private String description;
	private int src;
	private int flags;
	private short height;
	private byte earliest_hour;
	private byte earliest_min;
	private byte latest_hour;
	private byte latest_min;
	private int random_offset;
	private short static_offset;

	/**
	 * Liest den Zeitpunkt ab offset und liefert die Anzahl der gelesenen Bytes.
	 */
	public int setBMXJobData(byte[] param, int offset) {
		int pos = offset;
		description = ByteConv.byte2string(param, pos, DESCRIPTION_LEN);
		pos += DESCRIPTION_LEN;
		// Masked with 0xff so that source and flags read as 0 to 255 rather than as negative
		// values.
		src = param[pos++] & 0xff;
		flags = param[pos++] & 0xff;
		// Casting to short keeps the low 16 bits as a signed value, so 0xFFFF becomes -1 and a
		// negative height survives.
		height = (short) ByteConv.byte2short(param, pos); pos += 2;
		earliest_hour = param[pos++];
		earliest_min = param[pos++];
		latest_hour = param[pos++];
		latest_min = param[pos++];
		random_offset = ByteConv.byte2long(param, pos); pos += 4;
		static_offset = (short) ByteConv.byte2short(param, pos); pos += 2;
		// The total is 32 + 1 + 1 + 2 + 4 + 4 + 2 = 46 bytes. The caller adds this to its
		// position, so any other count would shift every later point and the output table.
		return pos - offset;
	}

	/**
	 * Schreibt den Zeitpunkt in den Strom.
	 */
	public void getJobData(ByteArrayOutputStream baos) throws IOException {
		// The field order must match setBMXJobData exactly, and the fixed 32-byte text keeps the
		// record at 46 bytes.
		baos.write(ByteConv.string2byteFixedLen(description, DESCRIPTION_LEN));
		baos.write(src);
		baos.write(flags);
		baos.write(ByteConv.short2byte(height));
		// write(int) keeps only the low 8 bits, so a byte of -1 is stored as 0xFF, and reading it
		// back as a signed byte gives -1 again.
		baos.write(earliest_hour);
		baos.write(earliest_min);
		baos.write(latest_hour);
		baos.write(latest_min);
		baos.write(ByteConv.long2byte(random_offset));
		baos.write(ByteConv.short2byte(static_offset));
	}

	/**
	 * Sets or clears one bit and leaves every other bit of flags as it is. For example, flags 0x03
	 * with FLAG_EARLIEST_ACTIVE cleared gives 0x02.
	 */
	private void setFlag(int flag, boolean active) {
		if (active)
			flags |= flag;
		else
			flags &= ~flag;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Liefert die Quelle der Berechnung.
	 */
	public int getSrc() {
		return src;
	}

	public short getHeight() {
		return height;
	}

	public void setHeight(short height) {
		this.height = height;
	}

	public boolean isEarliestActive() {
		return (flags & FLAG_EARLIEST_ACTIVE) != 0;
	}

	public void setEarliestActive(boolean earliestActive) {
		setFlag(FLAG_EARLIEST_ACTIVE, earliestActive);
	}

	public byte getEarliest_hour() {
		return earliest_hour;
	}

	public void setEarliest_hour(byte earliest_hour) {
		this.earliest_hour = earliest_hour;
	}

	public byte getEarliest_min() {
		return earliest_min;
	}

	public void setEarliest_min(byte earliest_min) {
		this.earliest_min = earliest_min;
	}

	public boolean isLatestActive() {
		return (flags & FLAG_LATEST_ACTIVE) != 0;
	}

	public void setLatestActive(boolean latestActive) {
		setFlag(FLAG_LATEST_ACTIVE, latestActive);
	}

	public byte getLatest_hour() {
		return latest_hour;
	}

	public void setLatest_hour(byte latest_hour) {
		this.latest_hour = latest_hour;
	}

	public byte getLatest_min() {
		return latest_min;
	}

	public void setLatest_min(byte latest_min) {
		this.latest_min = latest_min;
	}

	public int getRandom_offset() {
		return random_offset;
	}

	public void setRandom_offset(int random_offset) {
		this.random_offset = random_offset;
	}

	public short getStatic_offset() {
		return static_offset;
	}

	public void setStatic_offset(short static_offset) {
		this.static_offset = static_offset;
	}
}
