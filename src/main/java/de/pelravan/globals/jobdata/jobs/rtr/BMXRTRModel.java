/*
 * Holds the settings of a room temperature controller job and converts them to and from the
 * parameter bytes and address-object list of a BMXJobData. setBMXJobData walks the byte array with
 * a running offset. It fills the top-level fields itself, lets the inner setpoint and input
 * classes read their own blocks, and then takes the address objects by position. getJobData writes
 * the same fields in the same order and appends the address objects in the same sequence. Only
 * that shared order ties a byte or an object to a field, so a change on one side must be mirrored
 * on the other.
 */
package de.pelravan.globals.jobdata.jobs.rtr;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The field initializers and the no-argument constructor set defaults, and these last only until
 * setBMXJobData overwrites them from a job.
 */
public class BMXRTRModel extends BMXJobModel {
	public static final int JOBS_RTR_CURRENT_VERSION = 1;
	/**
	 * Sizes in bytes of the zero-filled gaps after each setpoint block, after each input block and
	 * at the end of the job parameters. Changing the first two shifts every later read offset, and
	 * all three change the length of the written buffer.
	 */
	public static final int JOBS_RTR_VERSION1_SETP_RESERVED = 12;
	public static final int JOBS_RTR_VERSION1_INTEMP_RESERVED = 4;
	public static final int JOBS_RTR_VERSION1_JOB_RESERVED  = 40;
	/**
	 * Count of placeholder address objects that getJobData appends after the 18 real ones.
	 */
	public static final int JOBS_RTR_VERSION1_EOS_RESERVED  = 6;

	/**
	 * Bit masks within the 16-bit flags word.
	 */
	public static final int JOBS_RTR_FLAGS_DUMP = 0x0001;
	public static final int JOBS_RTR_FLAGS_SIMULATE_PT1 = 0x0002;
	public static final int JOBS_RTR_FLAGS_SQUEEZE_TIME  = 0x0004;
	public static final int JOBS_RTR_FLAGS_SUMMER_COMPENSATION  = 0x0008;
	public static final int JOBS_RTR_FLAGS_WINTER_COMPENSATION  = 0x0010;
	public static final int JOBS_RTR_FLAGS_OVERRIDE_ACTUAL_SETPOINT  = 0x0020;
	/**
	 * All six bits together, 0x003F.
	 */
	public static final int JOBS_RTR_FLAGS_ALL = JOBS_RTR_FLAGS_DUMP | JOBS_RTR_FLAGS_SIMULATE_PT1 | JOBS_RTR_FLAGS_SQUEEZE_TIME | JOBS_RTR_FLAGS_SUMMER_COMPENSATION | JOBS_RTR_FLAGS_WINTER_COMPENSATION | JOBS_RTR_FLAGS_OVERRIDE_ACTUAL_SETPOINT;
	
	/**
	 * Sizes every per-stage array. The EIS, PWM and periodic bytes are read and written by the
	 * explicit indices 0 and 1, and the PWM defaults are two-element literals, so raising this
	 * value means editing those lines as well.
	 */
	public static final int JOBS_RTR_MAX_STAGES = 2;

	/**
	 * Values for presetMode, which is an int in memory but travels as a single byte.
	 */
	public static final byte JOBS_RTR_PRESET_MODE_UNDEF = 0;
	public static final byte JOBS_RTR_PRESET_MODE_HEATING = 1;
	public static final byte JOBS_RTR_PRESET_MODE_COOLING = 2;
	public static final byte JOBS_RTR_PRESET_MODE_MANUAL = 3;
	public static final byte JOBS_RTR_PRESET_MODE_AUTO = 4;
	
	/**
	 * These byte values share the type of fallbackOpMode.
	 */
	public static final byte OP_MODE_NOTHING = 0;
	public static final byte OP_MODE_COMFORT = 1;
	public static final byte OP_MODE_STANDBY = 2;
	public static final byte OP_MODE_NIGHT_SETBACK = 3;
	public static final byte OP_MODE_ANTIFREEZE = 4;
	
	/**
	 * These byte values share the type of fallbackMode.
	 */
	public static final byte MODE_OFF = 0;
	public static final byte MODE_NORMAL = 1;
	public static final byte MODE_COMFORT_EXTENSION = 2;
	
	/**
	 * These int values share the type of the per-stage heatingType and coolingType entries, which
	 * are read as unsigned bytes from 0 to 255.
	 */
	public static final int TYPE_UNDEF = 0;
	public static final int TYPE_TWO_POSITION = 1;
	public static final int TYPE_PI = 2;
	
	/**
	 * Travels as two bytes, with every bit kept on both read and write.
	 */
	private short flags;
	/**
	 * Replaced by the byte read in setBMXJobData and written back unchanged by getJobData. No
	 * setter exists, so a model built without job data writes the current version.
	 */
	private byte version = JOBS_RTR_CURRENT_VERSION;
	private int presetMode;
	private float setpointBaseInitial = 21.0F;

	/**
	 * One block of eight floats followed by 12 reserved bytes, 44 bytes in all. The outer class
	 * keeps four of them, one for heating and one for cooling per stage. The private constructor
	 * means only the outer class creates them.
	 */
	public class SetpointTemp {
		private float offsetComfort;
		private float offsetStandby;
		private float offsetNight;
		private float frostHeat;
		private float tempHysteresis;
		private float adjustmentStep = 0.5F;
		private float piPropRegion;
		private float piResetTime;
		
