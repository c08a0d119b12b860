package de.pelravan.globals.esf;

/**
 * Mittelgruppe einer Hauptgruppe der ESF-Daten.
 */
public class MiddleGroup {

	/** Name der Mittelgruppe, ohne Namen die Gruppennummer. */
	public String title;

	/** Gruppennummer (0-7). */
	public int index;

	/**
	 * Konstruktor.
	 * 
	 * @param index
	 *            Gruppennummer.
	 */
	public MiddleGroup(int index) {
		this.index = index;
		this.title = String.valueOf(index);
	}

	/**
	 * Liefert den Namen (so zeigen ihn Auswahllisten und Baum).
	 */
	public String toString() {
		return title;
	}
}
