package de.pelravan.globals.esf;

import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.datatype.DataType;

/**
 * Eine Gruppenadresse der ESF-Daten: Name, Adresse und Datentyp.
 */
public class ESFElement {

	private String title = "";
	private int address;
	private DataType<?> dataType = DataType.getUnknown();

	/**
	 * Liefert den Namen der Gruppenadresse.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Setzt den Namen der Gruppenadresse.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Liefert die Gruppenadresse.
	 */
	public EIBAddress2 getAddress() {
		return EIBAddress2.getAddress(address);
	}

	/**
	 * Setzt die Gruppenadresse.
	 * 
	 * @param address
	 *            Adresse als Integer.
	 */
	public void setAddress(int address) {
		this.address = address;
	}

	/**
	 * Liefert den Datentyp (DT_Unknown, solange keiner gesetzt ist).
	 */
	public DataType<?> getDataType() {
		return dataType;
	}

	/**
	 * Setzt den Datentyp.
	 */
	public void setDataType(DataType<?> dataType) {
		this.dataType = dataType;
	}

	/**
	 * Liefert den Namen (so zeigt ihn der Baum).
	 */
	public String toString() {
		return title;
	}
}