		private SetpointTemp() {
		}

		/**
		 * Reads the eight floats in field order, 4 bytes each, then skips the reserved gap. It
		 * returns the offset just past the block so the caller can chain the next read, for
		 * example 8 in and 52 out.
		 */
		int setData(byte[] param, int offset) {
			offsetComfort = ByteConv.byte2float(param, offset);
			offset += 4;
			offsetStandby = ByteConv.byte2float(param, offset);
			offset += 4;
			offsetNight = ByteConv.byte2float(param, offset);
			offset += 4;
			frostHeat = ByteConv.byte2float(param, offset);
			offset += 4;
			tempHysteresis = ByteConv.byte2float(param, offset);
			offset += 4;
			adjustmentStep = ByteConv.byte2float(param, offset);
			offset += 4;
			piPropRegion = ByteConv.byte2float(param, offset);
			offset += 4;
			piResetTime = ByteConv.byte2float(param, offset);
			offset += 4;
			// reserved
			offset += JOBS_RTR_VERSION1_SETP_RESERVED;
			return offset;
		}
		
		/**
		 * Writes the floats in the same order that setData reads them. The 12 zero bytes keep the
		 * block at 44 bytes, so the reader's offsets still line up.
		 */
		void getData(OutputStream stream) throws IOException {
			stream.write(ByteConv.float2byte(offsetComfort));
			stream.write(ByteConv.float2byte(offsetStandby));
			stream.write(ByteConv.float2byte(offsetNight));
			stream.write(ByteConv.float2byte(frostHeat));
			stream.write(ByteConv.float2byte(tempHysteresis));
			stream.write(ByteConv.float2byte(adjustmentStep));
			stream.write(ByteConv.float2byte(piPropRegion));
			stream.write(ByteConv.float2byte(piResetTime));
			// reserved
			stream.write(new byte[JOBS_RTR_VERSION1_SETP_RESERVED]);
		}

		public float getOffsetComfort() {
			return offsetComfort;
		}

		public void setOffsetComfort(float offsetComfort) {
			this.offsetComfort = offsetComfort;
		}

		public float getOffsetStandby() {
			return offsetStandby;
		}

		public void setOffsetStandby(float offsetStandby) {
			this.offsetStandby = offsetStandby;
		}

		public float getOffsetNight() {
			return offsetNight;
		}

		public void setOffsetNight(float offsetNight) {
			this.offsetNight = offsetNight;
		}

		public float getFrostHeat() {
			return frostHeat;
		}

		public void setFrostHeat(float frostHeat) {
			this.frostHeat = frostHeat;
		}

		public float getTempHysteresis() {
			return tempHysteresis;
		}

		public void setTempHysteresis(float tempHysteresis) {
			this.tempHysteresis = tempHysteresis;
		}

		public float getAdjustmentStep() {
			return adjustmentStep;
		}

		public void setAdjustmentStep(float adjustmentStep) {
			this.adjustmentStep = adjustmentStep;
		}

		public float getPiPropRegion() {
			return piPropRegion;
		}

		public void setPiPropRegion(float piPropRegion) {
			this.piPropRegion = piPropRegion;
		}

		public float getPiResetTime() {
			return piResetTime;
		}

		public void setPiResetTime(float piResetTime) {
			this.piResetTime = piResetTime;
		}
		
	}

	/**
	 * One block of two floats, a two-byte timeout and 4 reserved bytes, 14 bytes in all. The outer
	 * class keeps two of them.
	 */
	public class InputTemp {
		private float offset;
		private float weight;
		private int timeoutMins;

		private InputTemp() {
		}

		int setData(byte[] param, int offset) {
			// The parameter named offset hides the field here, so the field must be reached
			// through this.
			this.offset = ByteConv.byte2float(param, offset);
			offset += 4;
			weight = ByteConv.byte2float(param, offset);
			offset += 4;
			// Only two bytes are read here, so the value is limited to what ByteConv.byte2short
			// returns.
			timeoutMins = ByteConv.byte2short(param, offset);
			offset += 2;
			// reserved
			offset += JOBS_RTR_VERSION1_INTEMP_RESERVED;
			// Returns the offset just past the block, for example 184 in and 198 out.
			return offset;
		}
		
		void getData(OutputStream stream) throws IOException {
			// No parameter is named offset in this method, so this is the field.
			stream.write(ByteConv.float2byte(offset));
			stream.write(ByteConv.float2byte(weight));
			stream.write(ByteConv.short2byte(timeoutMins));
			// reserved
			stream.write(new byte[JOBS_RTR_VERSION1_INTEMP_RESERVED]);
		}
		
		public float getOffset() {
			return offset;
		}

		public void setOffset(float offset) {
			this.offset = offset;
		}

		public float getWeight() {
			return weight;
		}

		public void setWeight(float weight) {
			this.weight = weight;
		}

		public int getTimeoutMins() {
			return timeoutMins;
		}

		public void setTimeoutMins(int timeoutMins) {
			this.timeoutMins = timeoutMins;
		}

	}

