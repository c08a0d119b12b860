package de.pelravan.globals.esf;

import java.awt.Component;
import java.nio.charset.Charset;

import javax.swing.JOptionPane;

/**
 * Auswahl des Zeichensatzes einer ESF-Datei (die ETS schreibt sie in der Codepage von
 * Windows).
 */
public class ESFCharsetSelection {

	public static String STRING_CHARSET_SELECT = "Select the character set of the ESF file:";
	public static String STRING_CHARSET_DEFAULT = "Default (Western European)";
	public static String STRING_CHARSET_CYRILLIC = "Cyrillic";
	public static String STRING_CHARSET_GREEK = "Greek";
	public static String STRING_CHARSET_TURKISH = "Turkish";
	public static String STRING_CHARSET_BALTIC = "Baltic";
	public static String STRING_CHARSET_UTF8 = "UTF-8";

	/**
	 * Fragt nach dem Zeichensatz.
	 * 
	 * @param parent
	 *            Komponente, ueber der der Dialog erscheint.
	 * @return der gewaehlte Zeichensatz, bei Abbruch der voreingestellte.
	 */
	public static Charset showCharsetSelection(Component parent) {
		String[] labels = { STRING_CHARSET_DEFAULT, STRING_CHARSET_CYRILLIC, STRING_CHARSET_GREEK,
				STRING_CHARSET_TURKISH, STRING_CHARSET_BALTIC, STRING_CHARSET_UTF8 };
		String[] charsets = { "windows-1252", "windows-1251", "windows-1253", "windows-1254", "windows-1257", "UTF-8" };

		Object selection = JOptionPane.showInputDialog(parent, STRING_CHARSET_SELECT, null,
				JOptionPane.QUESTION_MESSAGE, null, labels, labels[0]);
		for (int i = 0; i < labels.length; i++)
			if (labels[i].equals(selection))
				return Charset.forName(charsets[i]);
		return Charset.forName(charsets[0]);
	}
}
