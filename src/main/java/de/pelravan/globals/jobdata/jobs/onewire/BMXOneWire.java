/*
 * Models a one-wire job with eight fixed device slots and converts it to and from BMXJobData.
 * setBMXJobData parses a parameter block of three header bytes followed by per-device records. It
 * maps the address objects so that object 0 is the enable object, objects 1 to 8 are the absent
 * objects and objects 9 to 16 are the present objects. getJobData writes the same layout back
 * under LIBID_ONEWIRE. The device slots are created once in the constructor and afterwards only
 * their fields change, so every getDevice index must lie in 0 to 7.
 */
package de.pelravan.globals.jobdata.jobs.onewire;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BMXOneWire extends BMXJobModel {
	public static final int JOBS_OW_DEVICE_COUNT      = 8;
	public static final int JOBS_OW_VERSION1_EOS_RESERVED      = 0x0c;
	/**
	 * JOBS_OW_OBMAX is 8 * 3 + 5 = 29, which matches the object count that getJobData emits: one
	 * enable object, eight absent objects, eight present objects and twelve empty reserved
	 * objects.
	 */
	public static final int JOBS_OW_OBMAX                      = JOBS_OW_DEVICE_COUNT * 3 + 5;
	public static final int JOBS_OW_FLAGS_NONE         = 0x00;
	public static final int JOBS_OW_FLAGS_ALL          = 0x00;
	public static final int JOBS_OW_ACTUAL_VERSION            = 1;
	/**
	 * Each device record is 7 single bytes, a 2-byte skip count, an 8-byte id and these 32
	 * reserved bytes, 49 bytes in all.
	 */
	public static final int JOBS_OW_VERSION1_DEVICE_RESERVED   = 0x20;
	public static final int JOBS_OW_VERSION1_JOB_RESERVED      = 0x80;
	public static final int JOBS_OW_DEFAULT_POLL_INTERVAL      = 20;
	
	//Device flags:
	public static final int JOBS_OW_DEVICE_FLAG_CYCLIC_PRESENCE = 0x01; //bit the device is polled cyclic for presence
	
	// Device formats:
	public static final int JOBS_OW_DEVICE_FORMAT_PRESENCE  = 0x01;
	public static final int JOBS_OW_DEVICE_FORMAT_TEMPERATURE = 0x02;
	public static final int JOBS_OW_DEVICE_FORMAT_HUMIDITY_HIH3600 = 0x03; // HIH3600
	public static final int JOBS_OW_DEVICE_FORMAT_HUMIDITY_HIH4000 = 0x04; // HIH4000
	public static final int JOBS_OW_DEVICE_FORMAT_HUMIDITY_HTM1735 = 0x05; // HTM1735
	public static final int JOBS_OW_DEVICE_FORMAT_PRESSURE_B1R1A  = 0x06;
	public static final int JOBS_OW_DEVICE_FORMAT_ILLUMINANCE_S3R1A  = 0x07;
	public static final int JOBS_OW_DEVICE_FORMAT_VAD = 0x08; // AD Source
	public static final int JOBS_OW_DEVICE_FORMAT_VDD = 0x09; // VDD Source
	public static final int JOBS_OW_DEVICE_FORMAT_VIS = 0x0A; // VIS Source
	public static final int JOBS_OW_DEVICE_FORMAT_HUMIDITY  = 0x0B; // Relative humidity
	public static final int JOBS_OW_DEVICE_FORMAT_DEWPOINT_EDS0068 = 0x0C; // DewPoint von EDS0068
	public static final int JOBS_OW_DEVICE_FORMAT_HEAT_INDEX_EDS0068 = 0x0D; // HeatIndex von EDS0068
	public static final int JOBS_OW_DEVICE_FORMAT_HUMIDEX_EDS0068 = 0x0E; // HumIdex von EDS0068
	public static final int JOBS_OW_DEVICE_FORMAT_HUMIDITY_EDS0068 = 0x0F; // humidity from eds0068
	public static final int JOBS_OW_DEVICE_FORMAT_INHG_EDS0068 = 0x10; // inHG from eds0068
	public static final int JOBS_OW_DEVICE_FORMAT_LIGHT_EDS0068 = 0x11; // Light from eds0068
	public static final int JOBS_OW_DEVICE_FORMAT_PRESSURE_EDS0068 = 0x12; // Pressure from eds0068
	public static final int JOBS_OW_DEVICE_FORMAT_TEMPERATURE_EDS0068 = 0x13; // Temperatur von EDS0068
	
	/**
	 * Per-device settings; as an inner class with a private constructor it is instantiated only by
	 * the enclosing BMXOneWire, whose constructor fills all eight slots.
	 */
	public class BMXOneWireDevice {
		private BMXOneWireDevice() {
			
		}
		
		private int flags;
		/**
		 * Sets or clears the bits given in flag; getFlag returns true when any of those bits is
		 * set, so flags 0x03 tested with 0x01 gives true.
		 */
		public void setFlag(int flag, boolean bSet) {
			flags = (bSet) ? flags | flag : flags & ~flag;
		}
		public boolean getFlag(int flag) {
			return (flags & flag) > 0;
		}
		
		private int format;
		
		public int getFormat() {
			return format;
		}
		public void setFormat(int format) {
			this.format = format;
		}
		
		private int eisAbsent;
		
		public int getEisAbsent() {
			return eisAbsent;
		}
		public void setEisAbsent(int eisAbsent) {
			this.eisAbsent = eisAbsent;
		}
		
		private int eisPresent;
		
		public int getEisPresent() {
			return eisPresent;
		}
		public void setEisPresent(int eisPresent) {
			this.eisPresent = eisPresent;
		}
		
		private int dataPresent;
		
		public int getDataPresent() {
			return dataPresent;
		}
		public void setDataPresent(int dataPresent) {
			this.dataPresent = dataPresent;
		}
		
		private int dataAbsent;
		
		public int getDataAbsent() {
			return dataAbsent;
		}
		public void setDataAbsent(int dataAbsent) {
			this.dataAbsent = dataAbsent;
		}

		private int skipCount;

		public int getSkipCount() {
			return skipCount;
		}
		public void setSkipCount(int skipCount) {
			this.skipCount = skipCount;
		}
		
		private int family;
		
		public int getFamily() {
			return family;
		}
		public void setFamily(int family) {
			this.family = family;
		}
		
		private long id;
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}

		/**
		 * Assigned from the job's object list: the absent object sits at index 1 + slot and the
		 * present object at index 9 + slot.
		 */
		private EIBAddressObject2 objAbsent;
		public EIBAddressObject2 getObjAbsent() {
			return objAbsent;
		}
		public void setObjAbsent(EIBAddressObject2 objAbsent) {
			this.objAbsent = objAbsent;
		}

		private EIBAddressObject2 objPresent;	
		public EIBAddressObject2 getObjPresent() {
			return objPresent;
		}
		public void setObjPresent(EIBAddressObject2 objPresent) {
			this.objPresent = objPresent;
		}
	}
	
	private int flags;
	private int version = JOBS_OW_ACTUAL_VERSION;
	private int devCount;
	/**
	 * The no-argument constructor fills this list with JOBS_OW_DEVICE_COUNT slots; devCount is
	 * kept separately and does not change the list size.
	 */
	private ArrayList<BMXOneWireDevice> devices = new ArrayList<BMXOneWireDevice>(JOBS_OW_DEVICE_COUNT);
	private EIBAddressObject2 objEnable = new EIBAddressObject2("");
	
	public BMXOneWire(BMXJobData data) {
		// Runs the no-argument constructor first so that the eight device slots exist before
		// setBMXJobData calls getDevice on them.
		this();
		setBMXJobData(data);
	}
	
	/**
	 * Reverses the byte order of the low six bytes and drops the top two; for example,
	 * 0x010203040506 becomes 0x060504030201.
	 */
	public static long invertLong(long number) {
	       return (number&0xFF) << 40 | (number>>8&0xFF) << 32 | (number>>16&0xFF) << 24 
	       | (number>>24&0xFF) << 16 | (number>>32&0xFF) << 8 | (number>>40&0xFF);
	}
	
	public BMXOneWire() {
		for (int n = 0; n < JOBS_OW_DEVICE_COUNT; n++) {
			devices.add(new BMXOneWireDevice());
		}		
	}
	
	@Override
	public void setBMXJobData(BMXJobData data) {
		super.setBMXJobData(data);
		
		byte[] param = data.getParam();
		int n = 0;
		
		// The header holds flags, version and devCount, each read as an unsigned byte.
		flags = param[n++] & 0xFF;
        version =  param[n++] & 0xFF;
		int count = devCount = param[n++] & 0xFF;
        // Only devCount records are parsed, read one after another from offset 3; slots beyond
        // that keep their earlier values, and a devCount above 8 makes getDevice throw
        // IndexOutOfBoundsException.
        for(int dev = 0; dev < count; dev++) {
        	BMXOneWireDevice d = getDevice(dev);
        	d.flags = param[n++] & 0xFF;
        	d.format = param[n++] & 0xFF;
        	d.eisAbsent = param[n++] & 0xFF;
        	d.eisPresent =  param[n++] & 0xFF;
        	d.dataAbsent =  param[n++] & 0xFF;
        	d.dataPresent = param[n++] & 0xFF;
        	d.family = param[n++] & 0xFF;   			
        	// Offsets for the first record: flags at 3 through family at 9, skipCount at 10 and
        	// 11, id at 12 to 19, then 32 reserved bytes, so the second record starts at 52.
        	d.skipCount = ByteConv.byte2short(param, n); n += 2;
        	d.id = ByteConv.byte2long64(param, n); n += 8;
        	n += JOBS_OW_VERSION1_DEVICE_RESERVED;
        }		
        n += JOBS_OW_VERSION1_JOB_RESERVED;
        
        // Address objects are indexed independently of the parameter offset, so n restarts at 0
        // for the enable object.
        n = 0;
		objEnable = data.getEIBAddressObject2(n++);

		// absent objects come first, the present objects follow after all absent ones
		for(int dev = 0; dev < JOBS_OW_DEVICE_COUNT; dev++) {
        	BMXOneWireDevice d = getDevice(dev);
    		d.objAbsent = data.getEIBAddressObject2(n);
    		// For slot dev the absent object is at index 1 + dev and the present object eight
    		// further on; slot 2, for example, uses objects 3 and 11.
    		d.objPresent = data.getEIBAddressObject2(n + JOBS_OW_DEVICE_COUNT);
    		n++;
		}
		n += JOBS_OW_VERSION1_EOS_RESERVED;
	}

	@Override
	public BMXJobData getJobData() {
		BMXJobData jobData = null;
		ByteArrayOutputStream param = new ByteArrayOutputStream();

		try {
			// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each field becomes
			// one byte; the IOException catch is there because write(byte[]) is declared to throw
			// it.
			param.write(flags);
			param.write(version);
			param.write(devCount);

			// All eight records are written whatever devCount is, so with a 2-byte skip count and
			// an 8-byte id the block is 3 + 8 * 49 + 128 = 523 bytes, and the reader finds the
			// first devCount records at the same offsets.
			for (int i = 0; i < JOBS_OW_DEVICE_COUNT; i++) {
				BMXOneWireDevice p = this.getDevice(i);

				param.write(p.flags);
				param.write(p.format);
				param.write(p.eisAbsent);
				param.write(p.eisPresent);
				param.write(p.dataAbsent);
				param.write(p.dataPresent);
				param.write(p.family);
				param.write(ByteConv.short2byte(p.skipCount));
				param.write(ByteConv.long2byte64(p.id));
				param.write(new byte[JOBS_OW_VERSION1_DEVICE_RESERVED]); /* Reserved */
			}

			param.write(new byte[JOBS_OW_VERSION1_JOB_RESERVED]); /* Reserved */

		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println("Parameter size: " + param.size());
		jobData = getJobData(BMXJobList.LIBID_ONEWIRE, param.toByteArray());

		// Objects are appended in the order setBMXJobData reads them: enable, then all absent
		// objects, then all present objects.
		jobData.addEIBAddressObject2(objEnable);

		for (int n = 0; n < JOBS_OW_DEVICE_COUNT; n++) {
			jobData.addEIBAddressObject2(devices.get(n).objAbsent);
		}

		for (int n = 0; n < JOBS_OW_DEVICE_COUNT; n++) {
			jobData.addEIBAddressObject2(devices.get(n).objPresent);
		}

		// Twelve empty objects pad the list to JOBS_OW_OBMAX, 29 entries in all.
		for (int n = 0; n < JOBS_OW_VERSION1_EOS_RESERVED; n++) {
			jobData.addEIBAddressObject2(new EIBAddressObject2(""));
		}

		return jobData;
	}

    @Override
    public String toString()
    {
        String s = System.getProperty("line.separator");
        String t = super.toString() + s;
       
        // Only the job flags and the enable object are listed; the per-device settings are left
        // out.
        t += "Flags: \t" + flags + "\n";
        t += "enable: \t" + objEnable.getAddressObjectAsString() + "\n";
        
        return t;
    }
	public int getFlags() {
		return flags;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void setFlag(int flag, boolean bSet) {
		flags = (bSet) ? flags | flag : flags & ~flag;
	}
	
	public boolean getFlag(int flag) {
		return (flags & flag) > 0;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * Sets the count written into the header; it decides how many records setBMXJobData later
	 * parses, but not how many records getJobData writes.
	 */
	public void setDevCount(int count) {
		this.devCount = count;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	/**
	 * Returns the number of slots, which is eight after construction, not devCount.
	 */
	public int getDeviceCount() {
		return devices.size();
	}

	public BMXOneWireDevice getDevice(int n) {
		return devices.get(n);
	}
	
}