	/**
	 * One entry per stage. Each entry is written as a single byte, so only values from 0 to 255
	 * survive a round trip.
	 */
	private int heatingType[] = new int[JOBS_RTR_MAX_STAGES];
	private int coolingType[] = new int[JOBS_RTR_MAX_STAGES];

	/**
	 * Both default to one stage. They are read back as signed bytes and are not masked.
	 */
	private int heatingStages = 1;
	private int coolingStages = 1;

	/**
	 * Carried as two bytes in the parameters.
	 */
	private int comfortExtensionMins;

	private byte fallbackOpMode;
	private byte fallbackMode;
	private float fallbackHeatingActuatingOff;
	private float fallbackHeatingActuatingError;
	private float fallbackCoolingActuatingOff;
	private float fallbackCoolingActuatingError;

	private float summerCompLowerOutdoorTemp;
	private float summerCompHigherOutdoorTemp;
	private float summerCompLowerOffset;
	private float summerCompHigherOffset;
	private float winterCompLowerOutdoorTemp;
	private float winterCompHigherOutdoorTemp;
	private float winterCompLowerOffset;
	private float winterCompHigherOffset;

	private int[] heatingActuatingEis = new int[JOBS_RTR_MAX_STAGES];
	private int[] coolingActuatingEis = new int[JOBS_RTR_MAX_STAGES];

	/**
	 * Default of 15 for each stage. On write only the low 8 bits are stored, and on read the byte
	 * is taken as unsigned.
	 */
	private int[] heatingPwmInterval = { 15, 15 };
	private int[] coolingPwmInterval = { 15, 15 };
	
	/**
	 * Kept as 0 or 1 so that the int can go straight into the byte stream. The accessors expose it
	 * as a boolean.
	 */
	private int heatingPwmInvert[] = { 0, 0 };
	private int coolingPwmInvert[] = { 0, 0 };
	
	private int[] heatingPeriodicInterval = new int[JOBS_RTR_MAX_STAGES];
	private int[] coolingPeriodicInterval = new int[JOBS_RTR_MAX_STAGES];
	/**
	 * Carried as one unsigned byte.
	 */
	private int setpointPeriodicInterval = 0;

	/**
	 * Filled in the constructor, because setData and getData are called on every element without a
	 * null check.
	 */
	private SetpointTemp heating[] = new SetpointTemp[JOBS_RTR_MAX_STAGES];
	private SetpointTemp cooling[] = new SetpointTemp[JOBS_RTR_MAX_STAGES];

	/**
	 * Each input owns a 14-byte block that is read and written after the four setpoint blocks.
	 */
	private InputTemp input1 = new InputTemp();
	private InputTemp input2 = new InputTemp();

	/**
	 * Each address object is matched to a job object only by its position, 0 to 17, in the order
	 * these fields are read and appended.
	 */
	private EIBAddressObject2 objEnable;
	private EIBAddressObject2 objTempSetpoint;
	private EIBAddressObject2 objTempSetpointBase;
	private EIBAddressObject2 objTempSetpointAdjustment;

	private EIBAddressObject2 objTempCurrent1;
	private EIBAddressObject2 objTempCurrent2;

	private EIBAddressObject2[] objHeatingActuating = new EIBAddressObject2[JOBS_RTR_MAX_STAGES];
	private EIBAddressObject2[] objCoolingActuating = new EIBAddressObject2[JOBS_RTR_MAX_STAGES];

	private EIBAddressObject2 objWindow;
	private EIBAddressObject2 objOpMode;
	private EIBAddressObject2 objComfortExtension;
	private EIBAddressObject2 objMode;
	private EIBAddressObject2 objStatusEis14;

	private EIBAddressObject2 objOutdoorTemp;
	private EIBAddressObject2 objSummerCompActive;
	private EIBAddressObject2 objWinterCompActive;
	
	/**
	 * Only the length of this array is used, to decide how many placeholder objects getJobData
	 * appends.
	 */
	private EIBAddressObject2[] objRESERVED = new EIBAddressObject2[JOBS_RTR_VERSION1_EOS_RESERVED];

	/**
	 * this() must run first so the setpoint blocks exist before setBMXJobData calls setData on
	 * them. Without it the first heating block would throw a NullPointerException.
	 */
	public BMXRTRModel(BMXJobData job) {
		this();
		setBMXJobData(job);
	}

	/**
	 * Heating stages get PI defaults of 1.5 and 100, and cooling stages get 5.0 and 240. Data
	 * loaded later from a job replaces them.
	 */
	public BMXRTRModel() {
		for (int i = 0; i < JOBS_RTR_MAX_STAGES; i++) {
			heating[i] = new SetpointTemp();
			heating[i].piPropRegion = 1.5F;
			heating[i].piResetTime = 100F;
			
			cooling[i] = new SetpointTemp();
			cooling[i].piPropRegion = 5.0F;
			cooling[i].piResetTime = 240F;
		}
	}

	public short getFlags() {
		return flags;
	}

	public void setFlags(short flags) {
		this.flags = flags;
	}

	public void setSummerCompensationActive(boolean enable) {
		// The bit is cleared and then set only if enable is true, so repeated calls do not change
		// the result. For example, 0x0009 with false gives 0x0001, and with true it gives 0x0009.
		flags &= ~JOBS_RTR_FLAGS_SUMMER_COMPENSATION;
		if (enable) {
			flags |= JOBS_RTR_FLAGS_SUMMER_COMPENSATION;
		}
	}

