/*
 * Holds the settings of a pulse counter job and converts them to and from a BMXJobData.
 * setBMXJobData decodes the job's parameter bytes field by field at fixed offsets, skips a
 * reserved block, then takes fourteen address objects by index. getJobData writes the same fields
 * in the same order and widths, appends a zeroed reserved block, then adds the same fourteen
 * address objects followed by eight empty ones. Each method reads what the other writes, so any
 * change to field order or width must be made in both. Between the two conversions the getters and
 * setters edit the model, with flags and trigger kept as bit masks.
 */
package de.pelravan.globals.jobdata.jobs.pulsecounter;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Job model for the pulse counter.
 */
public class BMXPulseCounter extends BMXJobModel {
	
	/**
	 * Written as the first parameter byte; setBMXJobData replaces version with whatever byte the
	 * job holds and does not compare it to this value.
	 */
	public static final int JOBS_PCOUNTER_ACTUAL_VERSION							= 1;
	
	/**
	 * Size of the zero-filled block getJobData writes after the watchdog interval; setBMXJobData
	 * steps over it without reading it.
	 */
	public static final int JOBS_PCOUNTER_VERSION1_JOB_RESERVED						= 128;	// reserved space in job data
	/**
	 * Number of empty address objects getJobData appends after the fourteen real ones;
	 * setBMXJobData never reads them.
	 */
	public static final int JOBS_PCOUNTER_VERSION1_EOS_RESERVED						= 8;	// reserved eos per job
	/**
	 * Equals the number of address objects setBMXJobData reads and getJobData writes before the
	 * reserved ones.
	 */
	public static final int JOBS_PCOUNTER_OBMAX										= 14;	// required EOS
	
	// for flags
	public static final int JOBS_PCOUNTER_FLAGS_ALLOW_SET_MAIN						= 0x01; // allow set of main counter
		
	/**
	 * Mask of every defined flag bit; at present it holds only the allow-set-main bit.
	 */
	public static final int JOBS_COUNTER_FLAGS_ALL									= JOBS_PCOUNTER_FLAGS_ALLOW_SET_MAIN;
	
	// for trigger
	public static final int JOBS_PCOUNTER_TRIGGER_MAIN_PERIODIC						= 0x01; // main counter transmitted periodically
	public static final int JOBS_PCOUNTER_TRIGGER_TRIP_PERIODIC						= 0x02; // trip counter transmitted periodically
	public static final int JOBS_PCOUNTER_TRIGGER_MAIN_CHANGE						= 0x04; // transmit on change
	public static final int JOBS_PCOUNTER_TRIGGER_TRIP_CHANGE						= 0x08; // dito for trip counter
	
	// for input select
	public static final int JOBS_PCOUNTER_INPUT_INTERNAL							= 0x00; // no connector is used
	public static final int JOBS_PCOUNTER_INPUT_S0_1								= 0x01; // use connector S0-1
	public static final int JOBS_PCOUNTER_INPUT_S0_2								= 0x02; // use connector S0-2
	public static final int JOBS_PCOUNTER_INPUT_S0_3								= 0x03; // use connector S0-3
	public static final int JOBS_PCOUNTER_INPUT_S0_4								= 0x04; // use connector S0-4
	public static final int JOBS_PCOUNTER_INPUT_POT									= 0x05; // use potentiometer
	
	/**
	 * Default for a fresh model; decoding overwrites it with the stored first byte.
	 */
	private int version = JOBS_PCOUNTER_ACTUAL_VERSION;
	/**
	 * flags, trigger and the four EIS types each occupy one byte, because
	 * ByteArrayOutputStream.write(int) keeps only the low eight bits, so only 0 to 255 survives a
	 * round trip.
	 */
	private int flags;										// Flags
	private int trigger;									// Trigger
	private int inputSelect;								// Inputselect
	private int prescaler;									// Prescaler
	private int tripPreset;									// Presetwert
	private int mainEis;									// Main Counter Output Type
	private int tripEis;									// Trip Counter Output Type
	private int mainValueEis;								// Main Value Output Type
	private int tripValueEis;								// Trip Value Output Type
	private int mainInterval;								// Mainintervall
	private int tripInterval;								// Tripintervall
	private float mainValueFactor;							// Main value factor
	private float mainValueOffset;							// Main value offset
	private float tripValueFactor;							// Trip value factor
	private float tripValueOffset;							// Trip value offset
	private int watchdogInterval;							// Watchdogintervall
	// end user part
		
