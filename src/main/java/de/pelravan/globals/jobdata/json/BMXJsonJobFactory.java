/*
 * Converts job records between their stored form (BMXJobData) and Gson JsonObjects, one job kind
 * at a time. A static list of JsonWrapper instances holds the per-kind conversion, and each is
 * bound to one LibID. Its getJsonObject builds JSON from a job, and its getJobData builds a job
 * back from JSON. toJsonObject and updateJobData pick the first wrapper whose LibID matches;
 * toJsonObject takes the LibID from the job, and updateJobData takes it from the JSON's libID
 * member. Shared helpers convert LibIDs and group-address objects to JSON and back, and some kinds
 * can only be exported because their getJobData logs and returns null.
 */
package de.pelravan.globals.jobdata.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.pelravan.globals.HexUtils;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.LibID;
import de.pelravan.globals.jobdata.jobs.astrotimer.BMXAstroTimerModel;
import de.pelravan.globals.jobdata.jobs.astrotimer.OutputPointInTime;
import de.pelravan.globals.jobdata.jobs.astrotimer.PointInTime;
import de.pelravan.globals.jobdata.jobs.dalimonitor.BMXDaliMonitor;
import de.pelravan.globals.jobdata.jobs.logic.BMXLogicModel;
import de.pelravan.globals.jobdata.jobs.scene.BMXScene;
import de.pelravan.globals.jobdata.jobs.usender.Bfrule;
import de.pelravan.globals.jobdata.jobs.usender.USenderModel;
import de.pelravan.globals.jobdata.jobs.weektimer.BMXWeekTimer;
import de.pelravan.globals.jobdata.jobs.weektimer.WeekTimerEvent;
import de.pelravan.globals.jobdata.jobs.yeartimer.BMXYearTimer;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.json.JsonUtils;

import java.util.ArrayList;

public class BMXJsonJobFactory {

	/**
	 * Registry filled once by the static block below. Lookups scan it in insertion order and stop
	 * at the first LibID match, so a second entry for the same LibID could never be reached.
	 */
	private static ArrayList<JsonWrapper> jsonWrappers = new ArrayList<JsonWrapper>();

	/**
	 * Shared by addObj, getObj and the logic inputs to turn int arrays into JSON trees and back.
	 */
	private static Gson gson = new Gson();

