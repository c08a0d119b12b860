/*
 * Holds the settings of an SMS-sender job and converts them to and from a BMXJobData record.
 * setBMXJobData reads the parameter bytes in sequence with a running offset: the version and flags
 * bytes, the phone entries, the value entries, a fixed-size text field, and then shorts and single
 * bytes. After that it takes twenty address objects by position. getJobData writes the same fields
 * and objects in the same order, so any layout change must be made in both methods.
 */
package de.pelravan.globals.jobdata.jobs.smssnd;

import static de.pelravan.globals.utils.ByteConv.byte2short;
import static de.pelravan.globals.utils.ByteConv.byte2string;
import static de.pelravan.globals.utils.ByteConv.short2byte;
import static de.pelravan.globals.utils.ByteConv.string2byteFixedLen;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.jobdata.jobs.BMXValueModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;

import java.io.ByteArrayOutputStream;

public class BMXSmsSenderModel extends BMXJobModel {
	  public static final int JOBS_SMSS_MAX_VALUES		= 8;
	  public static final int JOBS_SMSS_MAX_PHONES		= 4;
	  public static final int JOBS_SMSS_MAX_REPLACEMENTS	= 9;
	  public static final int JOBS_SMSS_OBMAX         	= 12; /* Max. count of internal objects for smss           */
	  public static final int JOBS_SMSS_MAX_TEXT_LEN      	= 1024;
	  public static final int JOBS_SMSS_VERSION           	= 1;
	  /**
	   * getJobData writes this many zero bytes after rateTime, but setBMXJobData stops reading at
	   * rateTime and never looks at them.
	   */
	  public static final int JOBS_SMSS_RESERVED_BYTES_IN_V1 = 256;
	  public static final int JOBS_SMSS_RESERVED_EOS_IN_V1 	= 4;
	  /**
	   * Bit masks for the flags byte; this class stores flags as a whole and never tests these
	   * bits itself.
	   */
	  public static final int JOBS_SMSS_FLAG_SUM_STATUS_REPORT  = (1 << 0);
	  public static final int JOBS_SMSS_FLAG_TRY_MULTIPART_SMS  = (1 << 1);
	
	private EIBAddressObject2 objEnable;
	private EIBAddressObject2 objStart;
	private EIBAddressObject2 objResult1;
	private EIBAddressObject2 objResult2;
	private EIBAddressObject2[] objInput 		= new EIBAddressObject2[JOBS_SMSS_MAX_VALUES];
	private EIBAddressObject2[] objPhones 		= new EIBAddressObject2[JOBS_SMSS_MAX_PHONES];
	private EIBAddressObject2[] objReserved 	= new EIBAddressObject2[JOBS_SMSS_RESERVED_EOS_IN_V1];
	
	private int version;
	private int flags;
	/**
	 * The constructor fills every slot of phones and values, so parsing and serialising can call
	 * into them without null checks.
	 */
	private BMXGSMPhone[] phones = new BMXGSMPhone[JOBS_SMSS_MAX_PHONES];
	private BMXValueModel[] values = new BMXValueModel[JOBS_SMSS_MAX_VALUES];
	private String text;
	private int encoding;
	private int maxRetries;
	private int maxLifetime;
	private int gsmValidityPeriod;
	private int result1Format;
	private int result2Format;
	private int rateMax;
	private int rateTime;

	public BMXSmsSenderModel(BMXJobData jobData) {
		// Runs the no-argument constructor first, so the phone and value slots exist before
		// setBMXJobData parses into them.
		this();

		this.setBMXJobData(jobData);
	}
	
	public BMXSmsSenderModel() {
		super();
		for(int i = 0; i < phones.length; i++) {
			phones[i] = new BMXGSMPhone();
		}
		for(int i = 0; i < values.length; i++) {
			values[i] = new BMXValueModel();
		}
	}

