/*
 * Converts the year timer job between its parameter bytes and a model of one flag byte plus the
 * switching data. The switching data is kept as opaque bytes and written back as read.
 * setBMXJobData splits off byte 0, copies the rest and takes the two address objects, and
 * getJobData joins them in the same order.
 */
package de.pelravan.globals.jobdata.jobs.yeartimer;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;

/**
 * Job-Modell der Jahresschaltuhr.
 * <p>
 * Parameter:
 * <ul>
 * <li>Byte 0: Flags, 0x01 beim Start initialisieren, 0x02 binär schalten, 0x04 Überschreiben
 * verhindern, 0x08 Zeitsprünge nachholen</li>
 * <li>ab Byte 1 bis zum Ende: die Schaltdaten, unverändert</li>
 * </ul>
 * Adressobjekte: 0 Freigabe, 1 Ausgang.
 */
public class BMXYearTimer extends BMXJobModel {

	private static final int FLAG_INIT_ON_START = 0x01;
	private static final int FLAG_BINARY = 0x02;
	private static final int FLAG_PREVENT_OVERRIDE = 0x04;
	private static final int FLAG_HANDLE_TIME_LAPSE = 0x08;

	private int flags;
	private byte[] data = new byte[0];

	private EIBAddressObject2 objEnable;
	private EIBAddressObject2 objOutput;

	/**
	 * Konstruktor.
	 */
	public BMXYearTimer(BMXJobData job) {
		this();
		setBMXJobData(job);
	}

	public BMXYearTimer() {
		super();
	}

	@Override
	public void setBMXJobData(BMXJobData job) {
		super.setBMXJobData(job);

		byte[] param = job.getParam();
		// param needs at least one byte; e.g. 9 bytes give the flags and 8 data bytes, and 1 byte
		// gives empty data.
		flags = param[0] & 0xff;
		data = new byte[param.length - 1];
		System.arraycopy(param, 1, data, 0, data.length);

		objEnable = job.getEIBAddressObject2(0);
		objOutput = job.getEIBAddressObject2(1);
	}

	@Override
	public BMXJobData getJobData() {
		byte[] param = new byte[1 + data.length];
		// The cast keeps only the low 8 bits of flags, which hold every bit the setters change.
		param[0] = (byte) flags;
		System.arraycopy(data, 0, param, 1, data.length);
		BMXJobData job = getJobData(BMXJobList.LIBID_YEARTIMER, param);

		// Enable before output, matching the indices read in setBMXJobData.
		job.addEIBAddressObject2(objEnable);
		job.addEIBAddressObject2(objOutput);

		return job;
	}

	/**
	 * Sets or clears one bit, e.g. flags 0x03 with FLAG_BINARY cleared becomes 0x01.
	 */
	private void setFlag(int flag, boolean active) {
		if (active)
			flags |= flag;
		else
			flags &= ~flag;
	}

	public boolean isInitOnStart() {
		return (flags & FLAG_INIT_ON_START) != 0;
	}

	public void setInitOnStart(boolean initOnStart) {
		setFlag(FLAG_INIT_ON_START, initOnStart);
	}

	public boolean isBinary() {
		return (flags & FLAG_BINARY) != 0;
	}

	public void setBinary(boolean binary) {
		setFlag(FLAG_BINARY, binary);
	}

	public boolean isPreventOverride() {
		return (flags & FLAG_PREVENT_OVERRIDE) != 0;
	}

	public void setPreventOverride(boolean preventOverride) {
		setFlag(FLAG_PREVENT_OVERRIDE, preventOverride);
	}

	public boolean isHandleTimeLapse() {
		return (flags & FLAG_HANDLE_TIME_LAPSE) != 0;
	}

	public void setHandleTimeLapse(boolean handleTimeLapse) {
		setFlag(FLAG_HANDLE_TIME_LAPSE, handleTimeLapse);
	}

	/**
	 * Liefert die Schaltdaten.
	 */
	public byte[] getData() {
		// Returns the array itself, not a copy; byte changes made in it go into the next
		// getJobData.
		return data;
	}

	public void setData(byte[] data) {
		// Stored as given; it must not be null, because getJobData reads its length.
		this.data = data;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjOutput() {
		return objOutput;
	}

	public void setObjOutput(EIBAddressObject2 objOutput) {
		this.objOutput = objOutput;
	}
}
