/*
 * Keeps a fixed catalogue of BMXJobInfo entries, one per LibID registered in the constructor, and
 * tracks which of them are enabled. The LibID constants name each job by main group, id and
 * version. getJob and isValidJob look entries up by exact LibID, and isValidJob also asks the
 * entry to accept the version. Enabled state lives on the BMXJobInfo objects themselves, so the
 * expected order is: clear to reset every flag, then getAutoPossibility once per reported LibID,
 * then getEnabledJobs to collect the result.
 */
package de.pelravan.globals.jobdata;

import java.util.ArrayList;

/**
 * Contains a list of known jobs to the BMX.
 */
public class BMXJobList {
	
	/**
	 * Each constant is (main, id, version). Entries may differ only in version: COUNTER is (0x02,
	 * 0x12, 0) and PULSE_COUNTER is (0x02, 0x12, 1), and the URECV family is (0x10, 0x03, 0..4).
	 * Lookups must therefore compare all three parts.
	 */
	public final static LibID LIBID_LOGIC = new LibID(0x02, 0x01, 1);
	public final static LibID LIBID_STAIRCASE = new LibID(0x02, 0x02, 0);
	public final static LibID LIBID_DELAYER = new LibID(0x02, 0x03, 0);
	public final static LibID LIBID_SCENE = new LibID(0x02, 0x04, 0);
	public final static LibID LIBID_HYSTERESE = new LibID(0x02, 0x08, 0);
	public final static LibID LIBID_HYSTERESE2 = new LibID(0x02, 0x09, 0);
	public final static LibID LIBID_COMPARATOR = new LibID(0x02, 0x0A, 0);
	public final static LibID LIBID_CYCLIC_SENDER = new LibID(0x02, 0x0B, 0);
	public final static LibID LIBID_MATHEMATICS = new LibID(0x02, 0x11, 0);
	public final static LibID LIBID_COUNTER = new LibID(0x02, 0x12, 0);
	public final static LibID LIBID_PULSE_COUNTER = new LibID(0x02, 0x12, 1);
	public final static LibID LIBID_INTEGRATOR = new LibID(0x02, 0x13, 0);
	public final static LibID LIBID_RTR = new LibID(0x02, 0x14, 0);
	public final static LibID LIBID_DALI_MONITOR = new LibID(0x02, 0x15, 0);
	public final static LibID LIBID_WEEKTIMER = new LibID(0x03, 0x01, 0);
	public final static LibID LIBID_YEARTIMER = new LibID(0x03, 0x02, 0);
	public final static LibID LIBID_TIMESENDER = new LibID(0x03, 0x03, 0);
	public final static LibID LIBID_DATESENDER = new LibID(0x03, 0x04, 0);
	public final static LibID LIBID_ASTROTIMER = new LibID(0x03, 0x05, 0);
	@Deprecated
	public final static LibID LIBID_SMS = new LibID(0x04, 0x01, 0);
	public final static LibID LIBID_CALLREDIRECTION = new LibID(0x04, 0x02, 0);
	public final static LibID LIBID_SMAIL = new LibID(0x04, 0x09, 0);
	public final static LibID LIBID_SMS_SENDER = new LibID(0x04, 0x0A, 0);
	public final static LibID LIBID_SMS_RECEIVER = new LibID(0x04, 0x0B, 0);
	public final static LibID LIBID_TIMERECEIVER = new LibID(0x09, 0x02, 0);
	public final static LibID LIBID_DATERECEIVER = new LibID(0x09, 0x03, 0);
	public final static LibID LIBID_USENDER = new LibID(0x10, 0x01, 0);
	public final static LibID LIBID_UREMOTE = new LibID(0x10, 0x02, 0);
	public final static LibID LIBID_URECV = new LibID(0x10, 0x03, 0);
	public final static LibID LIBID_SLIMSERV_RECV = new LibID(0x10, 0x03, 1);
	public final static LibID LIBID_IRTRANS_RECV = new LibID(0x10, 0x03, 2);
	public final static LibID LIBID_REMOTEBASIC_RECV = new LibID(0x10, 0x03, 3);
	public final static LibID LIBID_EKEY = new LibID(0x10, 0x03, 4);
	public final static LibID LIBID_XPLS = new LibID(0x10, 0x04, 0);
	public final static LibID LIBID_XPLR = new LibID(0x10, 0x05, 0);
	public final static LibID LIBID_WOL = new LibID(0x10, 0x06, 0);
	public final static LibID LIBID_SMUX = new LibID(0x10, 0x07, 0);
	public final static LibID LIBID_RSSF = new LibID(0x10, 0x08, 0);
	public final static LibID LIBID_SBCONTROLLER = new LibID(0x10, 0x09, 0);
	public final static LibID LIBID_HTTPREQ = new LibID(0x10, 0x0A, 0);
	public final static LibID LIBID_ONEWIRE = new LibID(0x11, 0x01, 0);
	/**
	 * Like LIBID_SMS, this constant is not added in the constructor. getJob returns null for it,
	 * and isValidJob and getAutoPossibility never match it.
	 */
	public final static LibID LIBID_STATUS_NOTIFICATION = new LibID(0x82, 0x01, 0);
	
