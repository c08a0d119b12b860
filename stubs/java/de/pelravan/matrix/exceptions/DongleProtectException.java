/*
 * Part of the stand-in for the Matrix licence dongle (see DongleProtect).
 */
package de.pelravan.matrix.exceptions;

/**
 * Der Dongle ist nicht verfügbar.
 */
public class DongleProtectException extends Exception {

	public DongleProtectException(String message) {
		super(message);
	}
}
