package de.pelravan.globals.jobdata.jobs.usender;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

/**
 * model of a usender job with its rules, host and flag settings.
 */
public class USenderModel extends BMXJobModel {
	
	public static final int MAX_RULES_PER_JOB	= 10;
	public static final int MAX_HOSTNAME_LEN	= 32;
	
	private EIBAddressObject2 objEnable;
	private boolean resolveHost = false;
	private boolean resolveAlways = false;
	private boolean allowLoopbacks = false;
	private String host = "";
	private int port = 1735;
	private int targetSystemId = 0;
	
	private Bfrule[] bfrules = new Bfrule[MAX_RULES_PER_JOB];

	/**
	 * creates an instance and initializes all properties
	 * with
	 * values from the parameter
	 * 
	 * @param jobData	valid job data to initialize
	 */
	public USenderModel(BMXJobData jobData) {
		super();
		for (int i = 0; i < bfrules.length; i++) bfrules[i] = new Bfrule();
		setBMXJobData(jobData);
	}
	
	/**
	 * create empty job
	 */

	public USenderModel() {
		super();
		for (int i = 0; i < bfrules.length; i++) bfrules[i] = new Bfrule();
	}

	/**
	 * sets the attributes of properties to the information stored in
	 * jobData.
	 * assumed type checking is done anywhere else.
	 * 
	 * @param jobData
	 *            with the standard information, properties and fields.
	 */
	@Override
	public void setBMXJobData(BMXJobData jobData) {
		super.setBMXJobData(jobData);
		objEnable = jobData.getEIBAddressObject2(0);
		byte[] bmxData = jobData.getParam();
		int flags = bmxData[0];
		resolveAlways = (flags & 0x01) > 0;
		allowLoopbacks = (flags & 0x04) > 0;
		resolveHost = (flags & 0x10) > 0;
		port = ByteConv.byte2short(bmxData, 18);
		host = ByteConv.byte2string(bmxData, 20 + MAX_RULES_PER_JOB * Bfrule.getRawSize(), MAX_HOSTNAME_LEN);
		for (int i = 0; i < bfrules.length; i++) bfrules[i].parseRaw(bmxData, 20 + i * Bfrule.getRawSize());
		targetSystemId = ByteConv.byte2short(bmxData, 20 + MAX_RULES_PER_JOB * Bfrule.getRawSize() + MAX_HOSTNAME_LEN);
	}

	/**
	 * returns the attribute as a <code>BMXJobData</code> object
	 */
	@Override
	public BMXJobData getJobData() {
		int len = 20 + MAX_RULES_PER_JOB * Bfrule.getRawSize() + MAX_HOSTNAME_LEN + 2;	//2 system number
		byte[] bmxData = new byte[len];
		int flags = 0x00;
		if (resolveAlways) flags |= 0x01;
		if (allowLoopbacks) flags |= 0x04;
		if (resolveHost) flags |= 0x10;
		bmxData[0] = (byte) flags;
		ByteConv.short2byteIP(port, bmxData, 18);
		int rule_cnt = 0;
		for (int i = 0; i < MAX_RULES_PER_JOB; i++)
			if (!bfrules[i].isEmpty()) {
				System.arraycopy(bfrules[i].getRaw(), 0, bmxData, 20 + i * Bfrule.getRawSize(), Bfrule.getRawSize());
				rule_cnt++;
			} else break;
		ByteConv.string2byteIP(host, MAX_HOSTNAME_LEN, bmxData, 20 + MAX_RULES_PER_JOB * Bfrule.getRawSize());
		ByteConv.short2byteIP(targetSystemId, bmxData, 20 + MAX_RULES_PER_JOB * Bfrule.getRawSize() + MAX_HOSTNAME_LEN);
		
		BMXJobData jobData = new BMXJobData(BMXJobList.LIBID_USENDER, name, true, bmxData);
		jobData.addEIBAddressObject2(objEnable);
		return jobData;
	}
		
	public EIBAddressObject2 getObjEnable() {
        return objEnable;
    }
	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}
	
	/*
	 * USender specific items
	 */

	public boolean isResolveHost() {
        return resolveHost;
    }
	public void setResolveHost(boolean resolveHost) {
		this.resolveHost = resolveHost;
	}
/**
 * returns the job's "resolve host always" option
 */
	
	public boolean isResolveAlways() {
        return resolveAlways;
    }
	public void setResolveAlways(boolean resolveAlways) {
		this.resolveAlways = resolveAlways;
	}

/**
 * returns the job's allow loopbacks option
 */
	public boolean isAllowLoopbacks() {
        return allowLoopbacks;
    }
	public void setAllowLoopbacks(boolean allowLoopbacks) {
		this.allowLoopbacks = allowLoopbacks;
	}

/**
 * returns the jobs host
 */
	public String getHost() {
        return host;
    }
	public void setHost(String hostName) {
		this.host = hostName;
	}

/**
 * returns the job's port
 */
	public int getPort() {
        return port;
    }
	public void setPort(int port) {
		this.port = port;
	}
	
/**
 * returns the job's target system id
 */
	public int getTargetSystemId() {
        return targetSystemId;
    }
	public void setTargetSystemId(int targetSystemId) {
		this.targetSystemId = targetSystemId;
	}

public Bfrule getBfrule(int ix) {
	return bfrules[ix];
}

}
