package de.evbelor.components;

import de.pelravan.globals.knx.address.EIBAddress2;

import javax.swing.JTextField;

/**
 * Textfeld fuer eine Gruppenadresse; isValid prueft den Inhalt.
 */
public class MyTextField extends JTextField {

	/**
	 * Konstruktor.
	 * 
	 * @param columns
	 *            Breite in Spalten.
	 */
	public MyTextField(int columns) {
		super(columns);
	}

	/**
	 * Prueft, ob der Text eine gueltige Gruppenadresse ist (ueberschreibt die
	 * Layout-Gueltigkeit von Component).
	 */
	public boolean isValid() {
		// schon aus dem Konstruktor von JTextComponent gerufen, dann ohne Dokument
		return getDocument() != null && EIBAddress2.isValid(getText());
	}
}
