package de.pelravan.globals.esf;

/**
 * Hauptgruppe der ESF-Daten mit ihren acht Mittelgruppen.
 */
public class MainGroup {

	/** Name der Hauptgruppe, ohne Namen die Gruppennummer. */
	public String title;

	/** Gruppennummer (0-31). */
	public int index;

	/** Mittelgruppen, Index = Gruppennummer. */
	public MiddleGroup[] middleGroup = new MiddleGroup[8];

	/**
	 * Konstruktor.
	 * 
	 * @param index
	 *            Gruppennummer.
	 */
	public MainGroup(int index) {
		this.index = index;
		this.title = String.valueOf(index);
		for (int i = 0; i < middleGroup.length; i++)
			middleGroup[i] = new MiddleGroup(i);
	}

	/**
	 * Liefert den Namen (so zeigen ihn Auswahllisten und Baum).
	 */
	public String toString() {
		return title;
	}
}
