package de.pelravan.globals.jobdata;

import java.util.HashMap;

/**
 * As a HashMap it can carry further attributes by key. The inherited equals and hashCode use only
 * those entries, never the fields below.
 */
public class BMXJobInfo extends HashMap<String,Object>{

	private LibID libId;
	private String internalName;
	/**
	 * A new job info starts disabled until setEnabled(true) is called.
	 */
	private boolean enabled = false;
	private JobType jobType;
	private int minVersion;
	private int maxVersion;
	
	public static enum JobType {YABUS,GENERIC};
	
	/**
	 * Creates a job info of type YABUS.
	 * 
	 * @param libId - The LibID of the job
	 * @param internalName - the internal name of the job
	 * @param minVersion - the earliest supported version
	 * @param maxVersion - the latest supported version
	 */
	public BMXJobInfo(LibID libId, String internalName, int minVersion, int maxVersion) {
		this(libId, internalName, minVersion, maxVersion, JobType.YABUS);
	}
	
	/**
	 * Creates a job info of the given type.
	 * 
	 * @param libId - The LibID of the job
	 * @param internalName - the internal name of the job
	 * @param minVersion - the earliest supported version
	 * @param maxVersion - the latest supported version
	 * @param jobType - the job type, possible values are YABUS or GENERIC.
	 */
	public BMXJobInfo(LibID libId, String internalName, int minVersion, int maxVersion, JobType jobType) {
		this.libId = libId;
		this.internalName = internalName;
		this.minVersion = minVersion;
		this.maxVersion = maxVersion;
		this.jobType = jobType;
	}
	
	public JobType getJobType() {
		return jobType;
	}
	
	public int getMinVersion() {
		return minVersion;
	}
	
	public int getMaxVersion() {
		return maxVersion;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public LibID getLibId() {
		return libId;
	}
	
	public String toString() {
		return internalName;
	}

	/**
	 * Both bounds are inclusive. For example, min 2 and max 5 accept versions 2 through 5.
	 */
	public boolean isValidVersion(LibID id) {
		return (id.getVersion() >= minVersion) && (id.getVersion() <= maxVersion);
	}
	
}