	public final static String KEY_JOB_CONSTRUCTOR = "JOB_CONSTRUCTOR";
	
	
	/**
	 * Holds the known jobs.
	 */
	private ArrayList<BMXJobInfo> jobs = new ArrayList<BMXJobInfo>();
	
	/**
	 * Initializes all known jobs
	 */
	public BMXJobList() {

		// The list is filled only here and nothing removes entries, so these calls fix its order,
		// which getEnabledJobs keeps. DALI_MONITOR sits near the end even though its constant is
		// declared with the 0x02 group. Names are given explicitly rather than taken from the
		// constants, so ONEWIRE is registered as "1WIRE".
		jobs.add(new BMXJobInfo(LIBID_LOGIC, "LOGIC", 1,1));
		jobs.add(new BMXJobInfo(LIBID_STAIRCASE, "STAIRCASE", 0,0));
		jobs.add(new BMXJobInfo(LIBID_DELAYER, "DELAYER", 0,0));
		jobs.add(new BMXJobInfo(LIBID_SCENE, "SCENE", 0,0));
		jobs.add(new BMXJobInfo(LIBID_HYSTERESE, "HYSTERESE", 0,0));
		jobs.add(new BMXJobInfo(LIBID_HYSTERESE2, "HYSTERESE2", 0,0));
		jobs.add(new BMXJobInfo(LIBID_COMPARATOR, "COMPARATOR", 0,0));
		jobs.add(new BMXJobInfo(LIBID_CYCLIC_SENDER, "CYCLIC_SENDER", 0,0));
		jobs.add(new BMXJobInfo(LIBID_MATHEMATICS, "MATHEMATICS", 0,0));
		jobs.add(new BMXJobInfo(LIBID_COUNTER, "COUNTER", 0,0));
		jobs.add(new BMXJobInfo(LIBID_PULSE_COUNTER, "PULSE_COUNTER",1,1));
		jobs.add(new BMXJobInfo(LIBID_INTEGRATOR, "INTEGRATOR", 0,0));
		jobs.add(new BMXJobInfo(LIBID_RTR, "RTR", 0,0));
		jobs.add(new BMXJobInfo(LIBID_WEEKTIMER, "WEEKTIMER", 0,0));
		jobs.add(new BMXJobInfo(LIBID_YEARTIMER, "YEARTIMER", 0,0));
		jobs.add(new BMXJobInfo(LIBID_TIMESENDER, "TIMESENDER", 0,0));
		jobs.add(new BMXJobInfo(LIBID_DATESENDER, "DATESENDER", 0,0));
		jobs.add(new BMXJobInfo(LIBID_ASTROTIMER, "ASTROTIMER", 0,0));
		jobs.add(new BMXJobInfo(LIBID_CALLREDIRECTION, "CALLREDIRECTION", 1,1));
		jobs.add(new BMXJobInfo(LIBID_SMAIL, "SMAIL", 0,0));
		jobs.add(new BMXJobInfo(LIBID_SMS_SENDER, "SMS_SENDER", 0,0));
		jobs.add(new BMXJobInfo(LIBID_SMS_RECEIVER, "SMS_RECEIVER", 0,0));
		jobs.add(new BMXJobInfo(LIBID_TIMERECEIVER, "TIMERECEIVER", 0,0));
		jobs.add(new BMXJobInfo(LIBID_DATERECEIVER, "DATERECEIVER", 0,0));
		jobs.add(new BMXJobInfo(LIBID_USENDER, "USENDER", 0,0));
		jobs.add(new BMXJobInfo(LIBID_UREMOTE, "UREMOTE", 0,0));
		jobs.add(new BMXJobInfo(LIBID_URECV, "URECV", 0,0));
		jobs.add(new BMXJobInfo(LIBID_SLIMSERV_RECV, "SLIMSERV_RECV",1,1));
		jobs.add(new BMXJobInfo(LIBID_IRTRANS_RECV, "IRTRANS_RECV", 2,2));
		jobs.add(new BMXJobInfo(LIBID_REMOTEBASIC_RECV, "REMOTEBASIC_RECV",3,3));
		jobs.add(new BMXJobInfo(LIBID_EKEY, "EKEY",4,4));
		jobs.add(new BMXJobInfo(LIBID_XPLS, "XPLS", 0,0));
		jobs.add(new BMXJobInfo(LIBID_XPLR, "XPLR", 0,0));
		jobs.add(new BMXJobInfo(LIBID_WOL, "WOL", 0,0));
		jobs.add(new BMXJobInfo(LIBID_SMUX, "SMUX", 0,0));
		jobs.add(new BMXJobInfo(LIBID_RSSF, "RSSF", 0,0));
		jobs.add(new BMXJobInfo(LIBID_SBCONTROLLER, "SBCONTROLLER", 0,0));
		jobs.add(new BMXJobInfo(LIBID_HTTPREQ, "HTTPREQ", 0,0));
		jobs.add(new BMXJobInfo(LIBID_DALI_MONITOR, "DALI_MONITOR",0,0));
		jobs.add(new BMXJobInfo(LIBID_ONEWIRE, "1WIRE",0,0));
	}
	
