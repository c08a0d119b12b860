/*
 * Stand-in for the Matrix licence dongle (see README and ../shared/STANDINS.md): no dongle is
 * attached to these machines, so init always refuses and no licence can be read.
 */
package de.pelravan.matrix;

import de.pelravan.matrix.exceptions.DPParseException;
import de.pelravan.matrix.exceptions.DongleProtectException;

public class DongleProtect {

	/**
	 * Verbindet mit dem Dongle.
	 * 
	 * @param config
	 *            Konfiguration des Dongles, null für die Vorgabe
	 * @throws DongleProtectException
	 *             immer: kein Dongle angeschlossen
	 */
	public void init(String config) throws DongleProtectException {
		throw new DongleProtectException("no Matrix dongle attached");
	}

	/**
	 * Liefert eine Lizenz-Eigenschaft des Dongles.
	 * 
	 * @throws DongleProtectException
	 *             immer: kein Dongle angeschlossen
	 */
	public boolean getProperty(int application, int property) throws DPParseException, DongleProtectException {
		throw new DongleProtectException("no Matrix dongle attached");
	}
}
