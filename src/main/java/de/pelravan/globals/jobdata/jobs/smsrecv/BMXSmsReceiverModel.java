/*
 * Maps an SMS receiver job between its parameter bytes plus address objects and an editable model
 * of 8 phone entries and 16 text patterns. setBMXJobData reads version and flags, then each phone
 * and each pattern, and each entry parses its own record and reports the bytes it used so the
 * offset can advance. getJobData recomputes the accept-all-phones flag, then writes the same
 * sequence back and appends 256 zero reserved bytes. Address objects run in a fixed order: enable,
 * 16 pattern objects, 8 phone-enable objects and 4 reserved ones, 29 in all.
 */
package de.pelravan.globals.jobdata.jobs.smsrecv;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.jobdata.jobs.smssnd.BMXGSMPhone;
import de.pelravan.globals.knx.address.EIBAddressObject2;

import java.io.ByteArrayOutputStream;

public class BMXSmsReceiverModel extends BMXJobModel{
	public static final int JOBS_SMSR_VERSION = 1;
	public static final int JOBS_SMSR_RESERVED_BYTES_IN_V1 = 256;
	public static final int JOBS_SMSR_RESERVED_EOS_IN_V1 = 4;
	public static final int JOBS_SMSR_MAX_PHONES = 8;
	public static final int JOBS_SMSR_MAX_PATTERNS = 16;
	
	/**
	 * Bit 0 of flags; getJobData sets it from the phone entries, so a value set by hand is
	 * replaced on export.
	 */
	public static final int JOBS_SMSR_FLAG_ACCEPT_ALL_PHONES	= 0x1;
	
	private EIBAddressObject2 objEnable;
	private EIBAddressObject2[] objPattern = new EIBAddressObject2[JOBS_SMSR_MAX_PATTERNS];
	private EIBAddressObject2[] objPhoneEnable = new EIBAddressObject2[JOBS_SMSR_MAX_PHONES];
	/**
	 * Reserved objects have no accessors but are read and written back, so the positions of all
	 * address objects survive a round trip.
	 */
	private EIBAddressObject2[] objReserved = new EIBAddressObject2[JOBS_SMSR_RESERVED_EOS_IN_V1];
	
	private int version;
	private int flags;
	private BMXGSMPhone[] phones = new BMXGSMPhone[JOBS_SMSR_MAX_PHONES];
	private BMXSmsReceiverPattern[] pattern = new BMXSmsReceiverPattern[JOBS_SMSR_MAX_PATTERNS];
	
	public BMXSmsReceiverModel(BMXJobData bmxJobData) {
		this();
		setBMXJobData(bmxJobData);
	}
	
	/**
	 * Creates empty phone and pattern entries so getJobData and the accessors can run before any
	 * job data is loaded.
	 */
	public BMXSmsReceiverModel() {
		for(int i = 0; i < phones.length; i++)
			phones[i] = new BMXGSMPhone();
		
		for(int i = 0; i < pattern.length; i++)
			pattern[i] = new BMXSmsReceiverPattern();
	}
	
	public void setBMXJobData(BMXJobData bmxJobData){
		super.setBMXJobData(bmxJobData);
		
		byte[] b = bmxJobData.getParam();
		
		int pos = 0;
		
		version		= b[pos++] & 0xFF;
		flags		= b[pos++] & 0xFF;
		
		for(int i = 0; i < phones.length; i++)
			pos += phones[i].setBMXJobData(b, pos);
		
		for(int i = 0; i < pattern.length; i++)
			pos += pattern[i].setBMXJobData(b, pos);
		
		int c = 0;
		
		// c is the running address index: enable 0, patterns 1 to 16, phone enables 17 to 24,
		// reserved 25 to 28.
		objEnable = bmxJobData.getEIBAddressObject2(c++);
		
		for(int i = 0; i < JOBS_SMSR_MAX_PATTERNS; i++)
			objPattern[i] = bmxJobData.getEIBAddressObject2(c++);
		
		for(int i = 0; i < JOBS_SMSR_MAX_PHONES; i++)
			objPhoneEnable[i] = bmxJobData.getEIBAddressObject2(c++);
		
		for(int i = 0; i < JOBS_SMSR_RESERVED_EOS_IN_V1; i++)
			objReserved[i] = bmxJobData.getEIBAddressObject2(c++);
		
	}
	
	public BMXJobData getJobData(){
		// accept all phones only if no phone entry is active
		boolean acceptAll = true;
		// E.g. if only phone 5 is active, the loop stops there and the flag is cleared; with no
		// active phone it stays set.
		for(int i = 0; i < phones.length; i++)
			if(phones[i].getFlag(BMXGSMPhone.JOBS_GSM_PHONE_FLAG_PHONE_ACTIVE)){
				acceptAll = false;
				break;
			}
					
		setFlag(JOBS_SMSR_FLAG_ACCEPT_ALL_PHONES, acceptAll);
		
		ByteArrayOutputStream bos  = new ByteArrayOutputStream();
		
		try {
			bos.write(version);
			bos.write(flags);
			
			for(int i = 0; i < phones.length; i++){
				phones[i].getJobData(bos);
			}
			
			for(int i = 0; i < pattern.length; i++){
				pattern[i].getJobData(bos);
			}
			
			// Reserved tail written as zeros; setBMXJobData does not read it back.
			bos.write(new byte[JOBS_SMSR_RESERVED_BYTES_IN_V1]);
			
		} catch (Exception e) {
			// On an error the trace is printed and the bytes written so far are still packaged
			// below.
			e.printStackTrace();
		}
		
		BMXJobData bjd = getJobData(BMXJobList.LIBID_SMS_RECEIVER, bos.toByteArray());
		
		// Same order in which setBMXJobData reads them, so the indexes stay aligned.
		bjd.addEIBAddressObject2(objEnable);
		
		for(int i = 0; i < JOBS_SMSR_MAX_PATTERNS; i++)
			bjd.addEIBAddressObject2(objPattern[i]);
		
		for(int i = 0; i < JOBS_SMSR_MAX_PHONES; i++)
			bjd.addEIBAddressObject2(objPhoneEnable[i]);
		
		for(int i = 0; i < JOBS_SMSR_RESERVED_EOS_IN_V1; i++)
			bjd.addEIBAddressObject2(objReserved[i]);
		
		return bjd;
	}
	
	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean getFlag(int flag) {
		return (flags & flag) != 0;
	}
	
	public void setFlag(int flag, boolean set) {
		// Clears the bits first, then sets them if requested: flags 0x3 with setFlag(0x1, false)
		// gives 0x2.
		flags &= ~flag;
		if(set)
			flags |= flag;
	}

	public BMXGSMPhone getPhones(int n) {
		return phones[n];
	}

	public void setPhones(int n, BMXGSMPhone phone) {
		this.phones[n] = phone;
	}

	public BMXSmsReceiverPattern getPattern(int n) {
		return pattern[n];
	}

	public void setPattern(int n, BMXSmsReceiverPattern pattern) {
		this.pattern[n] = pattern;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjPattern(int n) {
		return objPattern[n];
	}

	public void setObjPattern(int n, EIBAddressObject2 objPattern) {
		this.objPattern[n] = objPattern;
	}

	/**
	 * Returns the phone-enable object for phone n, index 0 to 7.
	 */
	public EIBAddressObject2 getObjPhones(int n) {
		return objPhoneEnable[n];
	}

	public void setObjPhones(int n, EIBAddressObject2 objPhone) {
		this.objPhoneEnable[n] = objPhone;
	}
	


}
