package de.pelravan.globals.esf;

import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.address.EIBAddressFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.event.EventListenerList;

/**
 * ESF-Daten eines KNX-Projekts: die Gruppenadressen (ETS-Export) in ihren Haupt- und
 * Mittelgruppen. Im zweistufigen Adressformat hat jede Hauptgruppe nur eine Gruppe (die
 * Mittelgruppe 0). Jede Aenderung erfahren die EsfDataListener.
 */
public class ESFData {

	/** Alle Hauptgruppen, Index = Gruppennummer. */
	public MainGroup[] mainGroup = new MainGroup[32];

	// Gruppenadressen nach Adresse sortiert
	private TreeMap<Integer, ESFElement> elements = new TreeMap<Integer, ESFElement>();

	private EventListenerList listenerList = new EventListenerList();

	/**
	 * Konstruktor.
	 */
	public ESFData() {
		for (int i = 0; i < mainGroup.length; i++)
			mainGroup[i] = new MainGroup(i);
	}

	/**
	 * Fuegt einen EsfDataListener hinzu.
	 */
	public void addEsfDataListener(EsfDataListener listener) {
		listenerList.add(EsfDataListener.class, listener);
	}

	/**
	 * Prueft, ob es zur Adresse eine Gruppenadresse gibt.
	 * 
	 * @param address
	 *            Adresse als Integer.
	 */
	public boolean addressExists(int address) {
		return elements.containsKey(address);
	}

	/**
	 * Fuegt eine Gruppenadresse hinzu (eine mit gleicher Adresse wird ersetzt).
	 * 
	 * @param element
	 *            Gruppenadresse.
	 * @param fire
	 *            true, wenn die Listener informiert werden sollen.
	 */
	public void addElement(ESFElement element, boolean fire) {
		elements.put(element.getAddress().getIntAddress(), element);
		if (fire)
			for (EsfDataListener l : listenerList.getListeners(EsfDataListener.class))
				l.esfElementAdded(element);
	}

	/**
	 * Informiert die Listener, dass eine Gruppenadresse geaendert wurde.
	 */
	public void fireElementChanged(ESFElement element) {
		for (EsfDataListener l : listenerList.getListeners(EsfDataListener.class))
			l.esfElementChanged(element);
	}

	/**
	 * Entfernt eine Gruppenadresse.
	 */
	public void removeElement(ESFElement element) {
		elements.remove(element.getAddress().getIntAddress());
		for (EsfDataListener l : listenerList.getListeners(EsfDataListener.class))
			l.esfElementRemoved(element);
	}

	/**
	 * Entfernt alle Gruppenadressen und Gruppennamen.
	 */
	public void clear() {
		elements.clear();
		for (int i = 0; i < mainGroup.length; i++)
			mainGroup[i] = new MainGroup(i);
		fireDataChanged();
	}

	/**
	 * Informiert die Listener, dass sich die Daten als Ganzes geaendert haben.
	 */
	void fireDataChanged() {
		for (EsfDataListener l : listenerList.getListeners(EsfDataListener.class))
			l.esfDataChanged();
	}

	/**
	 * Liefert den Namen der Hauptgruppe einer Gruppenadresse ("" fuer null).
	 */
	public String getMainName(ESFElement element) {
		return element == null ? "" : getMainGroup(element).title;
	}

	/**
	 * Liefert den Namen der Mittelgruppe einer Gruppenadresse ("" fuer null).
	 */
	public String getMiddleName(ESFElement element) {
		return element == null ? "" : getMiddleGroup(element).title;
	}

	/**
	 * Setzt den Namen der Hauptgruppe einer Gruppenadresse.
	 * 
	 * @param fire
	 *            true, wenn die Listener informiert werden sollen.
	 */
	public void setMainName(ESFElement element, String name, boolean fire) {
		MainGroup group = getMainGroup(element);
		group.title = name;
		if (fire)
			for (EsfDataListener l : listenerList.getListeners(EsfDataListener.class))
				l.esfMainGroupChanged(group);
	}

	/**
	 * Setzt den Namen der Mittelgruppe einer Gruppenadresse.
	 * 
	 * @param fire
	 *            true, wenn die Listener informiert werden sollen.
	 */
	public void setMiddleName(ESFElement element, String name, boolean fire) {
		MiddleGroup group = getMiddleGroup(element);
		group.title = name;
		if (fire)
			for (EsfDataListener l : listenerList.getListeners(EsfDataListener.class))
				l.esfMiddleGroupChanged(group);
	}

	/**
	 * Liefert die Gruppenadresse zur Adresse, null wenn es keine gibt.
	 */
	public ESFElement getElementByAddress(int address) {
		return elements.get(address);
	}

	/**
	 * Liefert den Namen der Gruppenadresse zur Adresse, "" wenn es keine gibt.
	 */
	public String getSubName(int address) {
		ESFElement element = elements.get(address);
		return element == null ? "" : element.getTitle();
	}

	/**
	 * Liefert die Hauptgruppen, die Gruppenadressen enthalten.
	 */
	public List<MainGroup> getFilledMainGroups() {
		List<MainGroup> groups = new ArrayList<MainGroup>();
		for (ESFElement element : elements.values()) {
			MainGroup group = getMainGroup(element);
			if (!groups.contains(group))
				groups.add(group);
		}
		return groups;
	}

	/**
	 * Liefert die Mittelgruppen einer Hauptgruppe, die Gruppenadressen enthalten (zweistufig
	 * die eine Gruppe 0).
	 * 
	 * @param main
	 *            Nummer der Hauptgruppe.
	 */
	public List<MiddleGroup> getFilledMiddleGroups(int main) {
		List<MiddleGroup> groups = new ArrayList<MiddleGroup>();
		for (ESFElement element : getElements(main, 0, 8)) {
			MiddleGroup group = getMiddleGroup(element);
			if (!groups.contains(group))
				groups.add(group);
		}
		return groups;
	}

	/**
	 * Liefert die Gruppenadressen einer Mittelgruppe (zweistufig: alle der Hauptgruppe).
	 * 
	 * @param main
	 *            Nummer der Hauptgruppe.
	 * @param middle
	 *            Nummer der Mittelgruppe.
	 */
	public List<ESFElement> getElementsInGroup(int main, int middle) {
		if (EIBAddressFormat.is3Layer())
			return getElements(main, middle, middle + 1);
		return getElements(main, 0, 8);
	}

	// Gruppenadressen der Mittelgruppen from bis ausschliesslich to einer Hauptgruppe
	private List<ESFElement> getElements(int main, int from, int to) {
		int base = EIBAddress2.getIntAddress(main, 0);
		return new ArrayList<ESFElement>(elements.subMap(base + (from << 8), base + (to << 8)).values());
	}

	private MainGroup getMainGroup(ESFElement element) {
		return mainGroup[element.getAddress().getMain()];
	}

	private MiddleGroup getMiddleGroup(ESFElement element) {
		return getMainGroup(element).middleGroup[EIBAddressFormat.is3Layer() ? element.getAddress().getMiddle() : 0];
	}
}
