/*
 * Base for jobs that pair a name and a UTF-8 flag for it with binary data, bundled into a
 * BMXJobData. setBMXJobData copies the name and flag in from existing job data, and the protected
 * getJobData helper writes them back out with the bytes a subclass supplies. The JSON accessors
 * throw unless a subclass overrides them, and getObjFromJson turns a JSON int array into an
 * address object.
 */
package de.pelravan.globals.jobdata.jobs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;
import de.pelravan.globals.knx.address.EIBAddressObject2;

public abstract class BMXJobModel extends GenericJobModel {

    public static final byte JOBS_EIS_0 = 0;
    /**
     * Code 0 doubles as the undefined value, so an unset EIS reads as EIS 0.
     */
    public static final byte JOBS_EIS_UNDEF = JOBS_EIS_0; // Fallback, value for unset EIS

    /**
     * Codes are not in EIS-number order: EIS 8 is code 2 and EIS 2 is code 3, so map through these
     * constants rather than by EIS number.
     */
    public static final byte JOBS_EIS_1 	= 1;
    public static final byte JOBS_EIS_8		= 2;
    public static final byte JOBS_EIS_2		= 3;
    public static final byte JOBS_EIS_6		= 4;
    public static final byte JOBS_EIS_5		= 5;
    public static final byte JOBS_EIS_10	= 6;
    public static final byte JOBS_EIS_3		= 7;
    public static final byte JOBS_EIS_4		= 8;
    public static final byte JOBS_EIS_9		= 9;
    public static final byte JOBS_EIS_11	= 10;
    public static final byte JOBS_EIS_14	= 11;
    public static final byte JOBS_EIS_15	= 12;

    public static final byte JOBS_EIS_MAX = JOBS_EIS_15;
    /**
     * Indexed by code: entry 2 is "EIS 8", matching JOBS_EIS_8, and the 13 entries cover codes 0
     * to JOBS_EIS_MAX.
     */
    public static final String[] JOBS_EIS_TO_STRING = {
        "EIS 0",
        "EIS 1", "EIS 8", "EIS 2", "EIS 6", "EIS 5", "EIS 10", "EIS 3",
        "EIS 4", "EIS 9", "EIS 11", "EIS 14", "EIS 15" };
    // Default state: name is not marked as UTF-8
    private boolean nameIsUTF8 = false;

    /**
     * Human readable name of the job.
     */
    protected String name;
    
    @Override
    public String toString() {
    	return "Name: " + name;
    }
    
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public void setBMXJobData(final BMXJobData jobData) {
    	// Null input leaves the name and flag unchanged.
    	if (jobData == null) return;
        this.name = jobData.getName();
        this.nameIsUTF8 = jobData.getNameIsUTF8();
    }

    protected BMXJobData getJobData(LibID libID, byte[] data) {
        return new BMXJobData(libID, name, nameIsUTF8, data);
    }

    /**
     * Returns the job's data.
     * @return The job data including name and binary data
     */
    public abstract BMXJobData getJobData();
    
    public JsonObject getJsonJobData() {
    	throw new RuntimeException("getJsonJobData not yet supported by "+getClass().getName());
    }
    
    public void setJsonJobData(JsonObject object) {
    	throw new RuntimeException("setJsonJobData not yet supported by "+getClass().getName());
    }
    
    /**
     * If the value under key is not a JSON array, getAsJsonArray throws ClassCastException, which
     * is reported as null.
     */
    protected EIBAddressObject2 getObjFromJson(JsonObject object, String key) {
    	try {
    		return new EIBAddressObject2(
    				new Gson().fromJson(
    						object.getAsJsonArray(key),
    						int[].class
    				)
    			);
    	} catch (ClassCastException ccEx) {
    		return null;
    	}
    }
}
