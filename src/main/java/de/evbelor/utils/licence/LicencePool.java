package de.evbelor.utils.licence;

import de.pelravan.globals.utils.Base64;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Poolobjekt für die Licencen der EVBELOR.
 * <p>
 * Durch einen LicencePool wird die Dokumentremisierung gewährleistet, d.h. es
 * exstiert lediglich eine lokale Repräsentation der Lizenzdatei. Zudem erzeugt der 
 * LicencePool weitere nützliche Optimierungen.
 * <p>
 * Die LicencePool implementiert das Singleton Pattern.
 * 
 */
public class LicencePool {
	/**
	 * Standardpfad für die Lizenzdatei im EIBSERVER.
	 */
	public static final String LICENCE_FILE_HTTP_PATH = "/licence/licence.xml";
	
	/**
	 * Status für eine nicht aktive Lizenz.
	 */
	public static final int STATE_INACTIVE = 0;
	/**
	 * Status für eine aktive Lizenz.
	 */
	public static final int STATE_ACTIVE = 1;
	/**
	 * Status für eine aktive Demo Lizenz.
	 */
	public static final int STATE_DEMO_ACTIVE = 2;
	/**
	 * Status für eine ungültige Lizenz. Status für eine Demolizenz die
	 * nicht mehr gültig ist. Das Ablaufdatum ist erreicht. Die Lizenz ist somit
	 * ungültig.
	 */
	public static final int STATE_DEMO_EXPIRED = 3;
	/**
	 * Key zur Identifizierung des EVBELOR Raumbediensystems.
	 */
	public static final String KEY_RAP = "rap";
	/**
	 * Key zur Identifizierung der EVBELOR iPhone Applikation.
	 */
	public static final String KEY_HIC_PHONE = "hic.iphone";
	
	// Singleton instance
	private static LicencePool instance = null;
	
	// jdom Strukture für die Lizenzdatei
	private Document doc;
	// Basis Url des Eibports. Wird für das Laden der Datei benötigt.
	private URL baseURL;
	// Gibt an ob die eigentlichen Lizenzklassen listen aus der Lizenzdatei erzeugt wurden
	private boolean licencesParsed = false;
	// Gibt an ob eine Lizenzdatei geladen wurde
	private boolean licenceFileLoaded = false;
	// Instanzen der Licencen.
	private HashMap<String, Object> licences = new HashMap<String, Object>();
	
	// Konstruktor für das Singletonobjekt.
	private LicencePool(URL baseUrl) {
		baseURL = baseUrl;
	}
	
	/**
	 * Liefert das Erstellungsdatum der Lizenzdatei.
	 * 
	 * @return Erstellungsdatum
	 */
	public Date getCreation() {
		Long val = Long.parseLong(doc.getRootElement().getChildText("creation"));
		return new Date(val);
	}
	
	/**
	 * Gibt an ob eine Lizenzdatei vorhanden bzw. korrekt geladen wurde.
	 * 
	 * @return true, wenn eine Lizenzdatei vorhanden ist
	 */
	public boolean isAvailable() {
		return licenceFileLoaded;
	}
	
	/**
	 * Liefert die ID des Besitzers der Lizenzdatei.
	 * Diese ID wird jeweils zuvor festgelegt. Jeder Evbelor besitzt ein individuelles Schlüsselpaar.
	 * Die ID entspricht dem index des Zertifikats oder Schlüsselpaares.
	 * 
	 * @return die ID des Besitzers
	 */
	public int getOwnerId() {
		String val = doc.getRootElement().getChildText("ownerId");
		if (val != null) {
			return Integer.parseInt(val);
		} else {
			return -1;
		}
	}
	
	/**
	 * Liefert den Namen des Unternehmens.
	 * 
	 * @return Unternehmen
	 */
	public String getCompany() {
		return doc.getRootElement().getChildText("company");
	}
	
	/**
	 * Liefert den Namen des Kunden.
	 * 
	 * @return Kunde
	 */
	public String getCustomer() {
		return doc.getRootElement().getChildText("customer");
	}
	
	/**
	 * Liefert den Namen des Projektes, in welchem der Evbelor zum Einsatz kommt. z.B. Musterhaus.
	 * 
	 * @return Projekt
	 */
	public String getProject() {
		return doc.getRootElement().getChildText("project");
	}
	