	private EIBAddressObject2 objEnable = new EIBAddressObject2("");					// Freigabe zählen	E
	private EIBAddressObject2 objReqCnt;					// Request Trip Counter val. E
	private EIBAddressObject2 objMainCnt;					// Main Counter				A
	private EIBAddressObject2 objTripCnt;					// Trip Counter				A
	private EIBAddressObject2 objMainValue;					// Main Counter Output Value A
	private EIBAddressObject2 objTripValue;					// Trip Counter Output value A
	private EIBAddressObject2 objMainOvfl;					// Main Counter overflow	A
	private EIBAddressObject2 objTripOvfl;					// Trip Counter overflow	A
	private EIBAddressObject2 objTripDirection;				// Richtung Trip Count	E
	private EIBAddressObject2 objTripReset;					// Reset Trip counter		E
	private EIBAddressObject2 objTripStop;					// Stop Trip counter		E
	private EIBAddressObject2 objWatchdog;					// Watchdog					A
	private EIBAddressObject2 objPulseInput;					// Pulse Input				A
	private EIBAddressObject2 objMainSet;					// Main Set				E

	
	/**
	 * Constructor.
	 */
	public BMXPulseCounter(BMXJobData job) {
		// Runs the no-argument constructor first, then decodes the given job into the fields.
		this();
		setBMXJobData(job);
	}
	
	public BMXPulseCounter() {
		super();
	}
	
	/**
	 * Decodes the job's parameter bytes into the fields at fixed offsets, then loads the address
	 * objects by position; the parameter array must be long enough for every read.
	 */
	@Override
	public void setBMXJobData(BMXJobData job) {
		super.setBMXJobData(job);
		
		byte[] param = job.getParam();
		int pos = 0;
		// Masking with 0xff reads the byte as unsigned, so a stored byte of -1 becomes 255 rather
		// than -1.
		version = param[pos++] & 0xff;
		flags = param[pos++] & 0xff;
		trigger = param[pos++] & 0xff;
		// Two-byte values start here: inputSelect at offset 3, prescaler at offset 5, then the
		// four-byte tripPreset at offset 7.
		inputSelect = ByteConv.byte2short(param, pos); pos += 2;
		prescaler = ByteConv.byte2short(param, pos); pos += 2;
		tripPreset = ByteConv.byte2long(param, pos); pos += 4;

		// The four one-byte EIS types occupy offsets 11 to 14, followed by the two intervals at 15
		// and 17.
		mainEis = param[pos++] & 0xff;
		tripEis = param[pos++] & 0xff;
		mainValueEis = param[pos++] & 0xff;
		tripValueEis = param[pos++] & 0xff;
		mainInterval = ByteConv.byte2short(param, pos); pos += 2;
		tripInterval = ByteConv.byte2short(param, pos); pos += 2;
		// The four floats take offsets 19 to 34, and the watchdog interval takes 35 and 36.
		mainValueFactor = ByteConv.byte2float(param, pos); pos += 4;
		mainValueOffset = ByteConv.byte2float(param, pos); pos += 4;
		tripValueFactor = ByteConv.byte2float(param, pos); pos += 4;
		tripValueOffset = ByteConv.byte2float(param, pos); pos += 4;
		watchdogInterval = ByteConv.byte2short(param, pos); pos += 2;
		
		// Skips the reserved block; nothing further is read from the parameter array.
		pos += BMXPulseCounter.JOBS_PCOUNTER_VERSION1_JOB_RESERVED;
		
		// Address objects are taken by index 0 to 13 in this fixed order, and getJobData adds them
		// in the same order.
		int eos = 0;
		
		objEnable = job.getEIBAddressObject2(eos++);
		objReqCnt = job.getEIBAddressObject2(eos++);
		objMainCnt = job.getEIBAddressObject2(eos++);
		objTripCnt = job.getEIBAddressObject2(eos++);
		objMainValue = job.getEIBAddressObject2(eos++);
		objTripValue = job.getEIBAddressObject2(eos++);
		objMainOvfl = job.getEIBAddressObject2(eos++);
		objTripOvfl = job.getEIBAddressObject2(eos++);
		objTripDirection = job.getEIBAddressObject2(eos++);
		objTripReset = job.getEIBAddressObject2(eos++);
		objTripStop = job.getEIBAddressObject2(eos++);
		objWatchdog = job.getEIBAddressObject2(eos++);
		objPulseInput = job.getEIBAddressObject2(eos++);
		objMainSet = job.getEIBAddressObject2(eos++);	
	}
	
	/**
	 * Builds a new BMXJobData from the current fields, mirroring the layout setBMXJobData reads.
	 */
	@Override
	public BMXJobData getJobData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			
			// Each single-byte field is written through write(int), which stores only its low
			// byte.
			baos.write(version);
			baos.write(flags);
			baos.write(trigger);
			
