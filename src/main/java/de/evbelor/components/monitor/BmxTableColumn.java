package de.evbelor.components.monitor;

import de.pelravan.globals.bmx.BMXTelegram;

import javax.swing.table.TableColumn;

/**
 * Spalte der Telegramm-Tabelle des Busmonitors. Die Spalten werden nach ihrer Ordnung
 * sortiert; zwei Spalten mit gleicher Ordnung bleiben verschiedene Spalten.
 */
public abstract class BmxTableColumn extends TableColumn implements Comparable<BmxTableColumn> {

	private int order;

	/**
	 * Konstruktor.
	 * 
	 * @param order
	 *            Ordnung der Spalte (kleinere stehen weiter links).
	 * @param title
	 *            Titel der Spalte.
	 */
	public BmxTableColumn(int order, String title) {
		this.order = order;
		setHeaderValue(title);
	}

	/**
	 * Liefert den Inhalt der Spalte fuer ein Telegramm.
	 */
	public abstract String getValue(BMXTelegram item);

	public int compareTo(BmxTableColumn column) {
		return order - column.order;
	}

	/**
	 * Liefert den Titel der Spalte.
	 */
	@Override
	public String toString() {
		return getHeaderValue().toString();
	}
}
