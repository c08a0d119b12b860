package de.evbelor.login;

/**
 * Bewertet die Stärke eines Passworts.
 */
public class PasswordCheck {

	/** Länge, ab der ein Passwort die volle Längenbewertung erhält */
	private static final int FULL_LENGTH = 12;

	/**
	 * Liefert die Stärke eines Passworts zwischen 0 und 1: der Anteil der Länge an 12 Zeichen
	 * (höchstens 1) mal der Anteil der benutzten Zeichenklassen (Kleinbuchstaben,
	 * Großbuchstaben, Ziffern, andere Zeichen) an allen vier.
	 */
	public static double check(String password) {
		boolean lower = false, upper = false, digit = false, other = false;
		for (char c : password.toCharArray()) {
			if (Character.isLowerCase(c))
				lower = true;
			else if (Character.isUpperCase(c))
				upper = true;
			else if (Character.isDigit(c))
				digit = true;
			else
				other = true;
		}
		int classes = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
		return Math.min(password.length(), FULL_LENGTH) / (double) FULL_LENGTH * classes / 4;
	}
}
