package de.pelravan.globals.jobdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.jobdata.jobs.astrotimer.BMXAstroTimerModel;
import de.pelravan.globals.jobdata.jobs.cyclicsender.BMXCyclicSenderModel;
import de.pelravan.globals.jobdata.jobs.dalimonitor.BMXDaliMonitor;
import de.pelravan.globals.jobdata.jobs.ekey.BMXEkey;
import de.pelravan.globals.jobdata.jobs.httpreq.BMXHttpReqModel;
import de.pelravan.globals.jobdata.jobs.logic.BMXLogicModel;
import de.pelravan.globals.jobdata.jobs.onewire.BMXOneWire;
import de.pelravan.globals.jobdata.jobs.pulsecounter.BMXPulseCounter;
import de.pelravan.globals.jobdata.jobs.rtr.BMXRTRModel;
import de.pelravan.globals.jobdata.jobs.scene.BMXScene;
import de.pelravan.globals.jobdata.jobs.smsrecv.BMXSmsReceiverModel;
import de.pelravan.globals.jobdata.jobs.smssnd.BMXSmsSenderModel;
import de.pelravan.globals.jobdata.jobs.urecv.BMXURecvModel;
import de.pelravan.globals.jobdata.jobs.urecv.URecvMatchModel;
import de.pelravan.globals.jobdata.jobs.usender.USenderModel;
import de.pelravan.globals.jobdata.jobs.weektimer.BMXWeekTimer;
import de.pelravan.globals.jobdata.jobs.yeartimer.BMXYearTimer;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.nio.charset.Charset;
import java.util.function.Function;

import org.junit.Test;

public class JobModelRoundTripTest {

	/**
	 * Parameter der Länge len; danach Paare aus Offset und Wert (Integer ein Byte, Short zwei,
	 * Float vier, Long acht, String als Text).
	 */
	public static byte[] param(int len, Object... at) {
		// Offsets that are not named stay zero. An Integer keeps only its low byte, so -1 writes
		// 0xFF. A String is written as ISO-8859-1, one byte per char, with no terminator of its
		// own.
		byte[] p = new byte[len];
		for (int i = 0; i < at.length; i += 2) {
			// Arguments alternate offset and value; an odd count fails at at[i + 1].
			int o = (Integer) at[i];
			Object v = at[i + 1];
			byte[] b = v instanceof Short ? ByteConv.short2byte((Short) v)
					: v instanceof Float ? ByteConv.float2byte((Float) v)
					: v instanceof Long ? ByteConv.long2byte64((Long) v)
					: v instanceof String ? ((String) v).getBytes(Charset.forName("ISO-8859-1"))
					: new byte[] { (byte) (int) (Integer) v };
			// A value that runs past len throws here; the array never grows.
			System.arraycopy(b, 0, p, o, b.length);
		}
		return p;
	}

	/**
	 * Ein Job-Record, wie ihn der Server liefert: used belegte Adressobjekte (das zweite mit
	 * zwei Adressen), danach reserved leere.
	 */
	public static byte[] record(LibID id, int used, int reserved, byte[] param) {
		// The name follows used, so used 2 gives "Job 2", which the JSON test expects.
		BMXJobData data = new BMXJobData(id, "Job " + used, false, param);
		for (int i = 0; i < used; i++) {
			// Gives "1/2/1", then "1/2/2(3/4/5)", then "1/2/3" and so on; only the second object
			// carries an extra address.
			data.addEIBAddressObject2(new EIBAddressObject2("1/2/" + (i + 1) + (i == 1 ? "(3/4/5)" : "")));
		}
		for (int i = 0; i < reserved; i++) {
			data.addAddressObjectDummy();
		}
		return data.getDataPackage();
	}

	/**
	 * Reads the record into the model and serializes it again; the bytes must match exactly, and
	 * the model's class name is the failure message.
	 */
	private static void check(byte[] record, Function<BMXJobData, BMXJobModel> model) {
		BMXJobModel job = model.apply(new BMXJobData(record));
		assertArrayEquals(job.getClass().getSimpleName(), record, job.getJobData().getDataPackage());
	}

