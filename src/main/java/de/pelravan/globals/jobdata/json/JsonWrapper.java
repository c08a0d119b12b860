package de.pelravan.globals.jobdata.json;

import com.google.gson.JsonObject;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;

/**
 * Converts the job data of a library to and from JSON.
 */
public abstract class JsonWrapper {

	private LibID libID;

	public JsonWrapper(LibID libID) {
		this.libID = libID;
	}

	public LibID getLibID() {
		return libID;
	}

	/**
	 * Converts the given job data to JSON.
	 * 
	 * @param jobData
	 * @return JSON representation of the job data
	 */
	public abstract JsonObject getJsonObject(BMXJobData jobData);

	/**
	 * Builds job data from the given JSON object.
	 * 
	 * @param jsonObject
	 * @param jobData
	 * @return job data
	 */
	public abstract BMXJobData getJobData(JsonObject jsonObject, BMXJobData jobData);
}