	// -> Add new jsons to jsonWrappers
	static {
		// Week timer entry: exports flags and the event list. On import it builds a fresh
		// BMXWeekTimer, and the template is not used.
		jsonWrappers.add(new JsonWrapper(BMXJobList.LIBID_WEEKTIMER) {

			// Wraps the raw data in a BMXWeekTimer model, then writes libID, name, a parameter
			// object and the comobj addresses. The libID carries a type string that jsonToLibId
			// never reads back.
			@Override
			public JsonObject getJsonObject(BMXJobData data) {

				BMXWeekTimer job = new BMXWeekTimer(data);

				// Create Json Obj
				JsonObject json = new JsonObject();

				// LibID
				JsonObject jsonLibID = libIdToJson(BMXJobList.LIBID_WEEKTIMER);
				jsonLibID.addProperty("type", "WEEKTIMER");
				json.add("libID", jsonLibID);

				// Name
				json.addProperty("name", job.getName());

				// Parameter
				JsonObject jsonParam = new JsonObject();
				jsonParam.addProperty("initOnStart", job.isInitOnStart());
				jsonParam.addProperty("initOnMod", job.isInitOnModification());
				jsonParam.addProperty("preventOverride", job.isPreventOverride());
				jsonParam.addProperty("handleTimeLapse", job.isHandleTimeLapse());
				JsonArray jsonEvents = new JsonArray();
				// Each event becomes {"day", "minute", "action"} as plain ints, in the order
				// getEvents returns them. Import re-adds them in array order.
				for (WeekTimerEvent event : job.getEvents()) {
					JsonObject jsonEvent = new JsonObject();
					jsonEvent.addProperty("day", event.getDay());
					jsonEvent.addProperty("minute", event.getMinute());
					jsonEvent.addProperty("action", event.getAction());
					jsonEvents.add(jsonEvent);
				}
				jsonParam.add("events", jsonEvents);
				json.add("parameter", jsonParam);

				// Communication Objects
				JsonObject jsonComObj = new JsonObject();
				addObj(jsonComObj, "enable", job.getObjEnable());
				addObj(jsonComObj, "output", job.getObjOutput());
				json.add("comobj", jsonComObj);

				return json;
			}

			// Missing scalar members fall back to the values passed to JsonUtils: an empty name,
			// false flags and 0 for event fields. The parameter, events and comobj containers are
			// fetched with getAsJsonObject or getAsJsonArray and used without a fallback.
			@Override
			public BMXJobData getJobData(JsonObject jsonJob, BMXJobData template) {

				BMXWeekTimer job = new BMXWeekTimer();

				// Name
				job.setName(JsonUtils.getString(jsonJob, "name", ""));

				// Parameter
				JsonObject jsonParam = jsonJob.getAsJsonObject("parameter");
				job.setInitOnStart(JsonUtils.getBool(jsonParam, "initOnStart", false));
				job.setInitOnModification(JsonUtils.getBool(jsonParam, "initOnMod", false));
				job.setPreventOverride(JsonUtils.getBool(jsonParam, "preventOverride", false));
				job.setHandleTimeLapse(JsonUtils.getBool(jsonParam, "handleTimeLapse", false));

				JsonArray jsonEvents = jsonParam.getAsJsonArray("events");
				for (int i = 0; i < jsonEvents.size(); i++) {
					JsonObject jsonEvent = jsonEvents.get(i).getAsJsonObject();
					job.addEvent(new WeekTimerEvent(JsonUtils.getInt(jsonEvent, "day", 0), JsonUtils.getInt(jsonEvent,
							"minute", 0), JsonUtils.getInt(jsonEvent, "action", 0)));
				}

				// Communication Objects
				JsonObject jsonComObj = jsonJob.getAsJsonObject("comobj");
				// getObj yields null when the member is present but is not a JSON array.
				job.setObjEnable(getObj(jsonComObj, "enable"));
				job.setObjOutput(getObj(jsonComObj, "output"));

				// The model serialises itself back into a BMXJobData, and the template argument
				// plays no part in it.
				return job.getJobData();
			}
		});

		// Year timer entry: same shape as the week timer, except the schedule travels as one hex
		// string of the model's data bytes instead of an event list.
		jsonWrappers.add(new JsonWrapper(BMXJobList.LIBID_YEARTIMER) {

			@Override
			public JsonObject getJsonObject(BMXJobData data) {

				BMXYearTimer job = new BMXYearTimer(data);

				// Create Json Obj
				JsonObject json = new JsonObject();

				// LibID
				JsonObject jsonLibID = libIdToJson(BMXJobList.LIBID_YEARTIMER);
				jsonLibID.addProperty("type", "YEARTIMER");
				json.add("libID", jsonLibID);

				// Name
				json.addProperty("name", job.getName());

				// Parameter
				JsonObject jsonParam = new JsonObject();
				jsonParam.addProperty("initOnStart", job.isInitOnStart());
				jsonParam.addProperty("binary", job.isBinary());
				jsonParam.addProperty("preventOverride", job.isPreventOverride());
				jsonParam.addProperty("handleTimeLapse", job.isHandleTimeLapse());

				// bytesToHex here and hexToBytes on import form the round trip for this byte
				// block.
				jsonParam.addProperty("data", HexUtils.bytesToHex(job.getData()));

				json.add("parameter", jsonParam);

				// Communication Objects
				JsonObject jsonComObj = new JsonObject();
				addObj(jsonComObj, "enable", job.getObjEnable());
				addObj(jsonComObj, "output", job.getObjOutput());
				json.add("comobj", jsonComObj);

				return json;
			}

			@Override
			public BMXJobData getJobData(JsonObject jsonJob, BMXJobData template) {

				BMXYearTimer job = new BMXYearTimer();

				// Name
				job.setName(JsonUtils.getString(jsonJob, "name", ""));

				// Parameter
				JsonObject jsonParam = jsonJob.getAsJsonObject("parameter");
				job.setInitOnStart(JsonUtils.getBool(jsonParam, "initOnStart", false));
				// Unlike the other flags, binary falls back to true when it is absent.
				job.setBinary(JsonUtils.getBool(jsonParam, "binary", true));
				job.setPreventOverride(JsonUtils.getBool(jsonParam, "preventOverride", false));
				job.setHandleTimeLapse(JsonUtils.getBool(jsonParam, "handleTimeLapse", false));

				// An absent data member falls back to the empty string before hex decoding.
				job.setData(HexUtils.hexToBytes(JsonUtils.getString(jsonParam, "data", "")));

				// Communication Objects
				JsonObject jsonComObj = jsonJob.getAsJsonObject("comobj");
				job.setObjEnable(getObj(jsonComObj, "enable"));
				job.setObjOutput(getObj(jsonComObj, "output"));

				return job.getJobData();
			}
		});

		// Scene entry: exports the start, save, stoppable and delay parameters, a per-output
		// array, and the enable, start and save addresses.
		jsonWrappers.add(new JsonWrapper(BMXJobList.LIBID_SCENE) {

			@Override
			public JsonObject getJsonObject(BMXJobData data) {

				BMXScene job = new BMXScene(data);

				// Create Json Obj
				JsonObject json = new JsonObject();

				// LibID
				JsonObject jsonLibID = libIdToJson(BMXJobList.LIBID_SCENE);
				jsonLibID.addProperty("type", "SCENE");
				json.add("libID", jsonLibID);

				// Name
				json.addProperty("name", job.getName());

				// Parameter
				JsonObject jsonParam = new JsonObject();
				jsonParam.addProperty("startValue", job.getStartValue());
				jsonParam.addProperty("saveValue", job.getSaveValue());
				jsonParam.addProperty("stoppable", job.isStoppable());
				jsonParam.addProperty("delay", job.getDelay());
				json.add("parameter", jsonParam);

				// Output
				JsonArray jsonOutputs = new JsonArray();
				// Each output entry holds its address under "comobj", the DataType type index and
				// the value. Outputs are indexed from 0 to getOutputCount()-1.
				for (int i = 0; i < job.getOutputCount(); i++) {

					JsonObject jsonOut = new JsonObject();
					addObj(jsonOut, "comobj", job.getOutputGA(i));
					jsonOut.addProperty("datatype", job.getOutputDataType(i).getTypeIndex());

					double outputValue = job.getOutputValue(i);
					// JSON numbers cannot represent NaN, so a NaN output value is written as the
					// string "NaN" instead.
					if (Double.isNaN(outputValue)) {
						jsonOut.addProperty("value", "NaN");
					} else {
						jsonOut.addProperty("value", outputValue);
					}

					jsonOutputs.add(jsonOut);
				}
				json.add("outputs", jsonOutputs);

				// Communication Objects
				JsonObject jsonComObj = new JsonObject();
				addObj(jsonComObj, "enable", job.getObjEnable());
				addObj(jsonComObj, "start", job.getObjStart());
				addObj(jsonComObj, "save", job.getObjSave());
				json.add("comobj", jsonComObj);

				return json;
			}

			@Override
			public BMXJobData getJobData(JsonObject jsonJob, BMXJobData template) {

				BMXScene job = new BMXScene();

				// Name
				job.setName(JsonUtils.getString(jsonJob, "name", ""));

				// Parameter
				JsonObject jsonParam = jsonJob.getAsJsonObject("parameter");
				// Absent start, save and delay values fall back to 1, and an absent stoppable
				// falls back to false.
				job.setStartValue(JsonUtils.getInt(jsonParam, "startValue", 1));
				job.setSaveValue(JsonUtils.getInt(jsonParam, "saveValue", 1));
				job.setStoppable(JsonUtils.getBool(jsonParam, "stoppable", false));
				job.setDelay(JsonUtils.getInt(jsonParam, "delay", 1));

				// Communication Objects
				JsonObject jsonComObj = jsonJob.getAsJsonObject("comobj");
				job.setObjEnable(getObj(jsonComObj, "enable"));
				job.setObjStart(getObj(jsonComObj, "start"));
				job.setObjSave(getObj(jsonComObj, "save"));

				// Output
				JsonArray jsonOutputs = jsonJob.getAsJsonArray("outputs");
				// The output count is set before the loop so that indices 0 to size-1 exist when
				// the per-index setters run. An empty outputs array leaves zero outputs.
				job.setOutputCount(jsonOutputs.size());
				for (int i = 0; i < jsonOutputs.size(); i++) {

					JsonObject jsonOut = jsonOutputs.get(i).getAsJsonObject();
					job.setOutputGA(i, getObj(jsonOut, "comobj"));
					// An absent datatype falls back to DATATYPE_EIS1 before the
					// DataType.getDataType lookup, and an absent value falls back to 0.0.
					job.setOutputDataType(i,
							DataType.getDataType(JsonUtils.getInt(jsonOut, "datatype", DataType.DATATYPE_EIS1)));
					job.setOutputValue(i, JsonUtils.getDouble(jsonOut, "value", 0.0));
				}

				return job.getJobData();
			}
		});

		// DALI monitor entry: export only.
		jsonWrappers.add(new JsonWrapper(BMXJobList.LIBID_DALI_MONITOR) {

			@Override
			public JsonObject getJsonObject(BMXJobData data) {

				BMXDaliMonitor job = new BMXDaliMonitor(data);

				// Create Json Obj
				JsonObject json = new JsonObject();

				// LibID
				JsonObject jsonLibID = libIdToJson(BMXJobList.LIBID_DALI_MONITOR);
				jsonLibID.addProperty("type", "DALI_MONITOR");
				json.add("libID", jsonLibID);

				// Name
				json.addProperty("name", job.getName());

				// Parameter
				JsonObject jsonParam = new JsonObject();
				jsonParam.addProperty("delayStatusFeedback", job.getDelayStatusFeedback());
				jsonParam.addProperty("requestInterval", job.getRequestInterval());
				// The outAvailable value passes through HexUtils.getBytes with 8 and then
				// bytesToHex, so it is carried as a hex string.
				jsonParam.addProperty("outAvailable", HexUtils.bytesToHex(HexUtils.getBytes(job.getOutAvailable(), 8)));
				// The output titles become a JSON array of strings.
				jsonParam.add("outTitle", new Gson().toJsonTree(job.getOutTitles(), String[].class));
				json.add("parameter", jsonParam);

				// Communication Objects
				JsonObject jsonComObj = new JsonObject();
				addObj(jsonComObj, "enable", job.getObjEnable());
				addObj(jsonComObj, "checkAll", job.getObjStartCheckAll());
				addObj(jsonComObj, "checkOne", job.getObjStartCheckOne());
				addObj(jsonComObj, "currentCheckIndex", job.getObjCurrentCheckIndex());
				addObj(jsonComObj, "responseBallast", job.getObjResponseBallast());
				addObj(jsonComObj, "responseLamp", job.getObjResponseLamp());
				addObj(jsonComObj, "stateBallast", job.getObjStateBallast());
				addObj(jsonComObj, "stateLamp", job.getObjStateLamp());
				addObj(jsonComObj, "defectOut", job.getObjDefectOut());
				json.add("comobj", jsonComObj);

				return json;
			}

			// Import of this kind logs to standard error and returns null, which updateJobData
			// hands straight to its caller.
			@Override
			public BMXJobData getJobData(JsonObject jsonJob, BMXJobData template) {

				System.err.println("Job DaliMonitor is not supported to be changed via servlet.");
				return null;
			}
		});

		// Logic entry: export only. Besides enable and output, it lists every input address in a
		// JSON array of int arrays.
		jsonWrappers.add(new JsonWrapper(BMXJobList.LIBID_LOGIC) {

			@Override
			public JsonObject getJsonObject(BMXJobData data) {

				BMXLogicModel job = new BMXLogicModel(data);

				// Create Json Obj
				JsonObject json = new JsonObject();

				// LibID
				JsonObject jsonLibID = libIdToJson(BMXJobList.LIBID_LOGIC);
				jsonLibID.addProperty("type", "LOGIC");
				json.add("libID", jsonLibID);

				// Name
				json.addProperty("name", job.getName());

				// Parameter
				JsonObject jsonParam = new JsonObject();
				jsonParam.addProperty("operation", job.getOperation());
				jsonParam.addProperty("send", job.getSend());
				jsonParam.addProperty("filter", job.getFilter());
				json.add("parameter", jsonParam);

				// Communication Objects
				JsonObject jsonComObj = new JsonObject();
				addObj(jsonComObj, "enable", job.getObjectEnable());
				addObj(jsonComObj, "output", job.getObjectOutput());

				JsonArray jsonInputs = new JsonArray();
				for (EIBAddressObject2 input : job.getInputs()) {

					// A null input is written as an empty array, as addObj does for single
					// addresses, so the inputs array keeps one entry per input position.
					int[] arr = new int[0];
					if (input != null) {
						arr = input.getAddressObjectAsInteger();
					}
					jsonInputs.add(gson.toJsonTree(arr));
				}
				jsonComObj.add("inputs", jsonInputs);
				json.add("comobj", jsonComObj);

				return json;
			}

			@Override
			public BMXJobData getJobData(JsonObject jsonJob, BMXJobData template) {

				System.err.println("Job Logic is not supported to be changed via servlet.");
				return null;
			}
		});

		// SBCONTROLLER entry: export only. It reads straight from the raw BMXJobData without a
		// model class.
		jsonWrappers.add(new JsonWrapper(BMXJobList.LIBID_SBCONTROLLER) {

			@Override
			public JsonObject getJsonObject(BMXJobData data) {

				// Create Json Obj
				JsonObject json = new JsonObject();

				// LibID
				JsonObject jsonLibID = libIdToJson(BMXJobList.LIBID_SBCONTROLLER);
				jsonLibID.addProperty("type", "SBCONTROLLER");
				json.add("libID", jsonLibID);

				// Name
				json.addProperty("name", data.getName());

				// Parameter
				JsonObject jsonParam = new JsonObject();
				// The name is the 16 bytes of the parameter block starting at offset 3. They are
				// decoded with the platform default charset, and trim strips leading and trailing
				// characters up to space, including NUL padding.
				jsonParam.addProperty("xpl_name", new String(data.getParam(), 3, 16).trim());
				json.add("parameter", jsonParam);

				// Communication Objects
				JsonObject jsonComObj = new JsonObject();
				// Each JSON member maps to a fixed address-object slot of the raw data. The slots
				// are not in member order, so a new member needs its own slot index from the data
				// layout.
				addObj(jsonComObj, "enable", data.getEIBAddressObject2(0));

				addObj(jsonComObj, "play_pause", data.getEIBAddressObject2(9));
				addObj(jsonComObj, "volume_step", data.getEIBAddressObject2(4));
				addObj(jsonComObj, "volume_dim", data.getEIBAddressObject2(3));
				addObj(jsonComObj, "volume_abs", data.getEIBAddressObject2(12));
				addObj(jsonComObj, "volume_fb", data.getEIBAddressObject2(11));
				addObj(jsonComObj, "mute", data.getEIBAddressObject2(10));

				addObj(jsonComObj, "pl_skip", data.getEIBAddressObject2(1));
				addObj(jsonComObj, "track_skip", data.getEIBAddressObject2(2));

				addObj(jsonComObj, "info_title", data.getEIBAddressObject2(23));
				addObj(jsonComObj, "info_album", data.getEIBAddressObject2(24));
				addObj(jsonComObj, "info_artist", data.getEIBAddressObject2(25));

				addObj(jsonComObj, "info_playlist", data.getEIBAddressObject2(18));
				addObj(jsonComObj, "pl_select_0", data.getEIBAddressObject2(19));
				addObj(jsonComObj, "pl_select_1", data.getEIBAddressObject2(20));
				addObj(jsonComObj, "pl_select_2", data.getEIBAddressObject2(21));
				addObj(jsonComObj, "pl_select_3", data.getEIBAddressObject2(22));

				addObj(jsonComObj, "pl_select_scroll", data.getEIBAddressObject2(5));
				addObj(jsonComObj, "pl_select_index", data.getEIBAddressObject2(6));

				json.add("comobj", jsonComObj);

				return json;
			}

			@Override
			public BMXJobData getJobData(JsonObject jsonJob, BMXJobData template) {

				System.err.println("Job SBController is not supported to be changed via servlet.");
				return null;
			}
		});

		// Astro timer entry: exports location, time zone and point-in-time definitions. On import
		// it edits the template's points in time rather than building a new job.
		jsonWrappers.add(new JsonWrapper(BMXJobList.LIBID_ASTROTIMER) {

			@Override
			public JsonObject getJsonObject(BMXJobData data) {

				BMXAstroTimerModel job = new BMXAstroTimerModel(data);

				// find weekdays and extrafiles in use
				boolean[] extrafiles_used = new boolean[8];
				for (int i = 0; i < job.getOutputCount(); i++) {

					OutputPointInTime output = job.getOutput(i);
					if (output.getPit_weekdays() != -1) {
						extrafiles_used[output.getPit_weekdays()] = true;
					}
					if (output.getPit_saturday() != -1) {
						extrafiles_used[output.getPit_saturday()] = true;
					}
					if (output.getPit_sunday() != -1) {
						extrafiles_used[output.getPit_sunday()] = true;
					}
					if (output.getPit_extra1() != -1) {
						extrafiles_used[output.getPit_extra1()] = true;
					}
					if (output.getPit_extra2() != -1) {
						extrafiles_used[output.getPit_extra2()] = true;
					}
					if (output.getPit_extra3() != -1) {
						extrafiles_used[output.getPit_extra3()] = true;
					}
				}

				// Create Json Obj
				JsonObject json = new JsonObject();

				// LibID
				JsonObject jsonLibID = libIdToJson(BMXJobList.LIBID_ASTROTIMER);
				jsonLibID.addProperty("type", "ASTRO_TIMER");
				json.add("libID", jsonLibID);

				// Name
				json.addProperty("name", data.getName());

				// Parameter
				JsonObject jsonParam = new JsonObject();

				JsonObject jsonParamFlags = new JsonObject();
				jsonParamFlags.addProperty("simple", job.getConfigurationSimple());
				jsonParam.add("flags", jsonParamFlags);
				jsonParam.addProperty("latitude", job.getLatitude());
				jsonParam.addProperty("longitude", job.getLongitude());
				jsonParam.addProperty("timezone", job.getTimezone());

				JsonArray jsonParamPit = new JsonArray();
				// Here i also indexes extrafiles_used, so this loop relies on getPointInTime()
				// having at most eight entries. The "used" member reports whether any output
				// refers to that slot.
				for (int i = 0; i < job.getPointInTime().length; i++) {

					PointInTime pit = job.getPointInTime()[i];
					JsonObject jsonPit = new JsonObject();
					jsonPit.addProperty("index", i);
					jsonPit.addProperty("used", extrafiles_used[i]);
					// Description and source are exported, but import does not read them back.
					jsonPit.addProperty("description", pit.getDescription());
					jsonPit.addProperty("source", pit.getSrc());
					jsonPit.addProperty("height", pit.getHeight());
					jsonPit.addProperty("earliestActive", pit.isEarliestActive());
					jsonPit.addProperty("earliestHour", pit.getEarliest_hour());
					jsonPit.addProperty("earliestMinute", pit.getEarliest_min());
					jsonPit.addProperty("latestActive", pit.isLatestActive());
					jsonPit.addProperty("latestHour", pit.getLatest_hour());
					jsonPit.addProperty("latestMinute", pit.getLatest_min());
					jsonPit.addProperty("offsetRandom", pit.getRandom_offset());
					jsonPit.addProperty("offsetStatic", pit.getStatic_offset());
					jsonParamPit.add(jsonPit);
				}
				jsonParam.add("pointInTime", jsonParamPit);

				json.add("parameter", jsonParam);

				return json;
			}

			// Import starts from the template's model. Name, location, time zone and addresses
			// therefore stay as the template holds them, and only the per-point timing fields from
			// the JSON are applied.
			@Override
			public BMXJobData getJobData(JsonObject jsonJob, BMXJobData template) {

				BMXAstroTimerModel job = new BMXAstroTimerModel(template);

				JsonObject jsonParam = jsonJob.getAsJsonObject("parameter");
				jsonParam.getAsJsonObject("flags");

				JsonArray jsonParamPit = jsonParam.getAsJsonArray("pointInTime");
				for (int i = 0; i < jsonParamPit.size(); i++) {

					JsonObject jsonPit = jsonParamPit.get(i).getAsJsonObject();
					// Entries are matched by their index member, not by array position, and an
					// index outside the template's array is skipped. With eight slots, for
					// example, an index of 8 or -1 is ignored.
					int index = jsonPit.get("index").getAsInt();
					PointInTime[] pointsInTime = job.getPointInTime();
					if (index < 0 || index >= pointsInTime.length) {
						continue;
					}
					PointInTime pit = pointsInTime[index];

					// These reads use direct get calls with no fallback, so a missing member makes
					// the chained getter throw a NullPointerException.
					pit.setHeight(jsonPit.get("height").getAsShort());
					pit.setEarliestActive(jsonPit.get("earliestActive").getAsBoolean());
					pit.setEarliest_hour(jsonPit.get("earliestHour").getAsByte());
					pit.setEarliest_min(jsonPit.get("earliestMinute").getAsByte());
					pit.setLatestActive(jsonPit.get("latestActive").getAsBoolean());
					pit.setLatest_hour(jsonPit.get("latestHour").getAsByte());
					pit.setLatest_min(jsonPit.get("latestMinute").getAsByte());
					pit.setRandom_offset(jsonPit.get("offsetRandom").getAsInt());
					pit.setStatic_offset(jsonPit.get("offsetStatic").getAsShort());
				}

				// Returns the template-based model re-serialised, so any point in time not listed
				// in the JSON keeps its template values.
				return job.getJobData();
			}
		});

		// USENDER entry: exports connection settings, a fixed-length rule list and the enable
		// address.
		jsonWrappers.add(new JsonWrapper(BMXJobList.LIBID_USENDER) {

			@Override
			public JsonObject getJsonObject(BMXJobData data) {

				USenderModel job = new USenderModel(data);

				// Create Json Obj
				JsonObject json = new JsonObject();

				// LibID
				JsonObject jsonLibID = libIdToJson(BMXJobList.LIBID_USENDER);
				jsonLibID.addProperty("type", "USENDER");
				json.add("libID", jsonLibID);

				// Name
				json.addProperty("name", job.getName());

				// Parameter
				JsonObject jsonParam = new JsonObject();
				jsonParam.addProperty("resolveAlways", job.isResolveAlways());
				jsonParam.addProperty("resolveHost", job.isResolveHost());
				jsonParam.addProperty("allowLoopbacks", job.isAllowLoopbacks());
				jsonParam.addProperty("host", job.getHost());
				jsonParam.addProperty("port", job.getPort());
				jsonParam.addProperty("systemId", job.getTargetSystemId());

				JsonArray jsonParamRules = new JsonArray();
				// Writes one rule object for every slot up to MAX_RULES_PER_JOB, each as its recv
				// and repl presentation strings.
				for (int i = 0; i < USenderModel.MAX_RULES_PER_JOB; i++) {
					Bfrule rule = job.getBfrule(i);
					JsonObject jsonRule = new JsonObject();
					jsonRule.addProperty("recv", rule.getPresentation("recv"));
					jsonRule.addProperty("repl", rule.getPresentation("repl"));
					jsonParamRules.add(jsonRule);
				}
				jsonParam.add("rules", jsonParamRules);
				json.add("parameter", jsonParam);

				// Communication Objects
				JsonObject jsonComObj = new JsonObject();
				addObj(jsonComObj, "enable", job.getObjEnable());
				json.add("comobj", jsonComObj);

				return json;
			}

			// Builds a fresh model and reads each member with direct get calls. Unlike the timer
			// imports, a missing name, parameter object or setting therefore throws instead of
			// defaulting.
			@Override
			public BMXJobData getJobData(JsonObject jsonJob, BMXJobData template) {

				USenderModel job = new USenderModel();

				// Name
				job.setName(jsonJob.get("name").getAsString());

				//Parameter
				JsonObject jsonParam = jsonJob.get("parameter").getAsJsonObject();
				job.setHost(jsonParam.get("host").getAsString());
				job.setPort(jsonParam.get("port").getAsInt());
				job.setTargetSystemId(jsonParam.get("systemId").getAsInt());
				job.setResolveHost(jsonParam.get("resolveHost").getAsBoolean());
				job.setResolveAlways(jsonParam.get("resolveAlways").getAsBoolean());
				job.setAllowLoopbacks(jsonParam.get("allowLoopbacks").getAsBoolean());

				JsonArray jsonRules = jsonParam.get("rules").getAsJsonArray();
				// Rules are applied to slots 0 to size-1 in array order. Slots beyond the array
				// keep the fresh model's rule contents.
				for (int i = 0; i < jsonRules.size(); i++) {

					JsonObject jsonRule = jsonRules.get(i).getAsJsonObject();
					try {
						job.getBfrule(i).parsePresentation(jsonRule.get("recv").getAsString(), jsonRule.get("repl").getAsString());
					} catch (Exception e) {
						// Any parse failure is rethrown with the slot index and the JSON of that
						// rule, for example "rule 2: {...}", and the original exception is kept as
						// the cause.
						throw new IllegalArgumentException("rule " + i + ": " + jsonRule, e);
					}
				}
				job.setObjEnable(getObj(jsonJob.getAsJsonObject("comobj"), "enable"));

				return job.getJobData();
			}
		});
	}

