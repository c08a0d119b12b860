package de.evbelor.components.localization;

import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Hilfsmethoden für die hochgeladenen Sprachen eines Geräts.
 */
public class LocalizationTools {

	/**
	 * Liefert die Sprachen, die der Index (localization.xml) aufführt: je Element language
	 * die Sprache seines Attributs lang.
	 * 
	 * @param doc
	 *            der Index, &lt;localizations&gt;&lt;language lang="xx"&gt;Messages_xx.properties.zip&lt;/language&gt;...
	 */
	public static Locale[] getLocalizations(Document doc) {
		List<Element> languages = doc.getRootElement().getChildren("language");
		Locale[] locales = new Locale[languages.size()];
		for (int i = 0; i < locales.length; i++)
			locales[i] = new Locale(languages.get(i).getAttributeValue("lang"));
		return locales;
	}
}
