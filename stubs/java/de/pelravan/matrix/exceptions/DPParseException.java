/*
 * Part of the stand-in for the Matrix licence dongle (see DongleProtect).
 */
package de.pelravan.matrix.exceptions;

/**
 * Die Daten des Dongles konnten nicht gelesen werden.
 */
public class DPParseException extends Exception {
}