	/**
	 * Liefert zusätzliche Daten der Lizenzdatei.
	 * Kann frei genutzt werden, um Informationen im Evbelor zu hinterlegen.
	 * 
	 * @return Daten
	 */
	public String getData() {
		String val = doc.getRootElement().getChildText("data");
		if (val == null) {
			return null;
		}
		try {
			return new String(Base64.fromBase64(val), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	/**
	 * Liefert die Schlüssel für Lizenzpunkte. Diese Schlüssel können im Bereich
	 * der Lizenzierung in der Administationssoftware angezeigt werden.
	 * 
	 * @return Schlüssel für Lizenzpunkte
	 */
	public String[] getLicenceKeys() {
		if (!licencesParsed) {
			parseLicences();
		}
		return licences.keySet().toArray(new String[licences.size()]);
	}
	
	/**
	 * Liefert die Beschreibung für einen Lizenzpunkt.
	 * Diese Beschreibung kann im Bereich <b>Lizenzierung</b> der Administationssoftware
	 * angezeigt werden.
	 * 
	 * @param key
	 *            der Schlüssel für den Lizenzpunkt
	 * @return die Beschreibung oder null, wenn die Lizenz nicht existiert oder die Datei nicht eingelesen wurde
	 */
	public String getLicenceDescription(String key) {
		if (!licencesParsed) {
			parseLicences();
		}
		Element licence = (Element) licences.get(key);
		if (licence == null) {
			return null;
		}
		return licence.getChildText("description");
	}
	
	/**
	 * Liefert den Status eines Lizenzpunktes.
	 * 
	 * STATE_INACTIVE = 0, STATE_ACTIVE = 1, STATE_DEMO_ACTIVE = 2, STATE_DEMO_EXPIRED = 3
	 * 
	 * @see #STATE_INACTIVE
	 * @see #STATE_ACTIVE
	 * @see #STATE_DEMO_ACTIVE
	 * @see #STATE_DEMO_EXPIRED
	 * @param key
	 *            der Schlüssel für den Lizenzpunkt
	 * @return gibt an, ob die Lizenz gültig ist und aktiviert ist.
	 */
	public int getLicenceState(String key, String lang) {
		if (!licencesParsed) {
			parseLicences();
		}
		if (licences.get(key) == null) {
			return STATE_INACTIVE;
		}
		String data = getData();
		if (data != null && data.length() > 0 && !lang.equals(data)) {
			return STATE_INACTIVE;
		}
		if (getExpiredDate(key) != null) {
			// Es existiert ein Ablaufdatum. Ist die Lizenz bereits abgelaufen?
			if (getExpiredDate(key).before(new Date())) {
				return STATE_DEMO_EXPIRED;
			} else {
				return STATE_DEMO_ACTIVE;
			}
		} else {
			return STATE_ACTIVE;
		}
	}
	
	/**
	 * Liefert das Ablaufdatum für einen Lizenzpunkt.
	 * Ist null, wenn kein Ablaufdatum gesetzt wurde.
	 * 
	 * @param key
	 *            der Schlüssel für den Lizenzpunkt
	 * @return das Ablaufdatum oder null
	 */
	public Date getExpiredDate(String key) {
		if (!licencesParsed) {
			parseLicences();
		}
		if (licences.get(key) != null) {
			String val = ((Element) licences.get(key)).getChildText("expires");
			if (val != null) {
				long result = Long.parseLong(val);
				return new Date(result);
			}
		}
		return null;
	}
	
	// Liest alle Licence Elemente ein und erzeugt die entsprechenden
	// Lizenzpunkt Listen. Erspart Suchaufwand!
	private void parseLicences() {
		if (doc == null) {
			return;
		}
		List licenceLst = doc.getRootElement().getChildren("licence");
		
		for (int i = 0; i < licenceLst.size(); i++) {
			licences.put(((Element) licenceLst.get(i)).getChildText("product"), licenceLst.get(i));
		}
	}
	
	// Lädt die Licence Datei
	private void loadLicence(URL baseUrl, boolean refresh) {
		licenceFileLoaded = false;
		// Bereits eingelesene Lizenzpunkte löschen
		licences.clear();
		licencesParsed = false;
		try {
			URL url = new URL(baseUrl, LICENCE_FILE_HTTP_PATH);
			URLConnection connection = url.openConnection();
			connection.setUseCaches(false);
			SAXBuilder builder = new SAXBuilder();
			// Externe Entitäten nicht auflösen
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = builder.build(connection.getInputStream());
			licenceFileLoaded = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			System.out.println("No licencefile found!");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JDOMException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lädt die Lizenzdatei vom EVBELOR neu. 
	 * 
	 * @param refresh wird nicht ausgewertet
	 */
	public void reload(boolean refresh) {
		licencesParsed = false;
		loadLicence(baseURL, refresh);
	}
	
	/**
	 * Gibt die Lizenzdatei wieder frei.
	 */
	public void dispose() {
		instance = null;	
	}
	
	/**
	 * Liefert die Instanz des LicencePool's.
	 * 
	 * @return gemeinsame Instanz
	 */
	public static LicencePool getInstance(URL baseUrl, boolean load, boolean refresh) {
		if (instance == null) {
			instance = new LicencePool(baseUrl);
		}
		if (load) {
			instance.loadLicence(baseUrl, refresh);
		}
		return instance;
	}
}
