package de.evbelor.components.monitor;

import java.util.EventListener;

/**
 * Listener, der ueber Aenderungen eines Monitor-Modells informiert wird.
 */
public interface MonitorModelListener<T> extends EventListener {

	/**
	 * Ein Eintrag wurde hinzugefuegt.
	 */
	public void itemAdded(T item);

	/**
	 * Ein Eintrag wurde entfernt.
	 */
	public void itemRemoved(T item);

	/**
	 * Mehrere Eintraege wurden hinzugefuegt.
	 */
	public void itemsAdded(T[] items);

	/**
	 * Das Modell wurde geleert.
	 */
	public void modelCleared();
}
