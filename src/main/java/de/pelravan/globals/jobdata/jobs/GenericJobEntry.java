/*
 * Names one job inside a package. magic and uuid are fixed at construction, while name and the
 * owning package can change later; pkg stays null until setPackage is called.
 */
package de.pelravan.globals.jobdata.jobs;

public class GenericJobEntry {
	private GenericJobPackage pkg;
	
	private int magic;
	private String uuid;
	private String name;
	
	public GenericJobEntry(int magic, String uuid, String name) {
		this.magic = magic;
		this.uuid = uuid;
		this.name = name;
		// Each construction prints the name to standard output.
		System.out.println("ENTRYNAME : " + name);
	}

	public int getMagic() {
		return magic;
	}

	public String getUUID() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GenericJobPackage getPackage() {
		return pkg;
	}

	public void setPackage(GenericJobPackage pkg) {
		this.pkg = pkg;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