	public void clear() {
		// Only switches flags off. The entries stay, so a later getAutoPossibility can enable them
		// again.
		for (BMXJobInfo job:jobs) {
			job.setEnabled(false);
		}
	}

	/**
	 * @return the job for a given LibID.
	 */
	public BMXJobInfo getJob(LibID id) {
		// A linear search that compares main, id and version, so (0x02, 0x12, 1) finds
		// PULSE_COUNTER, not COUNTER. Every registered LibID is distinct, so at most one entry can
		// match. null means no registered job has that exact triple.
		for(BMXJobInfo job:jobs) {
			if (job.getLibId().equalsLibID(id)) {
				return job;
			}
		}
		//if we got until here, we have not found the job.
		return null;
	}
	
	/**
	 * Checks if this LibID (version included) is valid and recognized
	 * by our boot-software.
	 *  
	 * @param id  with version included
	 */
	public boolean isValidJob(LibID id) {
		for(BMXJobInfo job:jobs) {
			// An exact LibID match is not enough; the entry's isValidVersion must also accept the
			// id. This can therefore be false where getJob finds a job.
			if (job.getLibId().equalsLibID(id) && job.isValidVersion(id)) {
				return true;
			}
		}
		//if we got until here, we did not find the job.
		return false;
	}

	/**
	 * Enables every known job whose LibID and version match the given id.
	 * The name is not used.
	 */
	public void getAutoPossibility(LibID id, String name) {
		// Uses the same test as isValidJob, so it enables exactly the job isValidJob would report.
		// An unmatched id leaves every flag unchanged.
		for(BMXJobInfo job:jobs) {
			if (job.getLibId().equalsLibID(id) && job.isValidVersion(id)) {
				job.setEnabled(true);
			}
		}
	}
	
	/**
	 * Returns all jobs that are enabled.
	 */
	public ArrayList<BMXJobInfo> getEnabledJobs() {
		// Builds a new list on each call that holds the catalogue's own BMXJobInfo objects, so
		// changing a flag on a returned job changes it here too. With nothing enabled, the result
		// is an empty list, not null.
		ArrayList<BMXJobInfo> enabledJobs = new ArrayList<BMXJobInfo>();
		for (BMXJobInfo job:jobs) {
			if (job.isEnabled()) {
				enabledJobs.add(job);
			}
		}
		return enabledJobs;
	}
	
}