	@Override
	public void setBMXJobData(BMXJobData jobData) {
		super.setBMXJobData(jobData);
		byte[] data = jobData.getParam();
    
		// Byte offset into the parameter array, advanced past each field as it is read.
		int i = 0;
		this.version = (data[i++] & 0xFF);
		this.flags = (data[i++] & 0xFF);
		for(int ii = 0; ii < phones.length; ii++) {
			// Each phone parses from offset i and returns the number of bytes it consumed, which
			// moves the offset on to the next entry.
			i+= phones[ii].setBMXJobData(data, i);
		}
		for(int ii = 0; ii < values.length; ii++) {
			i+= values[ii].setBMXJobData(data, i);
		}
		
		// The text always takes the full 1024 bytes, whatever its length, so the fields after it
		// sit at a fixed distance from its start.
		this.text = byte2string(data, i, JOBS_SMSS_MAX_TEXT_LEN);
		i += JOBS_SMSS_MAX_TEXT_LEN;
		this.encoding = byte2short(data, i);
		i += 2;
		this.maxRetries = byte2short(data, i);
		i += 2;
		this.maxLifetime = byte2short(data, i);
		i += 2;
		this.gsmValidityPeriod = byte2short(data, i);
		i += 2;
		// Single-byte fields are masked with 0xFF, so they read as 0 to 255 and never as negative
		// numbers.
		this.result1Format = (data[i++] & 0xFF);
		this.result2Format = (data[i++] & 0xFF);
		this.rateMax = byte2short(data, i);
		i += 2;
		this.rateTime = byte2short(data, i);
		i += 2;
		
		
		// Address objects are taken by their own index, oi: 4 named objects, then 8 inputs, 4
		// phones and 4 reserved ones, giving indexes 0 to 19.
		int oi = 0;
	    this.objEnable = jobData.getEIBAddressObject2(oi++);
	    this.objStart = jobData.getEIBAddressObject2(oi++);
	    this.objResult1 = jobData.getEIBAddressObject2(oi++);
	    this.objResult2 = jobData.getEIBAddressObject2(oi++);
		
	    // From here on i is only a loop counter, because the byte offset is no longer needed.
	    for(i = 0; i < JOBS_SMSS_MAX_VALUES; i++) {
	    	objInput[i] = jobData.getEIBAddressObject2(oi++);
	    }
	    for(i = 0; i < JOBS_SMSS_MAX_PHONES; i++) {
	    	objPhones[i] = jobData.getEIBAddressObject2(oi++);
	    }
	    for(i = 0; i < JOBS_SMSS_RESERVED_EOS_IN_V1; i++) {
	    	objReserved[i] = jobData.getEIBAddressObject2(oi++);
	    }

	}

	@Override
	public BMXJobData getJobData() {
		ByteArrayOutputStream bosParams = new ByteArrayOutputStream();

		try {
			// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so a version or flags
			// value above 255 is cut to one byte.
			bosParams.write(this.version);
			bosParams.write(this.flags);
			for(int i = 0; i < phones.length; i++) {
				phones[i].getJobData(bosParams);
			}
			for(int i = 0; i < values.length; i++) {
				values[i].getJobData(bosParams);
			}
		    
		    bosParams.write(string2byteFixedLen(this.text, JOBS_SMSS_MAX_TEXT_LEN));
		    bosParams.write(short2byte(this.encoding));
		    bosParams.write(short2byte(this.maxRetries));
		    bosParams.write(short2byte(this.maxLifetime));
		    bosParams.write(short2byte(this.gsmValidityPeriod));
		    bosParams.write(this.result1Format);
		    bosParams.write(this.result2Format);
		    bosParams.write(short2byte(this.rateMax));
		    bosParams.write(short2byte(this.rateTime));
		   
		    // Reserved
		    bosParams.write(new byte[JOBS_SMSS_RESERVED_BYTES_IN_V1]);
		    
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Wraps the serialised parameter bytes under the SMS-sender library id.
		BMXJobData jobData = getJobData(BMXJobList.LIBID_SMS_SENDER, bosParams.toByteArray());

		// The objects are added in the same order in which setBMXJobData reads them back by index.
		jobData.addEIBAddressObject2(this.objEnable);
		jobData.addEIBAddressObject2(this.objStart);
		jobData.addEIBAddressObject2(this.objResult1);
		jobData.addEIBAddressObject2(this.objResult2);
		
		for(int i = 0; i < JOBS_SMSS_MAX_VALUES; i++) {
			jobData.addEIBAddressObject2(this.objInput[i]);
		}
		for(int i = 0; i < JOBS_SMSS_MAX_PHONES; i++) {
			jobData.addEIBAddressObject2(this.objPhones[i]);
		}
		for(int i = 0; i < JOBS_SMSS_RESERVED_EOS_IN_V1; i++) {
			jobData.addEIBAddressObject2(this.objReserved[i]);
		}
		
		return jobData;
	}
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}
	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}
	public EIBAddressObject2 getObjStart() {
		return objStart;
	}
	public void setObjStart(EIBAddressObject2 objStart) {
		this.objStart = objStart;
	}
	public EIBAddressObject2 getObjResult1() {
		return objResult1;
	}
	public void setObjResult1(EIBAddressObject2 objResult1) {
		this.objResult1 = objResult1;
	}
	public EIBAddressObject2 getObjResult2() {
		return objResult2;
	}
	public void setObjResult2(EIBAddressObject2 objResult2) {
		this.objResult2 = objResult2;
	}
	/**
	 * The index must lie between 0 and 7; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public EIBAddressObject2 getObjInput(int index) {
		return objInput[index];
	}
	public void setObjInput(int index, EIBAddressObject2 objInput) {
		this.objInput[index] = objInput;
	}
	public EIBAddressObject2 getObjPhone(int index) {
		return objPhones[index];
	}
	public void setObjPhone(int index, EIBAddressObject2 objPhone) {
		this.objPhones[index] = objPhone;
	}
	/**
	 * Returns the stored phone object itself, so changes made to it are included in the next
	 * getJobData call.
	 */
	public BMXGSMPhone getPhone(int index) {
		return phones[index];
	}	
	public BMXValueModel getValue(int index) {
		return values[index];
	}	
	
}
