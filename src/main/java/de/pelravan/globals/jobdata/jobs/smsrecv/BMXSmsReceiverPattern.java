/*
 * Holds one SMS receiver text pattern and converts it to and from a 275-byte record: flags, a data
 * byte, 15 reserved bytes, a format byte, one alignment byte and 256 bytes of pattern text.
 * setBMXJobData reads the record at a given offset and returns its length so the caller can
 * advance, and getJobData appends the same layout to a stream.
 */
package de.pelravan.globals.jobdata.jobs.smsrecv;

import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BMXSmsReceiverPattern {
	public static final int JOBS_SMSR_PATTERN_SIZE = 256;

	/**
	 * Flag bits 1, 2 and 4 combine in flags; getFlag and setFlag test and change one at a time.
	 */
	public static final int JOBS_SMSR_PATTERN_FLAG_CASE_INSENSITIVE = 1;
	public static final int JOBS_SMSR_PATTERN_FLAG_FIND_ANYWHERE = 2;
	public static final int JOBS_SMSR_PATTERN_FLAG_ACTIVE = 4;

	private int flags;
	private int data;
	private int format;
	private String pattern;

	public BMXSmsReceiverPattern() {

	}

	public void setFlags(int bits) {
		flags = bits;
	}

	public int getFlags() {
		return flags;
	}

	public boolean getFlag(int flag) {
		return (flags & flag) != 0;
	}

	public void setFlag(int flag, boolean set) {
		flags &= ~flag;
		if (set)
			flags |= flag;
	}

	public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}

	public void setEis(int format) {
		this.format = format;
	}

	public int getEis() {
		return format;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Starting at pos 10, flags is byte 10, data byte 11, the format byte 27 and the text bytes 29
	 * to 284; the result is 275.
	 */
	public int setBMXJobData(byte[] job, int pos) {
		int cnt = pos;

		setFlags(job[cnt++] & 0xFF);
		setData(job[cnt++] & 0xFF);

		cnt += 15; // reserved + alignment

		setEis(job[cnt++] & 0xFF);

		cnt++; // alignment

		setPattern(ByteConv.byte2string(job, cnt,
				BMXSmsReceiverPattern.JOBS_SMSR_PATTERN_SIZE));

		cnt += BMXSmsReceiverPattern.JOBS_SMSR_PATTERN_SIZE;

		return (cnt - pos);
	}

	public void getJobData(ByteArrayOutputStream bos) throws IOException {
		bos.write(getFlags());
		bos.write(getData());
		
		// Fifteen zero bytes here, then the format and alignment bytes, put the text at offset 19,
		// as the reader expects.
		bos.write(new byte[15]); // reserved
		
		bos.write(getEis());
		bos.write(0); // alignment
		
		// The reader always advances 256 bytes past the text, so this must write exactly that many
		// to keep later records aligned.
		bos.write(ByteConv.string2byteFixedLen(getPattern(), BMXSmsReceiverPattern.JOBS_SMSR_PATTERN_SIZE));
		
	}

}
