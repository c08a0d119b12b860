package de.pelravan.globals.deprecated.eibaddress;

import de.pelravan.globals.knx.address.EIBAddressObject2;

/**
 * Ein Adressobjekt in Textform, z.B. "1/2/3(1/2/4)".
 * 
 * @deprecated EIBAddressObject2 ist die neue Version.
 */
@Deprecated
public class AddressObject {

	private String addressString;

	/**
	 * Konstruktor.
	 * 
	 * @param addressString
	 *            das Adressobjekt in der Textform, die EIBAddressObject2 liest
	 * @throws IllegalAddressException
	 *             wenn der Text kein gültiges Adressobjekt ist
	 */
	public AddressObject(String addressString) throws IllegalAddressException {
		if (!EIBAddressObject2.isValidAddressObjectString(addressString)) {
			throw new IllegalAddressException("illegal address object: " + addressString);
		}
		this.addressString = addressString;
	}

	public String getAddressString() {
		return addressString;
	}
}
