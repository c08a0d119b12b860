/*
 * Identifies a job library by three parts: main, id and version. It converts them to and from a
 * four-byte little-endian array ordered version, id, main low byte, main high byte. It also
 * converts to and from a packed int with version in bits 0 to 7, id in bits 8 to 15 and main from
 * bit 16. Comparison goes through equalsLibID, not equals.
 */
package de.pelravan.globals.jobdata;

public class LibID {
	private int version;
	private int main;
	private int id;
	
	public LibID(byte[] libID){
		this.main    = (libID[2]&0xff) | ((libID[3]&0xff)<<8);
		this.id      = libID[1];
		this.version = libID[0];
	}
	
	public LibID(int libIDmain, int libID, int version){
		this.main    = libIDmain;
		this.id      = libID;
		this.version = version;
	}
	
	public LibID(int libIDMagic) {
		this.version = libIDMagic & 0xff;      // 0x000000ff
		this.id = (libIDMagic >> 8) & 0xff;    // 0x0000ff00
		this.main = (libIDMagic >> 16) & 0xff; // 0x00ff0000
	}
	
	public byte [] getLibID() {
		byte [] libID = new byte[4];
		libID[0] = (byte)version;
		libID[1] = (byte)id;
		libID[2] = (byte)(main&0xff);
		libID[3] = (byte)((main&0xff00)>>8);
		
		return libID;
	}
	
	public int getMagic() {
		// Packs without masking, so LibID(0x02, 0x12, 1) gives 0x021201, and LibID(0x021201)
		// restores the same parts. The int constructor keeps only eight bits of main.
		return version | (id << 8) | (main << 16);
	}
	
	public String toString() {
		return "libMain: "+Integer.toHexString(main)+"\n"+
			   "libID: "+Integer.toHexString(id)+"\n"+
			   "version: "+Integer.toHexString(version);
	}

	public int getVersion() {
		return version;
	}

	public int getMain() {
		return main;
	}

	public int getID() {
		return this.id;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean equalsLibID(LibID libID) {
		return (this.main == libID.main) && (this.id == libID.id) && (this.version == libID.version);
	}
	
	public boolean equalsVersion(LibID libID) {
		return this.version == libID.version;
	}
	
	public boolean equalsAll(LibID other) {
		return equalsLibID(other) && equalsVersion(other);
	}	
}