	/**
	 * The offsets and lengths in each param call follow that model's byte layout. A layout change
	 * needs the numbers here changed in step, or the comparison fails.
	 */
	@Test
	public void recordsReadBackUnchanged() {
		// Logik: XOR, immer senden, Filter "ein"; Freigabe, Ausgang und drei Eingänge
		check(record(BMXJobList.LIBID_LOGIC, 5, 0, new byte[] { 0x52 }), BMXLogicModel::new);

		// Szene: Start/Speichern/stoppbar, 300 s, zwei Ausgänge (EIS 1 an, EIS 5 21,5)
		check(record(BMXJobList.LIBID_SCENE, 5, 0, param(287, 0, 0x27, 1, (short) 300, 6, 2,
				7, 1, 9, 1, 17, 5, 19, 0x0C, 20, 0x33)), BMXScene::new);

		// RTR: Flags, Voreinstellung Auto, Basis 21 °C, Komfort-Versatz, Eingang 1, Stufen, PWM
		check(record(BMXJobList.LIBID_RTR, 18, 6, param(327, 0, (short) 0x21, 2, 1, 3, 4, 4, 21.0f,
				8, 1.5f, 36, 100.0f, 184, 0.5f, 192, (short) 30, 212, 2, 216, 2, 217, 1,
				218, (short) 120, 222, 0.25f, 270, 2, 274, 15, 286, 5)), BMXRTRModel::new);

		// Wochenschaltuhr: zwei Schaltzeiten (Mo 7:30 ein, Sa 22:00 aus)
		check(record(BMXJobList.LIBID_WEEKTIMER, 2, 0, param(11, 0, 0x0B, 1, (short) 2,
				3, 1, 4, (short) 450, 6, 1, 7, 6, 8, (short) 1320)), BMXWeekTimer::new);
		// Year timer with raw parameter bytes; the JSON test shows the bytes after the first one
		// come back as opaque hex data.
		check(record(BMXJobList.LIBID_YEARTIMER, 2, 0, new byte[] { 0x06, 1, 2, 3, 4, 5 }), BMXYearTimer::new);

		// Astro: Ort, Zeitzone, zwei Zeitpunkte, zwei Ausgänge
		check(record(BMXJobList.LIBID_ASTROTIMER, 3, 0, param(454, 0, 1, 1, 52.5f, 5, 13.4f,
				9, "Europe/Berlin", 73, "Sonnenaufgang", 105, 1, 106, 3, 107, (short) -50, 109, 6,
				111, 9, 113, (short) 600, 117, (short) -15, 119, "Sonnenuntergang", 151, 2, 441, 2,
				442, 0, 443, 1, 444, -1, 445, -1, 446, -1, 447, -1, 448, 1, 449, 1, 450, 0, 451, -1,
				452, -1, 453, -1)), BMXAstroTimerModel::new);

		// SMS senden: Telefon 1, Wert 1 EIS 5 mit Faktor, Wert 2 EIS 1 mit Texten, Text, Zähler
		check(record(BMXJobList.LIBID_SMS_SENDER, 16, 4, param(2040, 0, 1, 1, 3, 2, (short) 4, 4,
				(short) 1, 6, "+491701234567", 38, "Hans", 210, 5, 211, 1, 213, 2.5f, 217, -1.0f,
				221, "%.1f", 277, 1, 280, "aus", 312, "an", 746, "Wert: $1", 1770, (short) 1,
				1772, (short) 3, 1778, 2, 1780, (short) 10)), BMXSmsSenderModel::new);

		// SMS empfangen: aktives Telefon 1, Muster 1
		check(record(BMXJobList.LIBID_SMS_RECEIVER, 25, 4, param(5074, 0, 1, 2, (short) 4, 6,
				"+491701234567", 418, 5, 419, 1, 435, 1, 437, "licht an")), BMXSmsReceiverModel::new);

		// Universal-Empfänger (PCRE): drei Treffer, EIS 5, EIS 8 und EIS 12
		check(record(BMXJobList.LIBID_URECV, 17, 0, param(981, 0, 1, 1, 4, 2, (short) 1742,
				4, "temp=(\\d+)", 804, 0x801, 812, 3, 813, 0x05, 814, 2, 819, 42,
				823, 0x08, 829, 1.5f, 833, 0x0C, 834, 1)), BMXURecvModel::new);

		// Universal-Sender: eine Regel 1/2/3 -> 4/5/6, Host, Port und System
		check(record(BMXJobList.LIBID_USENDER, 1, 0, param(154, 0, 0x15, 18, (short) 1735,
				20, (short) 0xFFFF, 22, (short) 0x0A03, 26, (short) 0x2506, 28, 0x18, 29, 0x18,
				120, "knx.example", 152, (short) 2)), USenderModel::new);

		// HTTP-Anfrage: URL-Teile, POST, Wert 1 EIS 5, PCRE-Muster, ein Ausgang EIS 1, ein Ziel
		check(record(BMXJobList.LIBID_HTTPREQ, 18, 0, param(7560, 0, (short) 5, 2, (short) 30,
				4, (short) 100, 6, "https", 22, "example.org/api", 2070, "user", 3350, "evbeLor",
				3478, 1, 3543, "X-Test: 1", 3799, 5, 3802, 1.0f, 3806, 0.0f, 3810, "%.2f",
				4469, 5, 4471, (short) 1, 4473, "value=(\\d+)", 4985, 0x801, 4993, (short) 3,
				4995, 4, 4996, 1, 4997, "%d", 5495, 1, 5496, 1, 5497, 2, 5498, "/set?v=$1")),
				BMXHttpReqModel::new);

		// 1-Wire: zwei Geräte (Anwesenheit, Temperatur)
		check(record(BMXJobList.LIBID_ONEWIRE, 17, 12, param(523, 1, 1, 2, 2, 3, 1, 4, 1, 5, 1,
				6, 1, 8, 1, 9, 1, 10, (short) 3, 11, 0x1234567890L, 52, 0, 53, 2, 55, 4, 59, 0x28,
				62, 0x0A0B0C0D0EL)), BMXOneWire::new);

		// Impulszähler: S0-2, Vorteiler, Startwert, Intervalle, Faktor 0,001
		check(record(BMXJobList.LIBID_PULSE_COUNTER, 14, 8, param(165, 0, 1, 1, 1, 2, 5,
				3, (short) 2, 5, (short) 10, 7, 1000, 11, 6, 12, 6, 13, 9, 14, 9, 15, (short) 60,
				17, (short) 300, 19, 0.001f, 23, 0.5f, 27, 1.0f, 35, (short) 900)), BMXPulseCounter::new);

		// DALI-Monitor: Abfrage alle 5 s, zwei Bezeichnungen, Ausgänge 1-16 und 61-64 vorhanden
		check(record(BMXJobList.LIBID_DALI_MONITOR, 9, 4, param(3214, 0, 1, 1, 1, 2, (short) 5,
				4, 1, 5, 1, 6, "Flur", 54, "K\u00c3\u00bcche" /* UTF-8 */, 3206, 0xFF, 3207, 0xFF, 3213, 0x0F)),
				BMXDaliMonitor::new);

		// eKey: Leser, Eintrag 1 mit einer Kombination und Beschreibung, kein Treffer
		check(record(BMXJobList.LIBID_EKEY, 18, 12, param(810, 0, 1, 1, 1, 2, (short) 51000,
				4, (short) 77, 8, 1, 9, 1, 10, 1, 12, (short) 3, 14, (short) 2, 66, 1, 67, 1,
				68, "Haustuer", 680, 1, 682, 1)), BMXEkey::new);

		// Zyklisch senden: langsamer Start, Intervall 60 s (10..600), Wert
		check(record(BMXJobList.LIBID_CYCLIC_SENDER, 4, 0, param(42, 0, 1, 1, 0x11, 2, 5, 3, 6,
				4, (short) 60, 6, (short) 10, 8, (short) 600, 10, 0x0C, 11, 0x33)),
				BMXCyclicSenderModel::new);
	}

	@Test
	public void newModelsAndMatchFlags() {
		// Only checks that toString on a freshly built model does not throw.
		new BMXEkey().toString();
		BMXRTRModel rtr = new BMXRTRModel();
		// A new RTR model starts with PWM inversion off for both heating and cooling.
		assertFalse(rtr.getHeatingPwmInvert(1) || rtr.getCoolingPwmInvert(0));

		// Treffer EIS 1, Wert 1, Modus 1: Flags und Bytewert kommen aus dem Record zurück
		BMXURecvModel recv = new BMXURecvModel();
		recv.setName("Empfang");
		recv.getMatches()[0].setFlags((byte) 1, (byte) 1, (byte) 1);
		recv.getMatches()[0].setByteValue((byte) 42);
		// Serializing and reading back makes the flags and byte value come from the record bytes,
		// not from the same object.
		URecvMatchModel back = new BMXURecvModel(new BMXJobData(recv.getJobData().getDataPackage())).getMatches()[0];
		assertEquals(1, back.getMatchMode());
		assertEquals(42, back.getByteValue());

		// A four-character string is padded to the full fixed length of 16 bytes.
		assertEquals(16, ByteConv.string2byteFixedLen("temp", 16, false).length);
	}
}
