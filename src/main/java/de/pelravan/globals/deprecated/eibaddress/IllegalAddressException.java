package de.pelravan.globals.deprecated.eibaddress;

/**
 * Wird geworfen, wenn ein Text kein gültiges Adressobjekt ist.
 */
public class IllegalAddressException extends Exception {

	public IllegalAddressException(String message) {
		super(message);
	}
}