	public boolean getSummerCompenstationActive() {
		// True when bit 0x0008 is set, whatever the other bits hold.
		return (flags & JOBS_RTR_FLAGS_SUMMER_COMPENSATION) != 0;
	}

	public void setWinterCompensationActive(boolean enable) {
		// The same clear-then-set pattern, here for bit 0x0010.
		flags &= ~JOBS_RTR_FLAGS_WINTER_COMPENSATION;
		if (enable) {
			flags |= JOBS_RTR_FLAGS_WINTER_COMPENSATION;
		}
	}

	public boolean getWinterCompenstationActive() {
		return (flags & JOBS_RTR_FLAGS_WINTER_COMPENSATION) != 0;
	}

	public void setOverrideActualSetpoint(boolean enable) {
		// The same clear-then-set pattern, here for bit 0x0020.
		flags &= ~JOBS_RTR_FLAGS_OVERRIDE_ACTUAL_SETPOINT;
		if (enable) {
			flags |= JOBS_RTR_FLAGS_OVERRIDE_ACTUAL_SETPOINT;
		}
	}

	public boolean getOverrideActualSetpoint() {
		return (flags & JOBS_RTR_FLAGS_OVERRIDE_ACTUAL_SETPOINT) != 0;
	}

	public int getPresetMode() {
		return presetMode;
	}

	public void setPresetMode(int presetMode) {
		this.presetMode = presetMode;
	}

	public float getSetpointBaseInitial() {
		return setpointBaseInitial;
	}

	public void setSetpointBaseInitial(float setpointBaseInitial) {
		this.setpointBaseInitial = setpointBaseInitial;
	}

	/**
	 * Stage must be 0 or 1. Any other index throws ArrayIndexOutOfBoundsException, and the same
	 * holds for every stage-indexed accessor below.
	 */
	public int getHeatingType(int stage) {
		return heatingType[stage];
	}

	public void setHeatingType(int stage, int heatingType) {
		this.heatingType[stage] = heatingType;
	}

	public int getCoolingType(int stage) {
		return coolingType[stage];
	}

	public void setCoolingType(int stage, int coolingType) {
		this.coolingType[stage] = coolingType;
	}

	public int getHeatingStages() {
		return heatingStages;
	}

	public void setHeatingStages(int heatingStages) {
		this.heatingStages = heatingStages;
	}

	public int getCoolingStages() {
		return coolingStages;
	}

	public void setCoolingStages(int coolingStages) {
		this.coolingStages = coolingStages;
	}

	public int getComfortExtensionMins() {
		return comfortExtensionMins;
	}

	public void setComfortExtensionMins(int comfortExtensionMins) {
		this.comfortExtensionMins = comfortExtensionMins;
	}

	public byte getFallbackOpMode() {
		return fallbackOpMode;
	}

	public void setFallbackOpMode(byte fallbackOpMode) {
		this.fallbackOpMode = fallbackOpMode;
	}

	public byte getFallbackMode() {
		return fallbackMode;
	}

	public void setFallbackMode(byte fallbackMode) {
		this.fallbackMode = fallbackMode;
	}

	public float getFallbackHeatingActuatingOff() {
		return fallbackHeatingActuatingOff;
	}

	public void setFallbackHeatingActuatingOff(float fallbackHeatingActuatingOff) {
		this.fallbackHeatingActuatingOff = fallbackHeatingActuatingOff;
	}

	public float getFallbackHeatingActuatingError() {
		return fallbackHeatingActuatingError;
	}

	public void setFallbackHeatingActuatingError(float fallbackHeatingActuatingError) {
		this.fallbackHeatingActuatingError = fallbackHeatingActuatingError;
	}

	public float getFallbackCoolingActuatingOff() {
		return fallbackCoolingActuatingOff;
	}

	public void setFallbackCoolingActuatingOff(float fallbackCoolingActuatingOff) {
		this.fallbackCoolingActuatingOff = fallbackCoolingActuatingOff;
	}

	public float getFallbackCoolingActuatingError() {
		return fallbackCoolingActuatingError;
	}

	public void setFallbackCoolingActuatingError(float fallbackCoolingActuatingError) {
		this.fallbackCoolingActuatingError = fallbackCoolingActuatingError;
	}

	public float getSummerCompLowerOutdoorTemp() {
		return summerCompLowerOutdoorTemp;
	}

	public void setSummerCompLowerOutdoorTemp(float summerCompLowerOutdoorTemp) {
		this.summerCompLowerOutdoorTemp = summerCompLowerOutdoorTemp;
	}

	public float getSummerCompHigherOutdoorTemp() {
		return summerCompHigherOutdoorTemp;
	}

	public void setSummerCompHigherOutdoorTemp(float summerCompHigherOutdoorTemp) {
		this.summerCompHigherOutdoorTemp = summerCompHigherOutdoorTemp;
	}

	public float getSummerCompLowerOffset() {
		return summerCompLowerOffset;
	}

	public void setSummerCompLowerOffset(float summerCompLowerOffset) {
		this.summerCompLowerOffset = summerCompLowerOffset;
	}

