package de.pelravan.globals.knx.address;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * grouped adress
 * 
 * 
 */

public class EIBAddressObject2 {

	public static final int TYPE_ADDRESSOBJECT = 0;
	public static final int TYPE_ADDRESS = 1;

	/** Maximale Anzahl von Adressen in einem Adressobjekt. */
	public static final int ADDRESSOBJECT_MAX_ADDRESS_COUNT = 5;

	public static final String OBJECT = "(?:\\d+\\/){1,2}\\d+";
	/**
	 * An address is two or three slash-separated numbers, such as "1/2" or "1/2/3". The full form
	 * is one master address, optionally followed by one to four more in parentheses, such as
	 * "1/2/3(1/2/4,1/2/5)". That gives at most five capture groups, matching
	 * ADDRESSOBJECT_MAX_ADDRESS_COUNT.
	 */
	public static final String COMMUNICATION_OBJECT = "\\A(" + OBJECT + "){1}(?:\\((" + OBJECT + "){1}"
			+ "(?:,(" + OBJECT + "))?(?:,(" + OBJECT + "))?(?:,(" + OBJECT + "))?\\))?\\Z";

	public static final Pattern PATTERN = Pattern.compile(COMMUNICATION_OBJECT, Pattern.UNICODE_CASE);

	// Adressen
	private ArrayList<EIBAddress2> addresses = new ArrayList<EIBAddress2>(ADDRESSOBJECT_MAX_ADDRESS_COUNT);

	// Listener fuer EIBAddressObjekte, falls Telegramm fuer EIBAddress ankommen
	private ArrayList<EIBAddressListener2> listeners = new ArrayList<EIBAddressListener2>(1);

	// Flag, ob das Adressobjekt gueltig geparst wurde
	private boolean active = true;

	private BMXTelegram currentTelegram;

	/**
	 * Konstruktor.
	 * 
	 * @param addressObjectString
	 *            Adressobjekt, das verwaltet werden soll.
	 */
	public EIBAddressObject2(String addressObjectString) {
		// Only this constructor can set active to false, when the string does not match PATTERN.
		// The other constructors leave it true.
		active = parseEIBAddress(addressObjectString);
	}

	/**
	 * Konstruktor.
	 * 
	 * @param address
	 *            Adresse, die verwaltet werden soll.
	 */
	public EIBAddressObject2(EIBAddress2 address) {
		addAddress(address);
	}

	/**
	 * Konstruktor.
	 * 
	 * @param addresses
	 *            Zu verwaltende Adressen.
	 */
	public EIBAddressObject2(int[] addresses) {

		if (addresses == null) {
			return;
		}

		for (int i = 0; i < addresses.length; i++) {

			// A zero entry ends the list: it and every later entry are ignored, so {a, 0, b}
			// yields only a.
			if (addresses[i] == 0) {
				return;
			}

			this.addresses.add(EIBAddress2.getAddress(addresses[i]));
		}
	}

	/**
	 * Liefert ein Array aller verwalteten Adressen als Integer.
	 * 
	 * @return Verwaltete Adressen.
	 */
	public int[] getAddressObjectAsInteger() {

		int[] intAddresses = new int[getAddressCount()];

		for (int i = 0; i < getAddressCount(); i++) {
			intAddresses[i] = addresses.get(i).getIntAddress();
		}

		return intAddresses;
	}

	/**
	 * Liefert die Anzahl der verwalteten Adressen.
	 * 
	 * @return Anzahl der verwalteten Adressen.
	 */
	public int getAddressCount() {
		return addresses.size();
	}

