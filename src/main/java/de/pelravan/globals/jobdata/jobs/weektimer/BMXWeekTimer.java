/*
 * Converts the week timer job between its packed parameter bytes and an editable model of flags,
 * switching events and two address objects. setBMXJobData reads the flags, the event count and the
 * four-byte events in that order and takes address objects 0 and 1. getJobData writes the same
 * fields back in the same order, so a job that is read and written unchanged keeps its layout. All
 * flag accessors share the one flags field through setFlag.
 */
package de.pelravan.globals.jobdata.jobs.weektimer;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Job-Modell der Wochenschaltuhr.
 * <p>
 * Parameter (little endian):
 * <ul>
 * <li>Byte 0: Flags, 0x01 beim Start initialisieren, 0x02 bei Änderung initialisieren,
 * 0x04 Überschreiben verhindern, 0x08 Zeitsprünge nachholen</li>
 * <li>Byte 1-2: Anzahl der Schaltzeitpunkte</li>
 * <li>je Schaltzeitpunkt 4 Byte: Tag (1), Minute des Tages (2), Aktion (1)</li>
 * </ul>
 * Adressobjekte: 0 Freigabe, 1 Ausgang.
 */
public class BMXWeekTimer extends BMXJobModel {

	/**
	 * Bit masks into flags; each accessor pair tests or changes only its own bit.
	 */
	private static final int FLAG_INIT_ON_START = 0x01;
	private static final int FLAG_INIT_ON_MODIFICATION = 0x02;
	private static final int FLAG_PREVENT_OVERRIDE = 0x04;
	private static final int FLAG_HANDLE_TIME_LAPSE = 0x08;

	private int flags;
	private ArrayList<WeekTimerEvent> events = new ArrayList<WeekTimerEvent>();

	private EIBAddressObject2 objEnable;
	private EIBAddressObject2 objOutput;

	/**
	 * Konstruktor.
	 */
	public BMXWeekTimer(BMXJobData job) {
		this();
		setBMXJobData(job);
	}

	public BMXWeekTimer() {
		super();
	}

	@Override
	public void setBMXJobData(BMXJobData job) {
		super.setBMXJobData(job);

		byte[] param = job.getParam();
		int pos = 0;
		flags = param[pos++] & 0xff;
		// param must hold 3 + 4 * count bytes, e.g. 11 for two events; a shorter array makes the
		// reads run past its end.
		int count = ByteConv.byte2short(param, pos); pos += 2;
		// Cleared so that a repeated call replaces the events instead of appending to them.
		events.clear();
		for (int i = 0; i < count; i++) {
			int day = param[pos++] & 0xff;
			int minute = ByteConv.byte2short(param, pos); pos += 2;
			int action = param[pos++] & 0xff;
			events.add(new WeekTimerEvent(day, minute, action));
		}

		objEnable = job.getEIBAddressObject2(0);
		objOutput = job.getEIBAddressObject2(1);
	}

	@Override
	public BMXJobData getJobData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// write(int) keeps only the low byte, as do the day and action writes below; the count
			// and the minute go through short2byte.
			baos.write(flags);
			baos.write(ByteConv.short2byte(events.size()));
			for (WeekTimerEvent event : events) {
				baos.write(event.getDay());
				baos.write(ByteConv.short2byte(event.getMinute()));
				baos.write(event.getAction());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		BMXJobData job = getJobData(BMXJobList.LIBID_WEEKTIMER, baos.toByteArray());

		// Enable before output, matching indices 0 and 1 read back in setBMXJobData.
		job.addEIBAddressObject2(objEnable);
		job.addEIBAddressObject2(objOutput);

		return job;
	}

	/**
	 * Sets or clears one bit and leaves the others, e.g. flags 0x05 with flag 0x04 cleared becomes
	 * 0x01.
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

	public boolean isInitOnModification() {
		return (flags & FLAG_INIT_ON_MODIFICATION) != 0;
	}

	public void setInitOnModification(boolean initOnModification) {
		setFlag(FLAG_INIT_ON_MODIFICATION, initOnModification);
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
	 * Liefert die Schaltzeitpunkte.
	 */
	public ArrayList<WeekTimerEvent> getEvents() {
		// Returns the live list, so changes made through it go into the next getJobData.
		return events;
	}

	/**
	 * Fügt einen Schaltzeitpunkt hinzu.
	 */
	public void addEvent(WeekTimerEvent event) {
		events.add(event);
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
