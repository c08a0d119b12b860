package de.evbelor.utils.localization;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.zip.ZipInputStream;

/**
 * Hilfsklasse für die Behandlung von Lokalisierungen.
 */
public class Messages {
	private ResourceBundle messages;
	private PropertyResourceBundle externalMessages;

	/**
	 * Konstruktor. Lädt das ResourceBundle zum Basisnamen für die Systemsprache.
	 * 
	 * @param name
	 *            Der Basisnmame für die ResourceBundles.
	 */
	public Messages(String name) {
		super();
		try {
			// If no bundle exists for this base name, messages stays null, and lookups fall back
			// to the external bundle or to the "!key!" marker.
			messages = ResourceBundle.getBundle(name, Locale.getDefault());
		} catch (MissingResourceException e) {
			// nothing
		}
	}
	
	/**
	 * Fügt eine externe Lokalisierung im Datenstrom hinzu.
	 * In diesem Datenstrom müssen die Zeichen mit UTF-8 codiert sein.
	 * Dieser Datenstrom muss zudem komprimiert sein.
	 * @param url
	 * 			  der Url zum Download für eine zip gepackte Datei mit Einträge im Propertie File Format.
	 */
	public void addZippedLanguage(URL url) {
		ZipInputStream inputStream = null;
		try {
			System.out.println("looking for localization: " + url);
			URLConnection connection = url.openConnection();
			connection.setUseCaches(false);
			inputStream = new ZipInputStream(connection.getInputStream());
			// Only the first zip entry is read. Its bytes are parsed as properties text.
			inputStream.getNextEntry();
			InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
			externalMessages = new PropertyResourceBundle(reader);
		} catch (IOException e) {
			System.out.println("No external localization found.");;
		}
		finally{
			// The catch also absorbs the case where the stream was never opened.
			try { inputStream.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Liefert die Systemsprache.
	 * 
	 * @return Aktuelle Systemsprache
	 */
	public static String getLang() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Liefert einen Mnemonic für das Label.
	 * 
	 * @param key
	 *            der Schlüssel für den Eintrag
	 * @return den vorgegebenen Mnemonic oder 0
	 */
	public char getMnemonic(String key) {
		String result = getString(key);
		// An empty entry yields the character '0'. A missing key yields '!', the first character
		// of the "!key!" marker.
		if (result.length() == 0) {
			result = "0";
		}
		return result.charAt(0);
	}

	/**
	 * Liefert einen Text für das Label.
	 * 
	 * @param key
	 *            der Schlüssel für den Eintrag
	 * @return einen Text oder den Schlüssel zwischen Ausrufezeichen
	 */
	public String getString(String key) {
		String result = null;
		// Lowercasing with a fixed locale keeps lookups independent of the default locale, so
		// bundle keys must be lowercase.
		key = key.toLowerCase(Locale.ENGLISH);
		if(messages != null || externalMessages != null){
			try {
				if(externalMessages == null){
					result = messages.getString(key);
				}else{
					try{
						// External entries take precedence. A key missing there falls back to the
						// bundled resource.
						result = externalMessages.getString(key);
					}catch(MissingResourceException e){
						if(messages != null)
							result = messages.getString(key);
					}
				}
			} catch (MissingResourceException e) {
				//nothing
			}
		}
		if (result == null) {
			// Index 1 is the direct caller of getString, so a lookup through getMnemonic reports
			// Messages itself.
			System.err.println("Localization missing for: " + key  + " (" + new Throwable().getStackTrace()[1].getClassName() + ")");
			// For example, key "ok" becomes "!ok!".
			result = '!' + key + '!';
		}
		return result;
	}
}
