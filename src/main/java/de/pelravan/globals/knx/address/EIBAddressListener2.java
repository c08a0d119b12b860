package de.pelravan.globals.knx.address;

/**
 * Listener, der informiert wird, wenn fuer ein EIBAddressObject2 ein neues Telegramm angekommen ist.
 */
public interface EIBAddressListener2 {

	/**
	 * Das Adressobjekt hat ein neues Telegramm erhalten (siehe
	 * {@link EIBAddressObject2#getLastTelegram()}).
	 * 
	 * @param addressObject
	 *            Aktualisiertes Adressobjekt.
	 */
	public void addressUpdated(EIBAddressObject2 addressObject);
}