	/**
	 * Writes main, id and version as three numeric members. The wrappers then add a "type" string
	 * to the object they get back.
	 */
	public static JsonObject libIdToJson(LibID libID) {
		JsonObject json = new JsonObject();
		json.addProperty("main", libID.getMain());
		json.addProperty("id", libID.getID());
		json.addProperty("version", libID.getVersion());
		return json;
	}

	/**
	 * Reverses libIdToJson: absent members read as 0, and extra members such as "type" are
	 * ignored. For example, {"main":a,"id":b,"version":c} yields LibID(a, b, c).
	 */
	public static LibID jsonToLibId(JsonObject json) {
		return new LibID(JsonUtils.getInt(json, "main", 0), JsonUtils.getInt(json, "id", 0), JsonUtils.getInt(json,
				"version", 0));
	}

	/**
	 * A null address object is written as an empty JSON array, so every member the caller names is
	 * present in the output.
	 */
	private static void addObj(JsonObject jsonComObj, String memberName, EIBAddressObject2 object) {

		int[] arr = new int[0];
		if (object != null) {
			arr = object.getAddressObjectAsInteger();
		}
		jsonComObj.add(memberName, gson.toJsonTree(arr));
	}

	/**
	 * Reads the member as an int array and wraps it in a new EIBAddressObject2. If the member
	 * exists but is not a JSON array, the cast fails and null is returned instead.
	 */
	private static EIBAddressObject2 getObj(JsonObject jsonComObj, String memberName) {

		try {
			return new EIBAddressObject2(gson.fromJson(jsonComObj.getAsJsonArray(memberName), int[].class));
		} catch (ClassCastException e) {
			return null;
		}
	}

