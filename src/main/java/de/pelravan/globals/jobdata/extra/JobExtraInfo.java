package de.pelravan.globals.jobdata.extra;

import de.pelravan.globals.jobdata.LibID;

/**
 * Zusatzinformationen (Name, Kommentar) zu einer Verknüpfung auf dem Server.
 */
public class JobExtraInfo {

	private int id;
	private LibID libId;
	private String name;
	private String comment = "";

	/**
	 * Konstruktor.
	 * 
	 * @param id
	 *            Kennung der Zusatzinformation
	 * @param libId
	 *            Bibliothek der Verknüpfung
	 * @param name
	 *            Name der Verknüpfung
	 */
	public JobExtraInfo(int id, LibID libId, String name) {
		this.id = id;
		this.libId = libId;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public LibID getLibId() {
		return libId;
	}

	public String getName() {
		return name;
	}

	/**
	 * Liefert den Namen der Verknüpfung auf dem Server: der Name, auf 10 Zeichen gebracht,
	 * gefolgt von der Kennung in 5 Hex-Ziffern (siehe JobExtraInfoContainer.intToName).
	 */
	public String getBmxJobName() {
		return JobExtraInfoContainer.intToName(name, id);
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
