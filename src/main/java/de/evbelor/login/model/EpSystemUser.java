/*
 * Wraps one JDOM user element and reads or writes its attributes and nested permission elements in
 * place, so each setter changes the shared document tree that the caller later saves. Permission
 * paths are strings split on the literal separator "[|]" into child element names, which are
 * walked down from the user element. Readers stop at the first missing child and fall back to
 * false or 0, while writers create the missing children. The admin username makes every permission
 * read grant full access and every permission write a no-op.
 */
package de.evbelor.login.model;

import de.pelravan.globals.HashUtils;
import de.evbelor.login.PasswordCheck;

import org.jdom.Element;

public class EpSystemUser {

	/**
	 * The live element, not a copy; getElement hands out this same reference.
	 */
	private Element user;
	
	/**
	 * Held only in memory; nothing here writes it to the element.
	 */
	private boolean pwHasBeenChanged = false;
	
	/**
	 * Session password kept in memory, never written to the element by this class.
	 */
	private char[] loggedInPassword = null;
	
	private String loginId;
	
	public EpSystemUser(Element userElement) {
		user = userElement;
	}
	
	public char[] getLoggedInPassword() {
		return loggedInPassword;
	}

	public void setLoggedInPassword(char[] loggedInPassword) {
		this.loggedInPassword = loggedInPassword;
	}

	public void setLoginId(String loginId){
		this.loginId = loginId;
	}
	
	public String getLoginId(){
		return loginId;
	}
	
	/// USER
	
	public boolean changePassword() {
		// A missing attribute or an unparseable value throws, and both cases end in false.
		try {
			return user.getAttribute(Globals.USERS_USER_ATTR_CHANGEPW).getBooleanValue();
		}
		catch (Exception e) { /* ignore */ }
		return false;
	}
	
	public void setChangePassword(boolean changePassword) {
		user.setAttribute(Globals.USERS_USER_ATTR_CHANGEPW, Boolean.toString(changePassword));
	}
	
	// attribute name
	public String getDescription() {
		return user.getAttributeValue(Globals.USERS_USER_ATTR_NAME);
	}
	
	public void setDescription(String description) {
		user.setAttribute(Globals.USERS_USER_ATTR_NAME, description);
	}
	
	// attribute username
	public String getUsername() {
		return user.getAttributeValue(Globals.USERS_USER_ATTR_USERNAME);
	}
	
	// Access
	
	/**
	 * Checks if unlimited access is set or the access attribute is set
	 * @param pathViaRegExp - a regular expression path string
	 * @return true if unlimited or exact access is set, else false
	 */
	public boolean hasAccess(String pathViaRegExp) {
		// Admin always has access. The element must carry a username attribute, or this comparison
		// throws before any path is walked.
		if (getUsername().equals(Globals.USERS_ADMIN))
			return true;
		// The regex matches the literal text "[|]", so "control[|]coldstart" yields ["control",
		// "coldstart"].
		String[] pathElements = pathViaRegExp.split("\\[\\|\\]");
		Element currentElement = user;
		// The loop stops once a child is missing; the resulting null makes the attribute lookup
		// throw, which is caught as false.
		for (int i = 0; i< pathElements.length && currentElement != null; i++)
			currentElement = currentElement.getChild(pathElements[i]);
		try {
			return currentElement.getAttribute(Globals.USERS_USER_ATTR_ACCESS).getBooleanValue();
		}
		catch (Exception e) {
			// attribute access not set, just quit
		}
		return false;
	}
	
	/**
	 * Sets the access attribute, creating missing path elements.
	 * Unlimited access, when set, remains unchanged
	 */
	public void setAccess(String pathViaRegExp, boolean access) {
		if (getUsername().equals(Globals.USERS_ADMIN))
			return;
		String[] pathElements = pathViaRegExp.split("\\[\\|\\]");
		Element currentElement = user;
		for (int i = 0; i< pathElements.length; i++) {
			// Each absent step is appended as an empty element, so writing "control[|]coldstart"
			// on a bare user creates both levels.
			if (currentElement.getChild(pathElements[i]) == null)
				currentElement.addContent(new Element(pathElements[i]));
			currentElement = currentElement.getChild(pathElements[i]);
		}
		currentElement.setAttribute(Globals.USERS_USER_ATTR_ACCESS, Boolean.toString(access));
	}
		