	/**
	 * Summary listing where each entry carries only libID and name, with no parameters and no type
	 * string. A null list yields an error object {"error":1,"message":...} instead of throwing,
	 * and an empty list yields an empty job_list.
	 */
	public static JsonObject getJobListAsJsonObject(BMXBasicJobData[] jobList) {

		if (jobList == null) {
			JsonObject json = new JsonObject();
			json.addProperty("error", 1);
			json.addProperty("message", "got null as job list");
			return json;
		}

		JsonObject json = new JsonObject();
		JsonArray jsonJobList = new JsonArray();
		json.add("job_list", jsonJobList);

		for (int i = 0; i < jobList.length; i++) {

			JsonObject jsonItem = new JsonObject();
			jsonItem.add("libID", libIdToJson(jobList[i].getLibID()));
			jsonItem.addProperty("name", jobList[i].getName());
			jsonJobList.add(jsonItem);
		}

		return json;
	}

	/**
	 * A null job and a LibID with no registered wrapper both return an error object with error 1
	 * and a message, so callers get JSON in every case.
	 */
	public static JsonObject toJsonObject(BMXJobData data) {

		if (data == null) {
			JsonObject json = new JsonObject();
			json.addProperty("error", 1);
			json.addProperty("message", "got null as job data");
			return json;
		}

		for (JsonWrapper jsonWrapper : jsonWrappers) {
			if (jsonWrapper.getLibID().equalsLibID(data.getLibID())) {
				return jsonWrapper.getJsonObject(data);
			}
		}

		JsonObject json = new JsonObject();
		json.addProperty("error", 1);
		json.addProperty("message", "no wrapper for this type of job");
		return json;
	}

	public static BMXJobData updateJobData(JsonObject jsonJob, BMXJobData template) {

		// The LibID comes from the JSON, not from the template, so the JSON decides which wrapper
		// parses it.
		JsonObject jsonLibID = jsonJob.getAsJsonObject("libID");
		LibID libID = jsonToLibId(jsonLibID);

		for (JsonWrapper jsonWrapper : jsonWrappers) {
			if (jsonWrapper.getLibID().equalsLibID(libID)) {
				return jsonWrapper.getJobData(jsonJob, template);
			}
		}

		// Returns null when no wrapper matches, which is the same result the export-only kinds
		// give. Callers therefore cannot tell these cases apart by the return value.
		return null;
	}
}