	/**
	 * Prueft, ob das EIBAddressObjekt die uebergebene Adresse enthaelt.
	 * 
	 * @param address
	 *            Adresse, auf die geprueft wird.
	 * 
	 * @return Flag, ob die Adresse enthalten ist.
	 */
	public boolean containsAddress(int address) {
		Iterator<EIBAddress2> it = addresses.iterator();
		while (it.hasNext()) {
			if (it.next().getIntAddress() == address) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prueft, ob das EIBAddressObjekte in Ordnung ist.
	 * 
	 * @return Flag, ob das EIBAddressObjekte in Ordnung ist.
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Liefert die Adressen dieses Objektes als String.
	 * 
	 * @return String-Repraesentation der Adressen des Objektes.
	 */
	public String getAddressObjectAsString() {
		// Produces the form PATTERN accepts: the master address, then the other addresses
		// comma-separated in parentheses. An empty object gives "".
		StringBuffer buf = new StringBuffer();

		if (addresses.size() > 0) {
			buf.append(addresses.get(0).getStrAddress());
		} else {
			return buf.toString();
		}

		if (addresses.size() > 1) {
			buf.append("(");
			for (int i = 1; i < addresses.size(); i++) {
				if (i > 1) {
					buf.append(",");
				}
				buf.append(addresses.get(i).getStrAddress());
			}
			buf.append(")");
		}

		return buf.toString();
	}

	/**
	 * Liefert die Adresse an der angeforderten Stelle.
	 * 
	 * @param index
	 *            Stellenindex der zu liefernden Adresse.
	 * 
	 * @return Adresse an der angeforderten Stelle.
	 */
	public EIBAddress2 getAddress(int index) {
		// Only an index at or past the end gives null. A negative index throws from ArrayList.get.
		if (index < addresses.size()) {
			return addresses.get(index);
		}

		return null;
	}

	/**
	 * Liefert die realde Adresse an die gesendet werden muss.
	 * 
	 * @return Realde Adresse an die gesendet werden muss.
	 */
	public int getSendAddress() {
		if (getAddressCount() == 0) {
			// -1 means the object holds no address.
			return -1;
		}

		return getAddress(0).getIntAddress();
	}

	/**
	 * Fuegt eine Adresse hinzu.
	 * 
	 * @param address
	 *            Hinzuzufuegende Adresse.
	 */
	public void addAddress(EIBAddress2 address) {
		if (address == null) {
			return;
		}

		// No upper limit is enforced here, so more addresses than ADDRESSOBJECT_MAX_ADDRESS_COUNT
		// can be added.
		addresses.add(address);
	}

	/**
	 * Fuegt eine Adresse an der angegebenen Stelle des Objektes hinzu.
	 * 
	 * @param address
	 *            Hinzuzufuegende Adresse.
	 * @param index
	 *            Stellenindex an dem die Adresse hinzugefuegt werden soll.
	 */
	public void addAddress(EIBAddress2 address, int index) {
		if (address == null) {
			return;
		}

		addresses.add(index, address);
	}

	/**
	 * Verschiebt die Adresse an der angegebenen Stelle an die erste Stelle
	 * (Master-Adresse) des Objektes.
	 * 
	 * @param index
	 *            Stellenindex der Adresse.
	 */
	public void makeMaster(int index) {
		// The address is removed first and then reinserted at position 0, which shifts the former
		// addresses 0 to index-1 up by one.
		addresses.add(0, addresses.remove(index));
	}

	/**
	 * Entfernt eine Adresse aus diesem Objekt.
	 * 
	 * @param index
	 *            Stellenindex der Adresse.
	 */
	public void removeAddress(int index) {
		addresses.remove(index);
	}

	/**
	 * Prueft, ob ein String ein EIB-Adressobjekt ist.
	 * 
	 * @param addressObjectString
	 *            EIB-Adressobjekt das gesucht wird.
	 * 
	 * @return Erfolgsindikator.
	 */
	public static boolean isValidAddressObjectString(String addressObjectString) {

		if (addressObjectString == null) {
			return false;
		}

		Matcher matcher = PATTERN.matcher(addressObjectString);

		if (!matcher.matches()) {
			return false;
		}

		// Groups are numbered from 1. Optional groups that did not take part in the match are null
		// and are skipped.
		for (int i = 0; i < matcher.groupCount(); i++) {

			if (matcher.group(i + 1) == null) {
				continue;
			}

			if (!EIBAddress2.isValid(matcher.group(i + 1))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Liest die Adressen aus dem String und fuegt sie diesem Objekt hinzu.
	 * 
	 * @param addressString
	 * @return false, wenn der String kein Adressobjekt ist.
	 */
	private boolean parseEIBAddress(String addressString) {
		Integer[] _addresses = getAddresses(addressString);

		if (_addresses == null) {
			return false;
		}

		for (Integer _address : _addresses) {
			addAddress(EIBAddress2.getAddress(_address));
		}

		return true;
	}

	/**
	 * Function triggered by the subscription of addresses to inform the
	 * EIBAddressObject of a new telegram.
	 * 
	 * @param telegram
	 *            New telegram.
	 */
	public void newTelegram(BMXTelegram telegram) {
		if (telegram == null) {
			return;
		}

		// Nur die Telegramme der verwalteten Adressen sind relevant.
		Iterator<EIBAddress2> it = addresses.iterator();
		while (it.hasNext()) {

			if (it.next().getIntAddress() != telegram.getAddress()) {
				continue;
			}

			// An older telegram never replaces the current one. A telegram with an equal date does
			// replace it.
			if (currentTelegram == null || currentTelegram.getDate() <= telegram.getDate()) {

				// Nur die relevanten Telegramme werden verwertet.
				int statusFunction = telegram.getStatusFunction();
				// Telegrams with any other status function are ignored and do not notify
				// listeners.
				if (statusFunction == BMXPackets.STATUS_TYPE_INT_ANTWORT || statusFunction == BMXPackets.STATUS_TYPE_INT_SCHALT
						|| statusFunction == BMXPackets.STATUS_TYPE_EXT_ANTWORT || statusFunction == BMXPackets.STATUS_TYPE_EXT_SCHALT
						|| statusFunction == BMXPackets.STATUS_TYPE_EXT_FEHLER) {

					// Neuen Telegram setzen.
					this.currentTelegram = telegram;

					// Alle Listener informieren.
					Iterator<EIBAddressListener2> iter = listeners.iterator();
					while (iter.hasNext()) {
						// Each listener is called in its own try block, so one listener's
						// exception does not stop the rest from being notified.
						try {
							iter.next().addressUpdated(this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Only the first matching address is handled, so a telegram notifies the listeners at
			// most once even if an address is held twice.
			break;
		}
	}

	/**
	 * Liefert das letzte verarbeitete Telegramm eines EIBAdressobjektes.
	 * 
	 * @return Letztes verarbeitete Telegramm des EIBAdressobjektes.
	 */
	public BMXTelegram getLastTelegram() {
		return currentTelegram;
	}

	/**
	 * Fuegt einen EIBAddressListener2 hinzu.
	 * 
	 * @param listener
	 *            Hinzuzufuegender EIBAddressListener2.
	 */
	public void addEIBAddressListener2(EIBAddressListener2 listener) {
		// Duplicates are kept. A listener added twice is notified twice, and remove takes out only
		// one occurrence.
		listeners.add(listener);
	}

	/**
	 * Loescht einen EIBAddressListener.
	 * 
	 * @param listener
	 *            Zu loeschender EIBAddressListener.
	 */
	public void removeEIBAddressListener2(EIBAddressListener2 listener) {
		listeners.remove(listener);
	}

	/**
	 * Flag, ob etwas bei der Initialiserung eines Adressobjektes getan werden
	 * muss. Wenn ja wird true geliefert.
	 * 
	 * @return Flag, ob etwas bei der Initialisierung eines Adressobjektes getan
	 *         werden muss. Wenn ja wird true gesetzt.
	 */
	public boolean initialize() {
		// In this class getInitializationPackage always returns null, so this returns false.
		return getInitializationPackage() != null;
	}

	/**
	 * Liefert das Initialiserungspaket des Adressobjektes.
	 * 
	 * @return Initialiserungspaket des Adressobjektes. Wenn nicht auf einem
	 *         Paket zugegriffen werden muss wird null geliefert.
	 */
	public byte[] getInitializationPackage() {
		return null;
	}

	/**
	 * Liefert alle Adressen die im String "addresses" enthalten sind.
	 * 
	 * @return Liste der enthaltenen Adressen.
	 */
	public static Integer[] getAddresses(String addresses) {
		// The argument must not be null, because Pattern.matcher throws NullPointerException on
		// null.
		Matcher matcher = EIBAddressObject2.PATTERN.matcher(addresses);

		if (matcher.matches()) {
			ArrayList<Integer> _addresses = new ArrayList<Integer>();

			for (int i = 1; i <= matcher.groupCount(); i++) {
				int _address = EIBAddress2.getValidAddress(matcher.group(i));

				// Groups that getValidAddress maps to -1 are dropped, so the array holds only the
				// addresses it accepted.
				if (_address != -1) {
					_addresses.add(_address);
				}
			}

			return _addresses.toArray(new Integer[_addresses.size()]);
		}

		return null;
	}
}
