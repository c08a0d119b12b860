/*
 * Holds a job's LibID and name, parsed from a binary package or given directly, and serializes the
 * name back with the charset chosen at parse time. The parsing constructor reads bytes 2 to 5 as
 * the LibID and up to 16 name bytes from offset 6. Equality needs both LibID and name to match,
 * while sorting uses the name alone.
 */
package de.pelravan.globals.jobdata;

import de.pelravan.globals.jobdata.extra.JobExtraInfo;
import de.pelravan.globals.jobdata.extra.JobExtraInfoContainer;
import de.pelravan.globals.utils.ByteConv;

import java.io.UnsupportedEncodingException;

public class BMXBasicJobData implements Comparable<BMXBasicJobData>{
	protected LibID libID;
	private String name;
	protected boolean nameIsUTF8 = false;
	
	private JobExtraInfo extraInfo = null;
	
	public BMXBasicJobData(byte[] packageData) {
		// A package too short for a LibID leaves libID and name null.
		if (packageData.length < 6) {
			libID = null;
			return;
		}
		byte [] libIDbytes = new byte[4];
		System.arraycopy(packageData, 2, libIDbytes, 0, 4);
		libID = new LibID(libIDbytes);
		
		byte [] nameBytes = new byte[16];
		int nameLength=0;
		
		StringBuffer rawName = new StringBuffer();
		// Zero bytes are dropped wherever they occur, not only as padding, so "AB\0C" yields
		// "ABC"; a short package just yields a shorter name.
		for(int i = 6; i < Math.min(6 + 16,packageData.length); i++) {
			//ignore 0x00-bytes!
			if (packageData[i] != 0x00) {
				nameBytes[nameLength++] = packageData[i];
				rawName.append((char)(packageData[i]&0xff));
			}
		}
		// The whole 16-byte buffer is checked, including its unused trailing zeros; the flag also
		// decides how getNameBytes encodes the name later.
		nameIsUTF8 = ByteConv.isUTF8(nameBytes);
		try {
			setName(new String(nameBytes,0,nameLength,nameIsUTF8?"UTF-8":"ISO-8859-15"));
		} catch(java.io.UnsupportedEncodingException uee) {
			uee.printStackTrace();
			setName(new String(nameBytes,0,nameLength)); // falls back to the platform default charset
		}
	}
	
	public BMXBasicJobData(LibID id, String name, boolean isUTF8) {
		this.libID = id;
		this.name = name;
		this.nameIsUTF8 = isUTF8;
	}
	
	public JobExtraInfo getJobExtraInfo(boolean fixName) {
		// The result is cached on first call, so fixName only takes effect then; later calls
		// return the same object and never rename.
		if (extraInfo == null) {
			extraInfo = JobExtraInfoContainer.getInstance().getJobExtraInfo(this.getLibID(),this.getName(),fixName);
			
			if (fixName) {
				setName(extraInfo.getBmxJobName());
			}
		}
		
		return extraInfo;
	}
	
	public boolean equals(Object o) {
		if (o instanceof BMXBasicJobData) {
			BMXBasicJobData otherData = (BMXBasicJobData)o;
			// Dispatches to the typed overload below, which requires matching LibIDs and names.
			return this.equals(otherData);
		} else {
			return false;
		}
	}
	
	public boolean equals(BMXBasicJobData otherData) {
		return this.equalsLibID(otherData.getLibID()) && otherData.getName().equals(this.getName());
	}	
	
	public boolean equalsLibID(LibID otherID) {
		return libID.equalsLibID(otherID);
	}
	
	public String toString() {
		return getName();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
	
	public byte [] getNameBytes() {
		try {
			return this.name.getBytes(nameIsUTF8?"UTF-8":"ISO-8859-15");
		} catch(java.io.UnsupportedEncodingException uee) {
			uee.printStackTrace();
			return this.name.getBytes();
		}
	}
	
	public boolean getNameIsUTF8() {
		return this.nameIsUTF8;
	}

	public LibID getLibID() {
		return this.libID;
	}

	public boolean equalsLibID(BMXBasicJobData otherData) {
		if ((this.libID.equalsLibID(otherData.getLibID())) &&
			(this.name.equals(otherData.name))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int compareTo(BMXBasicJobData another) {
		// Orders by name only, so two jobs with different LibIDs but equal names compare as 0 even
		// though equals returns false.
		return this.toString().compareTo(another.toString());
	}
	
}
