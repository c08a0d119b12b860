package de.pelravan.globals.jobdata.jobs.astrotimer;

import java.io.ByteArrayOutputStream;

/**
 * Ein Ausgang der Astro-Schaltuhr: für Werktage, Samstag, Sonntag und drei Sondertage je der
 * Index des Zeitpunkts (siehe {@link BMXAstroTimerModel#getPointInTime()}), -1 für keinen.
 */
public class OutputPointInTime {

	private int pit_weekdays;
	private int pit_saturday;
	private int pit_sunday;
	private int pit_extra1;
	private int pit_extra2;
	private int pit_extra3;

	/**
	 * Liest die 6 Indizes (je ein Byte mit Vorzeichen) ab offset und liefert die Anzahl der
	 * gelesenen Bytes.
	 */
	public int setBMXJobData(byte[] param, int offset) {
		int pos = offset;
		pit_weekdays = param[pos++];
		pit_saturday = param[pos++];
		pit_sunday = param[pos++];
		pit_extra1 = param[pos++];
		pit_extra2 = param[pos++];
		pit_extra3 = param[pos++];
		return pos - offset;
	}

	/**
	 * Schreibt die Indizes in den Strom.
	 */
	public void getJobData(ByteArrayOutputStream baos) {
		baos.write(pit_weekdays);
		baos.write(pit_saturday);
		baos.write(pit_sunday);
		baos.write(pit_extra1);
		baos.write(pit_extra2);
		baos.write(pit_extra3);
	}

	public int getPit_weekdays() {
		return pit_weekdays;
	}

	public int getPit_saturday() {
		return pit_saturday;
	}

	public int getPit_sunday() {
		return pit_sunday;
	}

	public int getPit_extra1() {
		return pit_extra1;
	}

	public int getPit_extra2() {
		return pit_extra2;
	}

	public int getPit_extra3() {
		return pit_extra3;
	}
}