	public float getSummerCompHigherOffset() {
		return summerCompHigherOffset;
	}

	public void setSummerCompHigherOffset(float summerCompHigherOffset) {
		this.summerCompHigherOffset = summerCompHigherOffset;
	}

	public float getWinterCompLowerOutdoorTemp() {
		return winterCompLowerOutdoorTemp;
	}

	public void setWinterCompLowerOutdoorTemp(float winterCompLowerOutdoorTemp) {
		this.winterCompLowerOutdoorTemp = winterCompLowerOutdoorTemp;
	}

	public float getWinterCompHigherOutdoorTemp() {
		return winterCompHigherOutdoorTemp;
	}

	public void setWinterCompHigherOutdoorTemp(float winterCompHigherOutdoorTemp) {
		this.winterCompHigherOutdoorTemp = winterCompHigherOutdoorTemp;
	}

	public float getWinterCompLowerOffset() {
		return winterCompLowerOffset;
	}

	public void setWinterCompLowerOffset(float winterCompLowerOffset) {
		this.winterCompLowerOffset = winterCompLowerOffset;
	}

	public float getWinterCompHigherOffset() {
		return winterCompHigherOffset;
	}

	public void setWinterCompHigherOffset(float winterCompHigherOffset) {
		this.winterCompHigherOffset = winterCompHigherOffset;
	}

	public int getHeatingActuatingEis(int stage) {
		return heatingActuatingEis[stage];
	}

	public void setHeatingActuatingEis(int stage, int eis) {
		this.heatingActuatingEis[stage] = eis;
	}

	public int getCoolingActuatingEis(int stage) {
		return coolingActuatingEis[stage];
	}

	public void setCoolingActuatingEis(int stage, int eis) {
		this.coolingActuatingEis[stage] = eis;
	}

	public int getHeatingPwmInterval(int stage) {
		return heatingPwmInterval[stage];
	}

	public void setHeatingPwmInterval(int stage, int heatingPwmInterval) {
		this.heatingPwmInterval[stage] = heatingPwmInterval;
	}

	/**
	 * Any nonzero stored value reads as true. A byte loaded from job data can therefore hold
	 * values other than 1.
	 */
	public boolean getHeatingPwmInvert(int stage) {
		return heatingPwmInvert[stage] != 0;
	}

	public void setHeatingPwmInvert(int stage, boolean heatingPwmInvert) {
		// Stores 1 or 0, which is also the byte written by getJobData.
		this.heatingPwmInvert[stage] = heatingPwmInvert ? 1 : 0;
	}

	public int getCoolingPwmInterval(int stage) {
		return coolingPwmInterval[stage];
	}

	public void setCoolingPwmInterval(int stage, int coolingPwmInterval) {
		this.coolingPwmInterval[stage] = coolingPwmInterval;
	}
	public boolean getCoolingPwmInvert(int stage) {
		return coolingPwmInvert[stage] != 0;
	}
	public void setCoolingPwmInvert(int stage, boolean coolingPwmInvert) {
		this.coolingPwmInvert[stage] = coolingPwmInvert ? 1 : 0;
	}

	/**
	 * Index is a stage number, 0 or 1.
	 */
	public int getHeatingPeriodicInterval(int index) {
		return heatingPeriodicInterval[index];
	}

	public void setHeatingPeriodicInterval(int index, int heatingPeriodicInterval) {
		this.heatingPeriodicInterval[index] = heatingPeriodicInterval;
	}

	public int getCoolingPeriodicInterval(int index) {
		return coolingPeriodicInterval[index];
	}

	public void setCoolingPeriodicInterval(int index, int coolingPeriodicInterval) {
		this.coolingPeriodicInterval[index] = coolingPeriodicInterval;
	}

	public int getSetpointPeriodicInterval() {
		return setpointPeriodicInterval;
	}

