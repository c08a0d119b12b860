package de.pelravan.globals.esf;

import java.util.EventListener;

/**
 * Listener, der ueber Aenderungen der ESF-Daten informiert wird.
 */
public interface EsfDataListener extends EventListener {

	/**
	 * Die Daten wurden als Ganzes geaendert (geleert oder neu gelesen).
	 */
	public void esfDataChanged();

	/**
	 * Eine Gruppenadresse wurde hinzugefuegt.
	 */
	public void esfElementAdded(ESFElement esfElement);

	/**
	 * Eine Gruppenadresse wurde geaendert.
	 */
	public void esfElementChanged(ESFElement esfElement);

	/**
	 * Eine Gruppenadresse wurde entfernt.
	 */
	public void esfElementRemoved(ESFElement esfElement);

	/**
	 * Der Name einer Hauptgruppe wurde geaendert.
	 */
	public void esfMainGroupChanged(MainGroup mainGroup);

	/**
	 * Der Name einer Mittelgruppe wurde geaendert.
	 */
	public void esfMiddleGroupChanged(MiddleGroup middleGroup);
}