			baos.write(ByteConv.short2byte(inputSelect));
			baos.write(ByteConv.short2byte(prescaler));
			baos.write(ByteConv.long2byte(tripPreset));
			baos.write(mainEis);
			baos.write(tripEis);
			baos.write(mainValueEis);
			baos.write(tripValueEis);
			baos.write(ByteConv.short2byte(mainInterval));
			baos.write(ByteConv.short2byte(tripInterval));
			baos.write(ByteConv.float2byte(mainValueFactor));
			baos.write(ByteConv.float2byte(mainValueOffset));
			baos.write(ByteConv.float2byte(tripValueFactor));
			baos.write(ByteConv.float2byte(tripValueOffset));
			baos.write(ByteConv.short2byte(watchdogInterval));
			
			// Zero bytes fill the reserved block, keeping the layout aligned with the offset
			// setBMXJobData skips.
			baos.write(new byte[BMXPulseCounter.JOBS_PCOUNTER_VERSION1_JOB_RESERVED]);
		}catch(IOException e) {
			// The catch exists because write(byte[]) declares IOException; the in-memory stream
			// does not throw it.
			e.printStackTrace();
		}
		// If short2byte gives two bytes and long2byte and float2byte give four, the size is 37
		// field bytes plus 128 reserved, 165 in total.
		System.out.println("Parameter size: "+baos.size());
		// Wraps the bytes in a job tagged with the pulse counter library id, through the inherited
		// getJobData overload.
		BMXJobData job = getJobData(BMXJobList.LIBID_PULSE_COUNTER, baos.toByteArray());
		
		// Order must match the index order used in setBMXJobData, since address objects are
		// matched by position only.
		job.addEIBAddressObject2(objEnable);
		job.addEIBAddressObject2(objReqCnt);
		job.addEIBAddressObject2(objMainCnt);
		job.addEIBAddressObject2(objTripCnt);
		job.addEIBAddressObject2(objMainValue);
		job.addEIBAddressObject2(objTripValue);
		job.addEIBAddressObject2(objMainOvfl);
		job.addEIBAddressObject2(objTripOvfl);
		job.addEIBAddressObject2(objTripDirection);
		job.addEIBAddressObject2(objTripReset);
		job.addEIBAddressObject2(objTripStop);
		job.addEIBAddressObject2(objWatchdog);
		job.addEIBAddressObject2(objPulseInput);
		job.addEIBAddressObject2(objMainSet);
		
		// Appends eight empty address objects after the fourteen real ones.
		for(int i = 0; i < JOBS_PCOUNTER_VERSION1_EOS_RESERVED; i++)
			job.addEIBAddressObject2(new EIBAddressObject2(""));
		
		return job; 
	}
	
	/**
	 * Shows only the inherited text, the flags value and the enable address, not the full
	 * configuration.
	 */
	@Override
	public String toString() {
		String response = "";
		String s = System.getProperty("line.separator");
		response += super.toString() + s;
		response += "Flags: \t" + flags + "\n";
		response += "enable: \t" + objEnable.getAddressObjectAsString() + "\n";
		
		return response;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	/**
	 * Sets or clears every bit of the mask without touching the others; for example, with flags at
	 * 0x00, setFlag(0x01, true) gives 0x01, and setFlag(0x01, false) returns it to 0x00.
	 */
	public void setFlag(int flag, boolean active) {
		if(active)
			flags |= flag;
		else
			flags &= ~flag;
	}
	
	/**
	 * True when any bit of the mask is set; with a multi-bit mask, a single matching bit is
	 * enough.
	 */
	public boolean getFlag(int flag) {
		return (flags & flag) > 0;
	}
	
	/**
	 * Masks can be combined; for example, setTrigger(0x01 | 0x04, true) on an empty trigger gives
	 * 0x05, so the main counter is sent both periodically and on change.
	 */
	public void setTrigger(int trig, boolean active) {
		if(active)
			trigger |= trig;
		else
			trigger &= ~trig;
	}
	
	/**
	 * With trigger at 0x04, getTrigger(0x0C) returns true because bit 0x04 overlaps.
	 */
	public boolean getTrigger(int trig) {
		return (trigger & trig) > 0;
	}

	/**
	 * Stored in two bytes, although the defined selections range only from 0x00 to 0x05.
	 */
	public int getInputSelect() {
		return inputSelect;
	}

	public void setInputSelect(int inputSelect) {
		this.inputSelect = inputSelect;
	}

	public int getPrescaler() {
		return prescaler;
	}

	public void setPrescaler(int prescaler) {
		this.prescaler = prescaler;
	}

	/**
	 * Serialized as four bytes by long2byte and read back by byte2long.
	 */
	public int getTripPreset() {
		return tripPreset;
	}

	public void setTripPreset(int tripPreset) {
		this.tripPreset = tripPreset;
	}

	public int getMainEis() {
		return mainEis;
	}

	public void setMainEis(int mainEis) {
		this.mainEis = mainEis;
	}

	public int getTripEis() {
		return tripEis;
	}

	public void setTripEis(int tripEis) {
		this.tripEis = tripEis;
	}

	public int getMainValueEis() {
		return mainValueEis;
	}

	public void setMainValueEis(int mainValueEis) {
		this.mainValueEis = mainValueEis;
	}

	public int getTripValueEis() {
		return tripValueEis;
	}

	public void setTripValueEis(int tripValueEis) {
		this.tripValueEis = tripValueEis;
	}

	public int getMainInterval() {
		return mainInterval;
	}

	public void setMainInterval(int mainInterval) {
		this.mainInterval = mainInterval;
	}

	public int getTripInterval() {
		return tripInterval;
	}

	public void setTripInterval(int tripInterval) {
		this.tripInterval = tripInterval;
	}

	/**
	 * The factor and offset pairs are stored as four-byte floats and travel with their EIS type
	 * fields.
	 */
	public float getMainValueFactor() {
		return mainValueFactor;
	}

	public void setMainValueFactor(float mainValueFactor) {
		this.mainValueFactor = mainValueFactor;
	}

	public float getMainValueOffset() {
		return mainValueOffset;
	}

	public void setMainValueOffset(float mainValueOffset) {
		this.mainValueOffset = mainValueOffset;
	}

	public float getTripValueFactor() {
		return tripValueFactor;
	}

	public void setTripValueFactor(float tripValueFactor) {
		this.tripValueFactor = tripValueFactor;
	}

	public float getTripValueOffset() {
		return tripValueOffset;
	}

	public void setTripValueOffset(float tripValueOffset) {
		this.tripValueOffset = tripValueOffset;
	}

	public int getWatchdogInterval() {
		return watchdogInterval;
	}

	public void setWatchdogInterval(int watchdogInterval) {
		this.watchdogInterval = watchdogInterval;
	}

	/**
	 * Getters return the held objects themselves, and setters replace what getJobData will emit at
	 * that position.
	 */
	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjReqCnt() {
		return objReqCnt;
	}

	public void setObjReqCnt(EIBAddressObject2 objReqCnt) {
		this.objReqCnt = objReqCnt;
	}

	public EIBAddressObject2 getObjMainCnt() {
		return objMainCnt;
	}

	public void setObjMainCnt(EIBAddressObject2 objMainCnt) {
		this.objMainCnt = objMainCnt;
	}

	public EIBAddressObject2 getObjTripCnt() {
		return objTripCnt;
	}

	public void setObjTripCnt(EIBAddressObject2 objTripCnt) {
		this.objTripCnt = objTripCnt;
	}

	public EIBAddressObject2 getObjMainValue() {
		return objMainValue;
	}

	public void setObjMainValue(EIBAddressObject2 objMainValue) {
		this.objMainValue = objMainValue;
	}

	public EIBAddressObject2 getObjTripValue() {
		return objTripValue;
	}

	public void setObjTripValue(EIBAddressObject2 objTripValue) {
		this.objTripValue = objTripValue;
	}

	public EIBAddressObject2 getObjMainOvfl() {
		return objMainOvfl;
	}

	public void setObjMainOvfl(EIBAddressObject2 objMainOvfl) {
		this.objMainOvfl = objMainOvfl;
	}

	public EIBAddressObject2 getObjTripOvfl() {
		return objTripOvfl;
	}

	public void setObjTripOvfl(EIBAddressObject2 objTripOvfl) {
		this.objTripOvfl = objTripOvfl;
	}

	public EIBAddressObject2 getObjTripDirection() {
		return objTripDirection;
	}

	public void setObjTripDirection(EIBAddressObject2 objTripDirection) {
		this.objTripDirection = objTripDirection;
	}

	public EIBAddressObject2 getObjTripReset() {
		return objTripReset;
	}

	public void setObjTripReset(EIBAddressObject2 objTripReset) {
		this.objTripReset = objTripReset;
	}

	public EIBAddressObject2 getObjTripStop() {
		return objTripStop;
	}

	public void setObjTripStop(EIBAddressObject2 objTripStop) {
		this.objTripStop = objTripStop;
	}

	public EIBAddressObject2 getObjWatchdog() {
		return objWatchdog;
	}

	public void setObjWatchdog(EIBAddressObject2 objWatchdog) {
		this.objWatchdog = objWatchdog;
	}

	public EIBAddressObject2 getObjPulseInput() {
		return objPulseInput;
	}

	public void setObjPulseInput(EIBAddressObject2 objPulseInput) {
		this.objPulseInput = objPulseInput;
	}

	public EIBAddressObject2 getObjMainSet() {
		return objMainSet;
	}

	/**
	 * Replaces the object that getJobData writes at index 13.
	 */
	public void setObjMainSet(EIBAddressObject2 objMainSet) {
		this.objMainSet = objMainSet;
	}
}
