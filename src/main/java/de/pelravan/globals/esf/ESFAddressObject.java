package de.pelravan.globals.esf;

import de.pelravan.globals.deprecated.eibaddress.IllegalAddressException;
import de.pelravan.globals.knx.address.EIBAddressObject2;

/**
 * Adressobjekt, das seine Adressen mit den Namen aus den ESF-Daten beschreibt.
 */
public class ESFAddressObject extends EIBAddressObject2 {

	private ESFData esfData;
	private int type;

	/**
	 * Konstruktor.
	 * 
	 * @param esfData
	 *            ESF-Daten mit den Namen der Gruppenadressen.
	 * @param type
	 *            TYPE_ADDRESSOBJECT (Adresse mit Hoeradressen) oder TYPE_ADDRESS (eine Adresse).
	 * @param addressObjectString
	 *            Adressobjekt als Text, leer fuer keine Adresse.
	 * @throws IllegalAddressException
	 *             wenn der Text kein gueltiges Adressobjekt dieses Typs ist.
	 */
	public ESFAddressObject(ESFData esfData, int type, String addressObjectString) throws IllegalAddressException {
		super(addressObjectString);
		this.esfData = esfData;
		this.type = type;

		if (addressObjectString.length() > 0 && (!isValidAddressObjectString(addressObjectString)
				|| (type == TYPE_ADDRESS && getAddressCount() > 1))) {
			throw new IllegalAddressException("illegal address object: " + addressObjectString);
		}
	}

	/**
	 * Liefert den Typ: TYPE_ADDRESSOBJECT oder TYPE_ADDRESS.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Liefert die Namen der Gruppenadressen dieses Objekts aus den ESF-Daten, durch Komma
	 * getrennt ("" wenn keine bekannt ist).
	 */
	public String getDescription() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < getAddressCount(); i++) {
			String title = esfData.getSubName(getAddress(i).getIntAddress());
			if (title.length() > 0) {
				if (buf.length() > 0)
					buf.append(", ");
				buf.append(title);
			}
		}
		return buf.toString();
	}
}