	public void setSetpointPeriodicInterval(int setpointPeriodicInterval) {
		this.setpointPeriodicInterval = setpointPeriodicInterval;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjTempSetpoint() {
		return objTempSetpoint;
	}

	public void setObjTempSetpoint(EIBAddressObject2 objTempSetpoint) {
		this.objTempSetpoint = objTempSetpoint;
	}

	public EIBAddressObject2 getObjTempSetpointBase() {
		return objTempSetpointBase;
	}

	public void setObjTempSetpointBase(EIBAddressObject2 objTempSetpointBase) {
		this.objTempSetpointBase = objTempSetpointBase;
	}

	public EIBAddressObject2 getObjTempSetpointAdjustment() {
		return objTempSetpointAdjustment;
	}

	public void setObjTempSetpointAdjustment(EIBAddressObject2 objTempSetpointAdjustment) {
		this.objTempSetpointAdjustment = objTempSetpointAdjustment;
	}

	public EIBAddressObject2 getObjTempCurrent1() {
		return objTempCurrent1;
	}

	public void setObjTempCurrent1(EIBAddressObject2 objTempCurrent1) {
		this.objTempCurrent1 = objTempCurrent1;
	}

	public EIBAddressObject2 getObjTempCurrent2() {
		return objTempCurrent2;
	}

	public void setObjTempCurrent2(EIBAddressObject2 objTempCurrent2) {
		this.objTempCurrent2 = objTempCurrent2;
	}

	public EIBAddressObject2 getObjHeatingActuating(int stage) {
		return objHeatingActuating[stage];
	}

	public void setObjHeatingActuating(int stage, EIBAddressObject2 objHeatingActuating) {
		this.objHeatingActuating[stage] = objHeatingActuating;
	}

	public EIBAddressObject2 getObjCoolingActuating(int stage) {
		return objCoolingActuating[stage];
	}

	public void setObjCoolingActuating(int stage, EIBAddressObject2 objCoolingActuating) {
		this.objCoolingActuating[stage] = objCoolingActuating;
	}

	public EIBAddressObject2 getObjWindow() {
		return objWindow;
	}

	public void setObjWindow(EIBAddressObject2 objWindow) {
		this.objWindow = objWindow;
	}

	public EIBAddressObject2 getObjOpMode() {
		return objOpMode;
	}

	public void setObjOpMode(EIBAddressObject2 objOpMode) {
		this.objOpMode = objOpMode;
	}

	public EIBAddressObject2 getObjComfortExtension() {
		return objComfortExtension;
	}

	public void setObjComfortExtension(EIBAddressObject2 objComfortExtension) {
		this.objComfortExtension = objComfortExtension;
	}

	public EIBAddressObject2 getObjMode() {
		return objMode;
	}

	public void setObjMode(EIBAddressObject2 objMode) {
		this.objMode = objMode;
	}

	public EIBAddressObject2 getObjOutdoorTemp() {
		return objOutdoorTemp;
	}

	public void setObjOutdoorTemp(EIBAddressObject2 objOutdoorTemp) {
		this.objOutdoorTemp = objOutdoorTemp;
	}

	public EIBAddressObject2 getObjSummerCompActive() {
		return objSummerCompActive;
	}

	public void setObjSummerCompActive(EIBAddressObject2 objSummerCompActive) {
		this.objSummerCompActive = objSummerCompActive;
	}

	public EIBAddressObject2 getObjWinterCompActive() {
		return objWinterCompActive;
	}

	public void setObjWinterCompActive(EIBAddressObject2 objWinterCompActive) {
		this.objWinterCompActive = objWinterCompActive;
	}

	public EIBAddressObject2 getObjStatusEis14() {
		return objStatusEis14;
	}

	public void setObjStatusEis14(EIBAddressObject2 objStatusEis14) {
		this.objStatusEis14 = objStatusEis14;
	}

	public byte getVersion() {
		return version;
	}

	/**
	 * Returns the block held in the array, so edits through it change this model directly.
	 */
	public SetpointTemp getHeating(int stage) {
		return heating[stage];
	}

	public SetpointTemp getCooling(int stage) {
		return cooling[stage];
	}

	/**
	 * Returns the live block, so setters called on it change what getJobData writes.
	 */
	public InputTemp getInput1() {
		return input1;
	}

	public InputTemp getInput2() {
		return input2;
	}

	@Override
	public void setBMXJobData(BMXJobData object) {
		// The base class gets the job first, and then the fields are decoded from its parameter
		// bytes.
		super.setBMXJobData(object);
		byte[] param = object.getParam();
		// Running read position. Each step below advances it by exactly the width it consumed, so
		// the order of the steps is the file format.
		int offset = 0;
		
		// Bytes 0 and 1. The mask and the cast keep all 16 bits of the stored value.
		flags = (short) (ByteConv.byte2short(param, offset) & 0x0FFFF);
		offset += 2;
		
		// Bytes 2 and 3. Each is a signed Java byte, so a stored presetMode above 127 arrives
		// negative, for example 0xFF becomes -1.
		version = param[offset++];
		presetMode = param[offset++];
		
		// Bytes 4 to 7, which leaves the offset at 8.
		setpointBaseInitial = ByteConv.byte2float(param, offset);
		offset += 4;
		
		// Two heating blocks of 44 bytes each move the offset from 8 to 96.
		for (int stage = 0; stage < JOBS_RTR_MAX_STAGES; stage++)
			offset = heating[stage].setData(param, offset);
		
		// Two cooling blocks move the offset from 96 to 184.
		for (int stage = 0; stage < JOBS_RTR_MAX_STAGES; stage++)
			offset = cooling[stage].setData(param, offset);
		
		// Two 14-byte input blocks move the offset from 184 to 212.
		offset = input1.setData(param, offset);
		offset = input2.setData(param, offset);
		
		// Bytes 212 to 215 hold the heating and then the cooling types, masked to unsigned.
		for (int stage = 0; stage < JOBS_RTR_MAX_STAGES; stage++)
			heatingType[stage] = param[offset++] & 0x0FF;

		for (int stage = 0; stage < JOBS_RTR_MAX_STAGES; stage++)
			coolingType[stage] = param[offset++] & 0x0FF;
		
		// Bytes 216 and 217, kept signed.
		heatingStages = param[offset++];
		coolingStages = param[offset++];
		
		// Bytes 218 and 219.
		comfortExtensionMins = ByteConv.byte2short(param, offset);
		offset += 2;
		
		// Bytes 220 and 221. The four fallback floats then take bytes 222 to 237.
		fallbackOpMode = param[offset++];
		fallbackMode = param[offset++];
		fallbackHeatingActuatingOff = ByteConv.byte2float(param, offset);
		offset += 4;
		fallbackHeatingActuatingError = ByteConv.byte2float(param, offset);
		offset += 4;
		fallbackCoolingActuatingOff = ByteConv.byte2float(param, offset);
		offset += 4;
		fallbackCoolingActuatingError = ByteConv.byte2float(param, offset);
		offset += 4;
		
		// Summer compensation takes bytes 238 to 253, and winter compensation takes bytes 254 to
		// 269.
		summerCompLowerOutdoorTemp = ByteConv.byte2float(param, offset);
		offset += 4;
		summerCompHigherOutdoorTemp = ByteConv.byte2float(param, offset);
		offset += 4;
		summerCompLowerOffset = ByteConv.byte2float(param, offset);
		offset += 4;
		summerCompHigherOffset = ByteConv.byte2float(param, offset);
		offset += 4;
		
		winterCompLowerOutdoorTemp = ByteConv.byte2float(param, offset);
		offset += 4;
		winterCompHigherOutdoorTemp = ByteConv.byte2float(param, offset);
		offset += 4;
		winterCompLowerOffset = ByteConv.byte2float(param, offset);
		offset += 4;
		winterCompHigherOffset = ByteConv.byte2float(param, offset);
		offset += 4;
		
		// Bytes 270 to 273, heating stages first. These and the following groups are masked to
		// unsigned values from 0 to 255.
		heatingActuatingEis[0] = param[offset++] & 0x0FF;
		heatingActuatingEis[1] = param[offset++] & 0x0FF;
		coolingActuatingEis[0] = param[offset++] & 0x0FF;
		coolingActuatingEis[1] = param[offset++] & 0x0FF;

		// Bytes 274 to 277.
		heatingPwmInterval[0] = param[offset++] & 0x0FF;
		heatingPwmInterval[1] = param[offset++] & 0x0FF;
		coolingPwmInterval[0] = param[offset++] & 0x0FF;
		coolingPwmInterval[1] = param[offset++] & 0x0FF;
		
		// Bytes 278 to 281.
		heatingPwmInvert[0] = param[offset++] & 0x0FF;
		heatingPwmInvert[1] = param[offset++] & 0x0FF;
		coolingPwmInvert[0] = param[offset++] & 0x0FF;
		coolingPwmInvert[1] = param[offset++] & 0x0FF;
		
		// Bytes 282 to 285.
		heatingPeriodicInterval[0] = param[offset++] & 0x0FF;
		heatingPeriodicInterval[1] = param[offset++] & 0x0FF;
		coolingPeriodicInterval[0] = param[offset++] & 0x0FF;
		coolingPeriodicInterval[1] = param[offset++] & 0x0FF;
		
		// Byte 286 is the last one read. The 40 reserved bytes that getJobData writes after it are
		// not read.
		setpointPeriodicInterval = param[offset++] & 0x0FF;

		// Index into the job's address objects. It must advance in exactly the order getJobData
		// appends them.
		int objNr  = 0;

		// Positions 0 to 3, then the two current-temperature objects at 4 and 5.
		objEnable = object.getEIBAddressObject2(objNr++);
		objTempSetpoint = object.getEIBAddressObject2(objNr++);
		objTempSetpointBase = object.getEIBAddressObject2(objNr++);
		objTempSetpointAdjustment = object.getEIBAddressObject2(objNr++);
		
		objTempCurrent1 = object.getEIBAddressObject2(objNr++);
		objTempCurrent2 = object.getEIBAddressObject2(objNr++);
		
		// Heating stages take positions 6 and 7, and cooling stages take 8 and 9.
		for (int stage = 0; stage < JOBS_RTR_MAX_STAGES; stage++)
			objHeatingActuating[stage] = object.getEIBAddressObject2(objNr++);
		
		for (int stage = 0; stage < JOBS_RTR_MAX_STAGES; stage++)
			objCoolingActuating[stage] = object.getEIBAddressObject2(objNr++);
		
		// Positions 10 to 14.
		objWindow = object.getEIBAddressObject2(objNr++);
		objOpMode = object.getEIBAddressObject2(objNr++);
		objComfortExtension = object.getEIBAddressObject2(objNr++);
		objMode = object.getEIBAddressObject2(objNr++);
		objStatusEis14 = object.getEIBAddressObject2(objNr++);
		
		// Positions 15 to 17. The six placeholders that follow are not read back.
		objOutdoorTemp = object.getEIBAddressObject2(objNr++);
		objSummerCompActive = object.getEIBAddressObject2(objNr++);
		objWinterCompActive = object.getEIBAddressObject2(objNr++);
	}
	
	@Override
	public BMXJobData getJobData() {
		// Collects the parameters in the same order that setBMXJobData reads them.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			// Two-byte scratch array that short2byte fills with the flags.
			byte[] buf = new byte[2];
			// The mask drops the sign extension from the short, so every one of the 16 bits is
			// written.
			buffer.write(ByteConv.short2byte(buf, 0, flags & 0x0FFFF));
			
			// write(int) stores only the low 8 bits, so a presetMode of 260 would be written as 4.
			buffer.write(version);
			
			buffer.write(presetMode);
			
			buffer.write(ByteConv.float2byte(setpointBaseInitial));
			
			// The four setpoint blocks and then the two input blocks, each padded to its fixed
			// size by its own getData.
			for (int stage = 0; stage < JOBS_RTR_MAX_STAGES; stage++)
				heating[stage].getData(buffer);

			for (int stage = 0; stage < JOBS_RTR_MAX_STAGES; stage++)
				cooling[stage].getData(buffer);

			input1.getData(buffer);
			input2.getData(buffer);
			
			// Single bytes follow from here. The type, stage, EIS, PWM and periodic values are
			// each cut to their low 8 bits.
			for (int stage = 0; stage < JOBS_RTR_MAX_STAGES; stage++)
				buffer.write(heatingType[stage]);
			
			for (int stage = 0; stage < JOBS_RTR_MAX_STAGES; stage++)
				buffer.write(coolingType[stage]);

			buffer.write(heatingStages);
			buffer.write(coolingStages);

			// Two bytes, matching the byte2short read.
			buffer.write(ByteConv.short2byte(comfortExtensionMins));
			
			buffer.write(fallbackOpMode);
			buffer.write(fallbackMode);
			
			buffer.write(ByteConv.float2byte(fallbackHeatingActuatingOff));
			buffer.write(ByteConv.float2byte(fallbackHeatingActuatingError));
			buffer.write(ByteConv.float2byte(fallbackCoolingActuatingOff));
			buffer.write(ByteConv.float2byte(fallbackCoolingActuatingError));
			
			buffer.write(ByteConv.float2byte(summerCompLowerOutdoorTemp));
			buffer.write(ByteConv.float2byte(summerCompHigherOutdoorTemp));
			buffer.write(ByteConv.float2byte(summerCompLowerOffset));
			buffer.write(ByteConv.float2byte(summerCompHigherOffset));
			
			buffer.write(ByteConv.float2byte(winterCompLowerOutdoorTemp));
			buffer.write(ByteConv.float2byte(winterCompHigherOutdoorTemp));
			buffer.write(ByteConv.float2byte(winterCompLowerOffset));
			buffer.write(ByteConv.float2byte(winterCompHigherOffset));
			
			buffer.write(heatingActuatingEis[0]);
			buffer.write(heatingActuatingEis[1]);
			buffer.write(coolingActuatingEis[0]);
			buffer.write(coolingActuatingEis[1]);

			buffer.write(heatingPwmInterval[0]);
			buffer.write(heatingPwmInterval[1]);
			buffer.write(coolingPwmInterval[0]);
			buffer.write(coolingPwmInterval[1]);
			
			buffer.write(heatingPwmInvert[0]);
			buffer.write(heatingPwmInvert[1]);
			buffer.write(coolingPwmInvert[0]);
			buffer.write(coolingPwmInvert[1]);
			
			buffer.write(heatingPeriodicInterval[0]);
			buffer.write(heatingPeriodicInterval[1]);
			buffer.write(coolingPeriodicInterval[0]);
			buffer.write(coolingPeriodicInterval[1]);

			buffer.write(setpointPeriodicInterval);
			
			// reserved
			buffer.write(new byte[JOBS_RTR_VERSION1_JOB_RESERVED]);

		} catch (IOException e) {
			// On failure the stack trace is printed and null is returned, so callers must check
			// for null.
			e.printStackTrace();
			return null;
		}
		
		// With the 4-byte floats and 2-byte shorts that the reader assumes, the total is 327
		// bytes: 287 bytes of fields plus 40 reserved.
		System.out.println("parameter size: " + buffer.size());
		
		// The bytes and the RTR library id go to the inherited two-argument getJobData. The
		// address objects are then added to the job it returns.
		BMXJobData job = getJobData(BMXJobList.LIBID_RTR, buffer.toByteArray());
		
		// Appended in the same order as the objNr indices in setBMXJobData, so the positions stay
		// 0 to 17.
		job.addEIBAddressObject2(objEnable);
		job.addEIBAddressObject2(objTempSetpoint);
		job.addEIBAddressObject2(objTempSetpointBase);
		job.addEIBAddressObject2(objTempSetpointAdjustment);
		
		job.addEIBAddressObject2(objTempCurrent1);
		job.addEIBAddressObject2(objTempCurrent2);
		
		for (int stage = 0; stage < JOBS_RTR_MAX_STAGES; stage++)
			job.addEIBAddressObject2(objHeatingActuating[stage]);
		
		for (int stage = 0; stage < JOBS_RTR_MAX_STAGES; stage++)
			job.addEIBAddressObject2(objCoolingActuating[stage]);
		
		job.addEIBAddressObject2(objWindow);
		job.addEIBAddressObject2(objOpMode);
		job.addEIBAddressObject2(objComfortExtension);
		job.addEIBAddressObject2(objMode);
		job.addEIBAddressObject2(objStatusEis14);

		job.addEIBAddressObject2(objOutdoorTemp);
		job.addEIBAddressObject2(objSummerCompActive);
		job.addEIBAddressObject2(objWinterCompActive);
		
		// reserved
		for (int i = 0; i < objRESERVED.length; i++)
			job.addEIBAddressObject2(new EIBAddressObject2(""));
		
		// The job carries 24 address objects: 18 real ones and 6 placeholders.
		return job;
	}

}
