package de.pelravan.globals.jobdata.jobs.astrotimer;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Job-Modell der Astro-Schaltuhr.
 * <p>
 * Parameter (little endian):
 * <ul>
 * <li>Byte 0: Flags, 0x01 einfache Konfiguration</li>
 * <li>Breite und Länge (je float, 4 Byte)</li>
 * <li>Zeitzone (64 Byte Text, wie im Astro-Paket des BMX)</li>
 * <li>8 Zeitpunkte zu je 46 Byte: Beschreibung (32 Byte Text), Quelle (1), Flags (1: 0x01
 * früheste Zeit aktiv, 0x02 späteste Zeit aktiv), Sonnenhöhe (2, mit Vorzeichen), früheste
 * Stunde und Minute (je 1), späteste Stunde und Minute (je 1), Zufallsversatz (4), fester
 * Versatz (2, mit Vorzeichen)</li>
 * <li>Anzahl der Ausgänge (1), dann je Ausgang 6 Byte: Index des Zeitpunkts für Werktage,
 * Samstag, Sonntag, Sondertag 1 bis 3 (mit Vorzeichen, -1 für keinen)</li>
 * </ul>
 * Adressobjekte: 0 Freigabe, danach je Ausgang eines.
 */
public class BMXAstroTimerModel extends BMXJobModel {

	private static final int POINTS_IN_TIME = 8;
	private static final int TIMEZONE_LEN = 64;

	private static final int FLAG_SIMPLE = 0x01;

	private int flags;
	private float latitude;
	private float longitude;
	private String timezone;
	private PointInTime[] pointInTime = new PointInTime[POINTS_IN_TIME];
	private ArrayList<OutputPointInTime> outputs = new ArrayList<OutputPointInTime>();

	private EIBAddressObject2 objEnable;
	private ArrayList<EIBAddressObject2> objOutputs = new ArrayList<EIBAddressObject2>();

	/**
	 * Konstruktor.
	 */
	public BMXAstroTimerModel(BMXJobData job) {
		for (int i = 0; i < POINTS_IN_TIME; i++) {
			pointInTime[i] = new PointInTime();
		}
		setBMXJobData(job);
	}

	@Override
	public void setBMXJobData(BMXJobData job) {
		super.setBMXJobData(job);

		byte[] param = job.getParam();
		int pos = 0;
		flags = param[pos++] & 0xff;
		latitude = ByteConv.byte2float(param, pos); pos += 4;
		longitude = ByteConv.byte2float(param, pos); pos += 4;
		timezone = ByteConv.byte2string(param, pos, TIMEZONE_LEN);
		pos += TIMEZONE_LEN;
		for (int i = 0; i < POINTS_IN_TIME; i++) {
			pos += pointInTime[i].setBMXJobData(param, pos);
		}
		int count = param[pos++] & 0xff;
		outputs.clear();
		objOutputs.clear();
		for (int i = 0; i < count; i++) {
			OutputPointInTime output = new OutputPointInTime();
			pos += output.setBMXJobData(param, pos);
			outputs.add(output);
			objOutputs.add(job.getEIBAddressObject2(1 + i));
		}

		objEnable = job.getEIBAddressObject2(0);
	}

	@Override
	public BMXJobData getJobData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(flags);
			baos.write(ByteConv.float2byte(latitude));
			baos.write(ByteConv.float2byte(longitude));
			baos.write(ByteConv.string2byteFixedLen(timezone, TIMEZONE_LEN));
			for (int i = 0; i < POINTS_IN_TIME; i++) {
				pointInTime[i].getJobData(baos);
			}
			baos.write(outputs.size());
			for (OutputPointInTime output : outputs) {
				output.getJobData(baos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		BMXJobData job = getJobData(BMXJobList.LIBID_ASTROTIMER, baos.toByteArray());

		job.addEIBAddressObject2(objEnable);
		for (EIBAddressObject2 obj : objOutputs) {
			job.addEIBAddressObject2(obj);
		}

		return job;
	}

	public boolean getConfigurationSimple() {
		return (flags & FLAG_SIMPLE) != 0;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public String getTimezone() {
		return timezone;
	}

	/**
	 * Liefert die 8 Zeitpunkte, auf die die Ausgänge verweisen.
	 */
	public PointInTime[] getPointInTime() {
		return pointInTime;
	}

	public int getOutputCount() {
		return outputs.size();
	}

	public OutputPointInTime getOutput(int index) {
		return outputs.get(index);
	}
}
