/*
 * Maps an eKey reader job between a flat parameter byte array plus a list of address objects and
 * an object model of up to eight entries with four user/finger combinations each. setBMXJobData
 * walks the bytes with a running offset, and getJobData writes the same fields back in the same
 * order, with reserved bytes as zeros. Both sides use one fixed object order: enable, eight
 * outputs, eight actives, then the no-match output. The two inner classes hold per-entry and
 * per-combination state and need an enclosing BMXEkey instance.
 */
package de.pelravan.globals.jobdata.jobs.ekey;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BMXEkey extends BMXJobModel {

	/**
	 * These sizes fix both the array lengths and the byte layout, so changing either changes the
	 * parameter format.
	 */
	public static final int JOBS_EKEY_MAX_ENTRIES = 8;
	public static final int JOBS_EKEY_MAX_COMBINATIONS = 4;

	// Structure related to flash
	public static final int JOBS_EKEY_VERSION1_COMBI_RESERVED = 8;
	/**
	 * Zero-filled gap after each entry's description. Together with the other fields, it makes
	 * each entry 84 bytes long.
	 */
	public static final int JOBS_EKEY_VERSION1_ENTRY_RESERVED = 8;
	/**
	 * Trailing zero bytes after protocolType. The whole parameter is 8 header bytes, plus 8
	 * entries of 84 bytes, plus 130 tail bytes, which gives 810.
	 */
	public static final int JOBS_EKEY_VERSION1_JOB_RESERVED = 127;
	/**
	 * Count of empty objects appended after the no-match object.
	 */
	public static final int JOBS_EKEY_VERSION1_EOS_RESERVED = 12;

	/**
	 * Equals the object list length that getJobData builds: 1 enable, plus 8 outputs, plus 8
	 * actives, plus 1 no-match, plus 12 padding, which gives 30.
	 */
	public static final int JOBS_EKEY_OBMAX = 30;
	public static final int JOBS_EKEY_FLAGS_READER_WILDCARD = (1 << 0);
	
	// everything in one ekey flag
	public static final int JOBS_EKEY_FLAGS_ALL = (JOBS_EKEY_FLAGS_READER_WILDCARD);
	public static final int JOBS_EKEY_ACTUAL_VERSION = 1;

	public static final int JOBS_EKEY_ENTRY_FLAG_SEND_MATCHING_COMBINATION = (1 << 0);

	public static final int JOBS_EKEY_COMBINATION_FLAG_ACTIVE = (1 << 0);

	private int flags;
	/**
	 * Overwritten by the parsed byte whenever setBMXJobData runs.
	 */
	private int version = JOBS_EKEY_ACTUAL_VERSION;
	private int port;
	private int readerId;

	private EIBAddressObject2 objNoMatchOutput;
	// Matching EIS type
	private int noMatchEis;
	// Matching value
	private int noMatchValue;
	// Type of protocol for reader
	private int protocolType;

	/**
	 * Filled by the constructor, so getEntry never returns null for indices 0 to 7 unless setEntry
	 * stores one.
	 */
	private BMXEkeyEntry entries[] = new BMXEkeyEntry[JOBS_EKEY_MAX_ENTRIES];

	/**
	 * Empty default, so getJobData has an object to add even if no job data was parsed.
	 */
	private EIBAddressObject2 objEnable = new EIBAddressObject2("");
	
	
	public BMXEkey(BMXJobData jobData) {
		// The chained constructor must run first, because parsing calls getEntry and needs the
		// entries to exist.
		this();
		setBMXJobData(jobData);
	}


	public BMXEkey() {

		for (int index = 0; index < JOBS_EKEY_MAX_ENTRIES; index++) {
			entries[index] = new BMXEkeyEntry();
		}
	}

	
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getReaderId() {
		return readerId;
	}

	public void setReaderId(int readerId) {
		this.readerId = readerId;
	}

	public EIBAddressObject2 getObjNoMatchOutput() {
		return objNoMatchOutput;
	}

	public void setObjNoMatchOutput(EIBAddressObject2 objNoMatchOutput) {
		this.objNoMatchOutput = objNoMatchOutput;
	}

	public int getNoMatchEis() {
		return noMatchEis;
	}

	public void setNoMatchEis(int noMatchEis) {
		this.noMatchEis = noMatchEis;
	}

	public int getNoMatchValue() {
		return noMatchValue;
	}

	public void setNoMatchValue(int noMatchValue) {
		this.noMatchValue = noMatchValue;
	}

	public int getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}




	@Override
	public void setBMXJobData(BMXJobData jobData) {
		super.setBMXJobData(jobData);

		// The offsets below follow one fixed layout, and pos must advance by exactly each field's
		// width.
		byte bArray[] = jobData.getParam();

		int pos = 0;

		// The mask turns the signed byte into 0 to 255.
		flags = bArray[pos++] & 0xff;
		version = bArray[pos++] & 0xff;
		port = ByteConv.byte2short(bArray, pos);
		pos += (Short.SIZE / Byte.SIZE);
		// The reader id takes four bytes, so the header is 1 + 1 + 2 + 4 = 8 bytes.
		readerId = ByteConv.byte2long(bArray, pos);
		pos += (Integer.SIZE / Byte.SIZE);

		for (int index = 0; index < JOBS_EKEY_MAX_ENTRIES; index++) {
			// If addressNumber is zero, skip this entry, it's not configured
			if (jobData.getEIBAddressObject2(1 + index).getAddressCount() == 0) {
				// 84 is one entry's size: 2 flag/count bytes, plus 4 combinations of 14 bytes,
				// plus 2 eis/value bytes, plus 16 description bytes, plus 8 reserved. That is 2 +
				// 56 + 2 + 16 + 8. A skipped entry keeps its current values and objects.
				pos += 84;
				continue;
			}
			final BMXEkeyEntry entry = getEntry(index);
			entry.flags = bArray[pos++] & 0xff;
			entry.setCombinationCount(bArray[pos++] & 0xff);

			// copy every combination to local array:
			for (int i = 0; i < entry.combinations.length; i++) {
				entry.combinations[i].flags = bArray[pos++];
				// Skips the padding byte that getJobData writes as zero after the combination
				// flags.
				pos++;
				entry.getCombination(i).setUser(ByteConv.byte2short(bArray, pos));
				pos += (Short.SIZE / Byte.SIZE);
				entry.getCombination(i).setFinger(ByteConv.byte2short(bArray, pos));
				pos += (Short.SIZE / Byte.SIZE);
				pos += JOBS_EKEY_VERSION1_COMBI_RESERVED;
			}
			entry.setEis(bArray[pos++] & 0xff);
			entry.setValue(bArray[pos++] & 0xff);
			entry.description = ByteConv.byte2string(bArray, pos, 16);
			pos += 16;
			pos += JOBS_EKEY_VERSION1_ENTRY_RESERVED;
			// Output objects sit at list positions 1 to 8, one per entry.
			entry.setObjOutput(jobData.getEIBAddressObject2(1 + index));
			// Active objects sit at list positions 9 to 16. For example, entry 3 maps to position
			// 12.
			entry.setObjActive(jobData.getEIBAddressObject2((1 + JOBS_EKEY_MAX_ENTRIES) + index));
		}
		// The tail starts after all eight entries, at offset 680.
		noMatchEis = bArray[pos++] & 0xff;
		noMatchValue = bArray[pos++] & 0xff;
		protocolType = bArray[pos++] & 0xff;
		pos += JOBS_EKEY_VERSION1_JOB_RESERVED;

		// The enable object is always first in the object list.
		objEnable = jobData.getEIBAddressObject2(0);
		// enable, 8 output objects and 8 active objects come before the no-match object
		objNoMatchOutput = jobData.getEIBAddressObject2(17);
	}
	

	@Override
	public BMXJobData getJobData() {

		ByteArrayOutputStream ekeyParam = new ByteArrayOutputStream();
		  
		try {
			// ByteArrayOutputStream.write(int) keeps only the low 8 bits of the value.
			ekeyParam.write(flags);
			ekeyParam.write(version);
			
			ekeyParam.write(ByteConv.short2byte(port));
			ekeyParam.write(ByteConv.long2byte(readerId));
			
			// copy entry-array to param
			for (int index=0;index<JOBS_EKEY_MAX_ENTRIES;index++) {
				final BMXEkeyEntry entry = getEntry(index);
				ekeyParam.write(entry.flags);
				ekeyParam.write(entry.getCombinationCount());
				
				// copy every combination to param
				for (int i = 0; i < entry.combinations.length; i++) {
					ekeyParam.write(entry.combinations[i].flags);
					// Padding byte that mirrors the one skipped while parsing.
					ekeyParam.write(0);
					ekeyParam.write(ByteConv.short2byte(entry.getCombination(i).getUser()));
					ekeyParam.write(ByteConv.short2byte(entry.getCombination(i).getFinger()));
					ekeyParam.write(new byte[JOBS_EKEY_VERSION1_COMBI_RESERVED]);
				}
				
				ekeyParam.write(entry.getEis());
				ekeyParam.write(entry.getValue());
				ekeyParam.write(ByteConv.string2byteFixedLen(entry.getDescription(), 16));
				ekeyParam.write(new byte[JOBS_EKEY_VERSION1_ENTRY_RESERVED]);
			}
			
			ekeyParam.write(noMatchEis);
			ekeyParam.write(noMatchValue);
			ekeyParam.write(protocolType);
			ekeyParam.write(new byte[JOBS_EKEY_VERSION1_JOB_RESERVED]);
			
		} catch (IOException e) {
			// The exception is only printed, and the bytes written so far are still used below.
			e.printStackTrace();
		}
		System.out.println("Parameter size: "+ekeyParam.size());
		// The finished byte array is passed to the inherited overload together with the eKey
		// library id.
		final BMXJobData jobData = getJobData(BMXJobList.LIBID_EKEY, ekeyParam.toByteArray());
		
		// The order must match the indices read in setBMXJobData: 0 enable, 1 to 8 outputs, 9 to
		// 16 actives, 17 no-match.
		jobData.addEIBAddressObject2(objEnable);
		for (int index = 0; index < JOBS_EKEY_MAX_ENTRIES; index++) {
			jobData.addEIBAddressObject2(getEntry(index).getObjOutput());
		}
		
		for (int index = 0; index < JOBS_EKEY_MAX_ENTRIES; index++) {
			jobData.addEIBAddressObject2(getEntry(index).getObjActive());
		}
		jobData.addEIBAddressObject2(objNoMatchOutput);
		
		// pad the object list with empty objects
		for (int index = 0; index < JOBS_EKEY_VERSION1_EOS_RESERVED; index++) {
		    // Brings the list to 30 objects, which equals JOBS_EKEY_OBMAX.
		    jobData.addEIBAddressObject2(new EIBAddressObject2(""));
		}
		
		return jobData;
	}
	
	
	@Override
	public String toString() {

		final String s = System.getProperty("line.separator");

		String str = super.toString() + s;
		
		// Only the flags and the enable address are added to the inherited text.
		str += "Flags: \t"+flags+"\n";
		str += "enable: \t"+objEnable.getAddressObjectAsString()+"\n";
		
		return str;
	}
	
	
	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void setFlag(int bitmask, boolean value) {
		// Sets or clears only the given bits. For example, flags 0b10 with bitmask 0b01 and true
		// gives 0b11, and with false it stays 0b10.
		flags = value ? flags | bitmask : flags & ~bitmask; 
	}
	
	public boolean getFlag(int bitmask) {
		return (this.flags & bitmask) > 0;
	}


	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	
	public BMXEkeyEntry getEntry(int index) {
		return entries[index];
	}



	public void setEntry(int index, BMXEkeyEntry entry) {
		// Indices at or above eight throw here, and a negative index fails on the array access.
		if (index >= JOBS_EKEY_MAX_ENTRIES) {
			throw new RuntimeException("Need 4 entries!");
		}
		entries[index] = entry;
	}




	public class BMXEkeyEntry {
		
		/**
		 * Written as one byte before the combination count, so only the low 8 bits persist.
		 */
		private int flags = 0;
		private int combinationCount = 0;
		/**
		 * New entries default to JOBS_EIS_1 with value 1 until parsing or a setter changes them.
		 */
		private int eis = JOBS_EIS_1;
		private int value = 0x01;
		
		private BMXEkeyCombination combinations[] = new BMXEkeyCombination[JOBS_EKEY_MAX_COMBINATIONS];
		private String description = "";
		
		private EIBAddressObject2 objActive = new EIBAddressObject2("");
		private EIBAddressObject2 objOutput = new EIBAddressObject2("");
		
		
		
		public BMXEkeyEntry() {
			// All four combinations always exist, and both parse and write iterate over all of
			// them whatever combinationCount says.
			for (int index=0;index < combinations.length; index++) {
				combinations[index] = new BMXEkeyCombination();
			}
		}

		
		
		public void setFlag(int bitmask, boolean value) {
			flags = value ? flags | bitmask : flags & ~bitmask; 
		}
		
		public boolean getFlag(int bitmask) {
			return (this.flags & bitmask) > 0;
		}
		

		public int getCombinationCount() {
			return combinationCount;
		}

		
		public void setCombinationCount(int combinationCount) {
			// Stored as given. Only the low byte is written out.
			this.combinationCount = combinationCount;
		}

		

		public BMXEkeyCombination getCombination(int index) {
			return combinations[index];
		}


		
		public void setCombination(BMXEkeyCombination combination, int index) {
			if(index >= JOBS_EKEY_MAX_COMBINATIONS) {
				throw new RuntimeException("Need " + JOBS_EKEY_MAX_COMBINATIONS + " combinations!");
			}
			combinations[index] = combination;
		}

		

		public int getEis() {
			return eis;
		}

		
		public void setEis(int eis) {
			this.eis = eis;
		}

		

		public int getValue() {
			return value;
		}

		

		public void setValue(int value) {
			this.value = value;
		}




		public String getDescription() {
			return description;
		}



		public void setDescription(String description) {
			// Keeps at most the first 16 characters, to match the 16-byte description field. A
			// null argument throws NullPointerException on length().
			this.description = description.substring(0, Math.min(16, description.length()));
		}

		
		public EIBAddressObject2 getObjActive() {
			return objActive;
		}

		
		public void setObjActive(EIBAddressObject2 objActive) {
			this.objActive = objActive;
		}

		
		public EIBAddressObject2 getObjOutput() {
			return objOutput;
		}

		
		public void setObjOutput(EIBAddressObject2 objOutput) {
			this.objOutput = objOutput;
		}
	}
	
	
	public class BMXEkeyCombination {
		private int flags;
		/**
		 * Both user and finger default to 0xFFFF, and each is written as two bytes.
		 */
		private int user = 0xFFFF;
		private int finger = 0xFFFF;
		
		
		public void setFlag(int bitmask, boolean value) {
			flags = value ? flags | bitmask : flags & ~bitmask; 
		}
		
		public boolean getFlag(int bitmask) {
			return (this.flags & bitmask) > 0;
		}

		

		public void setUser(int user) {
			this.user=user;
		}
		
		
		
		public int getUser() {
			return user;
		}
		
		

		public void setFinger(int finger) {
			this.finger=finger;
		}
		
		
		
		public int getFinger() {
			return finger;
		}
		
		
	}
}