	public int getLevel(String pathViaRegExp) {
		if (getUsername().equals(Globals.USERS_ADMIN))
			return 100;
		String[] pathElements = pathViaRegExp.split("\\[\\|\\]");
		Element currentElement = user;
		for (int i = 0; i < pathElements.length && currentElement != null; i++)
			currentElement = currentElement.getChild(pathElements[i]);
		try {
			return currentElement.getAttribute(Globals.USERS_USER_ATTR_LEVEL).getIntValue();
		}
		catch (Exception e) {
			// A missing path, a missing level attribute or a non-integer value all give 0.
			return 0;
		}
	}
	
	public void setLevel(String pathViaRegExp, int level) {
		if (getUsername().equals(Globals.USERS_ADMIN))
			return;
		String[] pathElements = pathViaRegExp.split("\\[\\|\\]");
		Element currentElement = user;
		for (int i = 0; i< pathElements.length; i++) {
			if (currentElement.getChild(pathElements[i]) == null)
				currentElement.addContent(new Element(pathElements[i]));
			currentElement = currentElement.getChild(pathElements[i]);
		}
		currentElement.setAttribute(Globals.USERS_USER_ATTR_LEVEL, Integer.toString(level));
		// Keeps access in step with level: level 0 or below stores false and level 3 stores true,
		// so hasAccess agrees with getLevel afterwards.
		currentElement.setAttribute(Globals.USERS_USER_ATTR_ACCESS, Boolean.toString(level > 0));
	}
	
	// Attribute pwscore [pwScore]
	public double getPwScore() {
		if (user.getAttribute(Globals.USERS_USER_ATTR_PW_SCORE) == null)
			return 0;
		// A present but non-numeric value makes parseDouble throw; only an absent attribute gives
		// 0.
		return Double.parseDouble(user.getAttributeValue(Globals.USERS_USER_ATTR_PW_SCORE));
	}
	
	// Attribute pwsec, pwscore
	public void setPassword(char[] password) {
		// Setting a new password clears the forced-change flag.
		user.setAttribute(Globals.USERS_USER_ATTR_CHANGEPW, "false");
		double score = PasswordCheck.check(new String(password));
		// Rounds to two decimals: a score of 0.8765 becomes round(87.65) = 88, stored as "0.88".
		user.setAttribute(Globals.USERS_USER_ATTR_PW_SCORE, Double.toString((Math.round(score * 100))/100.0));
		// The stored username goes into the hash, so matchLogin only succeeds when it is called
		// with that same username.
		user.setAttribute(Globals.USERS_USER_ATTR_PW_SEC, HashUtils.doHash(getUsername(), password));
	}
	
	/**
	 * Compares against the plain password attribute when no pwsec hash is stored,
	 * otherwise against the pwsec hash
	 * @return true if user/password are valid
	 */
	public boolean matchLogin(String username, char[] password) {
	    // Without a pwsec hash, the plain password attribute is compared as text. setPassword
	    // leaves that attribute in place, but it is ignored once pwsec exists.
	    if (user.getAttribute(Globals.USERS_USER_ATTR_PW_SEC) == null) {
	        return user.getAttributeValue(Globals.USERS_USER_ATTR_PASSWORD).equals(new String(password));
	    }
	    else
            return user.getAttributeValue(Globals.USERS_USER_ATTR_PW_SEC).equals(HashUtils.doHash(username, password));
	}
	
	public String toString() {
		return getDescription();
	}
	
	// Attribute visible
	public boolean isVisible() {
		try {
			return user.getAttribute(Globals.USERS_USER_ATTR_VISIBLE).getBooleanValue();
		}
		catch (Exception e) { /* ignore */ }
		return false;
	}
	
	public void setVisible(boolean visible) {
		user.setAttribute(Globals.USERS_USER_ATTR_VISIBLE, Boolean.toString(visible));
	}
	
	/**
	 * Returns the wrapped element itself, so edits made through it and through this class affect
	 * the same tree.
	 */
	public Element getElement() {
		return user;
	}

	public void setPwHasBeenChanged(boolean pwHasBeenChanged) {
		this.pwHasBeenChanged = pwHasBeenChanged;
	}

	public boolean getPwHasBeenChanged() {
		return pwHasBeenChanged;
	}

}
