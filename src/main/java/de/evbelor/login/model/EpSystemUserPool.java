package de.evbelor.login.model;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Die Benutzer eines Geräts aus seiner users.xml.
 */
public class EpSystemUserPool {

	private Document doc;

	/**
	 * Konstruktor.
	 * 
	 * @param in
	 *            die users.xml
	 */
	public EpSystemUserPool(InputStream in) throws JDOMException, IOException {
		doc = new SAXBuilder().build(in);
	}

	/**
	 * Liefert den Benutzer zu Benutzername und Passwort, null wenn keiner passt.
	 */
	public EpSystemUser getUser(String username, String password) {
		for (Object o : doc.getRootElement().getChildren(Globals.USERS_USER_TAG)) {
			EpSystemUser user = new EpSystemUser((Element) o);
			if (username.equals(user.getUsername()) && user.matchLogin(username, password.toCharArray()))
				return user;
		}
		return null;
	}
}
