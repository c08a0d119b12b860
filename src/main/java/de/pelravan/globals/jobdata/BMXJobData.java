/*
 * Extends the basic job data with a parameter block and a list of address objects, reading and
 * writing the full binary package. The layout, all 16-bit values little-endian, is a total length
 * at 0, LibID at 2, 16-byte name at 6, parameter length at 22, parameters from 24, then an address
 * length word and 28-byte address slots. Parsing clamps every declared length to the bytes
 * actually present; getDataPackage rebuilds the same layout from the current fields.
 */
package de.pelravan.globals.jobdata;

import de.pelravan.globals.deprecated.eibaddress.AddressObject;
import de.pelravan.globals.deprecated.eibaddress.IllegalAddressException;
import de.pelravan.globals.knx.address.EIBAddressObject2;

import java.util.ArrayList;

public class BMXJobData extends BMXBasicJobData {
	private byte [] param;

	private ArrayList<EIBAddressObject2> addressObjects = new ArrayList<EIBAddressObject2>();
	
	public BMXJobData(LibID id, String name, boolean isUTF8, byte[] param) {
		// Only this constructor trims the name; names parsed from packages keep any spaces.
		super(id, name.trim(), isUTF8);
		this.param = param;
	}
	
	public BMXJobData(byte[] packageData) {
		super(packageData);
		// A null LibID means the package was under 6 bytes; param then stays null.
		if (libID == null) {
			return;
		}
		
		//read param data
		if (packageData.length < 24) {
			param = new byte[0];
			return;
		}
		// Bytes 0x05, 0x00 at offsets 22 and 23 give 5; a declared 300 with only 50 bytes left is
		// clamped to 50.
		int paramLen = ((packageData[22+1]&0xff)<<8) | (packageData[22]&0xff);
		paramLen = Math.min(paramLen, packageData.length - 24);
		
		param = new byte[paramLen];
		System.arraycopy(packageData, 24, param, 0, paramLen);
		
		//read knxAddress data
		if (packageData.length < 26 + paramLen) {
			return;
		}
		int addrLen = (((packageData[24 + paramLen + 1]&0xff)<<8) | (packageData[24 + paramLen]&0xff));
		// Only whole 28-byte slots are read: a declared length of 60 gives 2 addresses and the
		// partial third is ignored.
		int addrCnt = Math.min(addrLen/28, (packageData.length - 26 - paramLen)/28);
		
		for(int i=0;i<addrCnt;i++) {
			int base = 26 + paramLen + i*28;
			int offset =  0;
			int [] newObj = new int[5];
			// Only the first 10 bytes of each slot are read, as five 16-bit values; the other 18
			// are skipped.
			for(int k=0;k<5;k++) {
				byte low  = packageData[base+offset];
				byte high = packageData[base+offset+1];
				offset+=2;
				newObj[k] = (((high&0xff)<<8) | (low&0xff));
			}
			addressObjects.add(new EIBAddressObject2(newObj));
		}
	}

	public byte[] getDataPackage() {
		int paramLen = param.length;
		int knxAddrLen = addressObjects.size()*28;
		
		// E.g. a 3-byte parameter block and one address give 2+4+16+2+3+2+28 = 57 bytes.
		byte [] packageData = new byte[2 + 4 + 16 + 2 + paramLen + 2 + knxAddrLen];
		
		// The length word counts the whole package, including these two bytes.
		packageData[0] = (byte)(packageData.length&0xff);
		packageData[1] = (byte)((packageData.length>>8)&0xff);
		
		byte [] libID = this.libID.getLibID();
		System.arraycopy(libID, 0, packageData, 2, 4);
		
		// The name is encoded as UTF-8 or ISO-8859-15, as nameIsUTF8 selects.
		System.arraycopy(this.getNameBytes(), 0, packageData, 6, this.getNameBytes().length);
		//missing bytes will be null-bytes, which is ok
		
		packageData[22+0] = (byte)(paramLen&0xff);
		packageData[22+1] = (byte)((paramLen >> 8)&0xff);
		System.arraycopy(param, 0, packageData, 24, paramLen);
		packageData[24+paramLen+0] = (byte)(knxAddrLen&0xff);
		packageData[24+paramLen+1] = (byte)((knxAddrLen >> 8)&0xff);
		for (int i=0;i<addressObjects.size();i++) {
			//preparing address bytes:
			int [] ad;
			if (addressObjects.get(i) != null) {
				ad = addressObjects.get(i).getAddressObjectAsInteger();
			} else {
				// A null entry still takes its 28-byte slot and is written as zeros.
				ad = new int[0];
			}
			int base = 26 + paramLen + i*28;
			int cnt = 0;
			for(int k=0;k<ad.length;k++) {
				packageData[base + cnt++] = (byte)(ad[k]&0xff);
				// Each value keeps only its low 16 bits, written low byte first.
				packageData[base + cnt++] = (byte)((ad[k]&0xff00)>>8);
			}
			//rest will be 0's
		}
		
		return packageData;
	}

	public int getAddressObjectCount() {
		return addressObjects.size();
	}
	
	public EIBAddressObject2 getEIBAddressObject2(int client) {
		// No bounds check: an index past the end throws ArrayList's IndexOutOfBoundsException.
		return addressObjects.get(client);
	}
	
	/**
	 * @deprecated This method should not be used anymore. EIBAddressObject2 is the new version to use.
	 */
	@Deprecated
	public AddressObject getAddressObject(int client) {
		// Returns null for an index past the end or an address string that AddressObject rejects.
		if (client>=addressObjects.size()) return null;
		try {
			return new AddressObject(addressObjects.get(client).getAddressObjectAsString());
		} catch (IllegalAddressException e) {
			return null;
		}
	}
	
	public void addEIBAddressObject2(EIBAddressObject2 obj) {
		addressObjects.add(obj);
	}
	
	/**
	 * @deprecated This method should not be used anymore. EIBAddressObject2 is the new version to use.
	 */
	@Deprecated
	public void addAddressObject(AddressObject obj) {
		addressObjects.add(new EIBAddressObject2(obj.getAddressString()));
	}
	
	/**
	 * Adds a DUMMY Address-Object!!!
	 * It has no contents, just a 0 in length.
	 */
	public void addAddressObjectDummy() {
		// The dummy is still counted and serialized as a 28-byte slot of zeros.
		addressObjects.add(new EIBAddressObject2(new int[0]));
	}

	public byte[] getParam() {
		// Returns the stored array itself, so changes by the caller appear in later packages.
		return param;
	}
}
