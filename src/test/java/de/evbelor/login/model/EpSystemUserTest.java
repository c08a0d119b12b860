/*
 * Checks user rights and password matching on users parsed from a small inline JDOM document.
 * Rights are addressed as one path string whose parts, joined by "[|]", name nested elements under
 * the user element. Each user object is built on an element of the shared document, so setters are
 * expected to change that document in place, and the pool test serialises it after a password
 * change.
 */
package de.evbelor.login.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

public class EpSystemUserTest {

	/**
	 * otto grants control but denies its nested coldstart and carries a password attribute in
	 * plain text; admin has no right elements and no password.
	 */
	private static final String USERS = "<ep2users>"
			+ "<user username='otto' password='plain'><control access='true'><coldstart access='false'/></control></user>"
			+ "<user username='admin'/></ep2users>";

	private static Element user(Document doc, int i) {
		// JDOM's getChildren returns a raw List, hence the cast.
		return (Element) doc.getRootElement().getChildren("user").get(i);
	}

	@Test
	public void nestedRightsInOnePathForm() throws Exception {
		Document doc = new SAXBuilder().build(new StringReader(USERS));
		EpSystemUser otto = new EpSystemUser(user(doc, 0));
		String coldstart = "control[|]coldstart", backup = "backup_restore[|]backup";
		assertTrue(otto.hasAccess("control"));
		assertFalse(otto.hasAccess(coldstart));
		assertFalse(otto.hasAccess(backup));
		// Setting a level on a right that was denied is expected to grant it as well.
		otto.setLevel(coldstart, 3);
		assertTrue(otto.hasAccess(coldstart));
		assertEquals(3, otto.getLevel(coldstart));
		otto.setAccess(backup, true);
		assertTrue(otto.hasAccess(backup));
		assertEquals(0, otto.getLevel(backup));
		// The backup_restore and backup elements did not exist, so setAccess is expected to create
		// both inside otto's element of the shared document.
		assertEquals("true", user(doc, 0).getChild("backup_restore").getChild("backup").getAttributeValue("access"));

		EpSystemUser admin = new EpSystemUser(user(doc, 1));
		admin.setAccess(coldstart, false);
		// admin is expected to keep access even after it is set to false, and to report level 100
		// for a right that was never set.
		assertTrue(admin.hasAccess(coldstart));
		assertEquals(100, admin.getLevel(backup));
	}

	@Test
	public void poolMatchesHashedAndPlainPasswords() throws Exception {
		Document doc = new SAXBuilder().build(new StringReader(USERS));
		EpSystemUser admin = new EpSystemUser(user(doc, 1));
		admin.setPassword("secret".toCharArray());
		assertEquals(0.13, admin.getPwScore(), 0);
		// The pool reads the document written back to XML, so it sees admin's password as
		// setPassword stored it and otto's as the plain attribute.
		EpSystemUserPool pool = new EpSystemUserPool(new ByteArrayInputStream(new XMLOutputter().outputString(doc).getBytes("UTF-8")));
		assertEquals("admin", pool.getUser("admin", "secret").getUsername());
		assertNull(pool.getUser("admin", "Secret"));
		// otto must not match admin's password.
		assertNull(pool.getUser("otto", "secret"));
		assertEquals("otto", pool.getUser("otto", "plain").getUsername());
	}
}
