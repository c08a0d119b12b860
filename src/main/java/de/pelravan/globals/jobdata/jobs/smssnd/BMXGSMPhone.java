/*
 * Holds one GSM phone entry (flags, type, MSISDN, name) and moves it to and from a fixed 52-byte
 * record. setBMXJobData reads flags and type as two-byte values, then the MSISDN from a 32-byte
 * field and the name from a 16-byte field. getJobData writes the same fields in the same order and
 * widths.
 */
package de.pelravan.globals.jobdata.jobs.smssnd;

import static de.pelravan.globals.utils.ByteConv.byte2short;
import static de.pelravan.globals.utils.ByteConv.byte2string;
import static de.pelravan.globals.utils.ByteConv.short2byte;
import static de.pelravan.globals.utils.ByteConv.string2byteFixedLen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BMXGSMPhone {
	public static final int JOBS_GSM_PHONE_MAX_MSISDN_LEN = 32;
	public static final int JOBS_GSM_PHONE_MAX_NAME_LEN = 16;
	
	/**
	 * Single-bit masks (1, 2, 4) meant for getFlag and setFlag.
	 */
	public static final int JOBS_GSM_PHONE_FLAG_FINAL_DESTINATION = (1 << 0);
	public static final int JOBS_GSM_PHONE_FLAG_STATUS_REPORT = (1 << 1);
	public static final int JOBS_GSM_PHONE_FLAG_PHONE_ACTIVE = (1 << 2);
	
	private int flags;
	private int type;
	private String msisdn;
	private String name;
	
	public int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	/**
	 * True if any bit of mask is set, so a multi-bit mask such as 3 is true when either bit is
	 * set.
	 */
	public boolean getFlag(int mask) {
		return ((flags & mask) != 0);
	}
	public void setFlag(int mask, boolean value) {
		// The bits are cleared first, so false turns them off and true leaves exactly those bits
		// set, whatever their prior value.
		flags &= ~mask;
		if(value) {
			flags |= mask;
		}
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getMsisdn() {
		return msisdn;
	}
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the bytes consumed, always 2 + 2 + 32 + 16 = 52, so a caller can add it to offset to
	 * reach the next record.
	 */
	public int setBMXJobData(byte[] data, int offset) {
		int i = offset;
		this.setFlags(byte2short(data, i));
		i += 2;
		this.setType(byte2short(data, i));
		i+=2;
		
		this.setMsisdn(byte2string(data, i, JOBS_GSM_PHONE_MAX_MSISDN_LEN));
		i += JOBS_GSM_PHONE_MAX_MSISDN_LEN;
		this.setName(byte2string(data, i, JOBS_GSM_PHONE_MAX_NAME_LEN));
		i += JOBS_GSM_PHONE_MAX_NAME_LEN;
		
		
		return i - offset;
	}
	
	public void getJobData(ByteArrayOutputStream bos) throws IOException {
		bos.write(short2byte(this.getFlags()));
		bos.write(short2byte(this.getType()));
	    bos.write(string2byteFixedLen(this.getMsisdn(), JOBS_GSM_PHONE_MAX_MSISDN_LEN));
	    bos.write(string2byteFixedLen(this.getName(), JOBS_GSM_PHONE_MAX_NAME_LEN));
	}	
}
