package de.pelravan.globals;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash der Passwörter in users.xml (Attribut pwsec).
 */
public class HashUtils {

	/**
	 * Liefert den pwsec-Hash eines Benutzers: SHA-256 über Benutzername, ":" und Passwort
	 * (UTF-8), als Hex in Kleinbuchstaben wie HexUtils.getHex.
	 */
	public static String doHash(String username, char[] password) {
		try {
			byte[] text = (username + ":" + new String(password)).getBytes(Charset.forName("UTF-8"));
			return HexUtils.getHex(MessageDigest.getInstance("SHA-256").digest(text));
		} catch (NoSuchAlgorithmException e) {
			// jede Java-Plattform kennt SHA-256
			throw new IllegalStateException(e);
		}
	}
}
