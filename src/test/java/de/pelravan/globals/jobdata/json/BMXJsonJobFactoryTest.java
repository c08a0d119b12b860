/*
 * Turns raw job records into JSON as a client would receive it. The JSON text is sent back through
 * updateJobData, and the resulting records must be byte-identical. The test also checks single
 * JSON fields, the job list format and the values used when fields are null or missing. Records
 * come from the record and param helpers, so each job is named "Job " plus its number of used
 * address objects.
 */
package de.pelravan.globals.jobdata.json;

import static de.pelravan.globals.jobdata.JobModelRoundTripTest.param;
import static de.pelravan.globals.jobdata.JobModelRoundTripTest.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.pelravan.globals.HexUtils;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.scene.BMXScene;
import de.pelravan.globals.jobdata.jobs.weektimer.BMXWeekTimer;
import de.pelravan.globals.jobdata.jobs.yeartimer.BMXYearTimer;
import de.pelravan.globals.knx.datatype.DataType;

import org.junit.Test;

public class BMXJsonJobFactoryTest {

	// Mo 7:30 ein, Sa 22:00 aus
	private static final byte[] WEEKTIMER = record(BMXJobList.LIBID_WEEKTIMER, 2, 0, param(11, 0, 0x0B,
			1, (short) 2, 3, 1, 4, (short) 450, 6, 1, 7, 6, 8, (short) 1320));

	// EIS 1 an, EIS 5 21,5 und EIS 9 ungültig (NaN)
	private static final byte[] SCENE = record(BMXJobList.LIBID_SCENE, 6, 0, param(287, 0, 0x27,
			1, (short) 300, 6, 3, 7, 1, 9, 1, 17, 5, 19, 0x0C, 20, 0x33, 27, 9, 29, 0x7F, 30, 0xC0));

	// 1/2/3 -> 4/5/6 und 2/*/* -> 5/*/*
	private static final byte[] USENDER = record(BMXJobList.LIBID_USENDER, 1, 0, param(154, 0, 0x15,
			18, (short) 1735, 20, (short) 0xFFFF, 22, (short) 0x0A03, 26, (short) 0x2506, 28, 0x18, 29, 0x18,
			30, (short) 0xF800, 32, (short) 0x1000, 34, (short) 0x07FF, 36, (short) 0x2800, 38, 0x1B, 39, 0x1B,
			120, "knx.example", 152, (short) 2));

	/** Wie ein Client den Job zurückschickt: als Text. */
	private static JsonObject toJson(byte[] record) {
		// The JSON is printed and parsed again, so the factory reads plain parsed text instead of
		// the objects it built itself.
		return JsonParser.parseString(BMXJsonJobFactory.toJsonObject(new BMXJobData(record)).toString())
				.getAsJsonObject();
	}

	@Test
	public void jobsThroughJsonAndBack() {
		for (byte[] record : new byte[][] { WEEKTIMER, SCENE, USENDER }) {
			// Each record, passed through JSON and updateJobData onto its own data, must give back
			// the same bytes.
			assertArrayEquals(record, BMXJsonJobFactory.updateJobData(toJson(record), new BMXJobData(record))
					.getDataPackage());
		}
		JsonObject week = toJson(WEEKTIMER);
		assertEquals("{\"day\":6,\"minute\":1320,\"action\":0}",
				week.getAsJsonObject("parameter").getAsJsonArray("events").get(1).toString());
		// The second address object built by record is "1/2/2(3/4/5)": (1 << 11) + (2 << 8) + 2 =
		// 2562 and (3 << 11) + (4 << 8) + 5 = 7173.
		assertEquals("[2562,7173]", week.getAsJsonObject("comobj").get("output").toString());
		// The third output's value is expected as the string "NaN", since JSON has no NaN number.
		assertEquals("\"NaN\"", toJson(SCENE).getAsJsonArray("outputs").get(2).getAsJsonObject().get("value").toString());
		assertEquals("{\"recv\":\"2/*/*\",\"repl\":\"5/*/*\"}",
				toJson(USENDER).getAsJsonObject("parameter").getAsJsonArray("rules").get(1).toString());

		// The WEEKTIMER record has two used address objects, hence "Job 2"; each list entry
		// carries only the lib id parts and the name.
		assertEquals("{\"job_list\":[{\"libID\":{\"main\":3,\"id\":1,\"version\":0},\"name\":\"Job 2\"}]}",
				BMXJsonJobFactory.getJobListAsJsonObject(new BMXBasicJobData[] { new BMXJobData(WEEKTIMER) })
						.toString());
		// getBytes puts the low byte first, so 0x0201 gives 01 02.
		assertEquals("0102", HexUtils.bytesToHex(HexUtils.getBytes(0x0201L, 2)));
	}

	@Test
	public void missingValuesTakeDefaults() {
		JsonObject week = toJson(WEEKTIMER);
		week.add("name", JsonNull.INSTANCE);
		week.getAsJsonObject("parameter").remove("initOnStart");
		week.getAsJsonObject("parameter").add("handleTimeLapse", JsonNull.INSTANCE);
		// With null as the base job, updateJobData builds the record from the JSON alone. A JSON
		// null name becomes "", a removed initOnStart is false, a null handleTimeLapse is false,
		// and initOnModification stays true.
		BMXWeekTimer timer = new BMXWeekTimer(BMXJsonJobFactory.updateJobData(week, null));
		assertEquals("", timer.getName());
		assertFalse(timer.isInitOnStart());
		assertTrue(timer.isInitOnModification());
		assertFalse(timer.isHandleTimeLapse());
		assertEquals(2, timer.getEvents().size());

		// ohne Parameter die Vorgaben; ein Wert JSON null ist 0, ein fehlender Typ EIS 1
		JsonObject sceneJson = toJson(SCENE);
		sceneJson.remove("parameter");
		sceneJson.getAsJsonArray("outputs").get(1).getAsJsonObject().add("value", JsonNull.INSTANCE);
		sceneJson.getAsJsonArray("outputs").get(2).getAsJsonObject().remove("datatype");
		// Without a parameter object, start value, save value and delay are 1 and the scene is not
		// stoppable.
		BMXScene scene = new BMXScene(BMXJsonJobFactory.updateJobData(sceneJson, null));
		assertEquals(1, scene.getStartValue());
		assertEquals(1, scene.getSaveValue());
		assertEquals(1, scene.getDelay());
		assertFalse(scene.isStoppable());
		assertEquals(0.0, scene.getOutputValue(1), 0);
		assertEquals(DataType.getEis1().getBmxIndex(), scene.getOutputDataType(2).getBmxIndex());

		JsonObject year = toJson(record(BMXJobList.LIBID_YEARTIMER, 2, 0, new byte[] { 0x05, 1, 2, 3 }));
		// The param bytes after the first (1, 2, 3) come out as the hex string "010203".
		assertEquals("010203", year.getAsJsonObject("parameter").get("data").getAsString());
		year.getAsJsonObject("parameter").remove("binary");
		year.getAsJsonObject("parameter").remove("data");
		// With binary and data removed, the timer is expected to be binary, to initialise on start
		// and to hold empty data.
		BMXYearTimer yearTimer = new BMXYearTimer(BMXJsonJobFactory.updateJobData(year, null));
		assertTrue(yearTimer.isBinary());
		assertTrue(yearTimer.isInitOnStart());
		assertEquals(0, yearTimer.getData().length);
	}
}
