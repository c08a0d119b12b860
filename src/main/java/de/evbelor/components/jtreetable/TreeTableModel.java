package de.evbelor.components.jtreetable;

import javax.swing.tree.TreeModel;

/**
 * Modell einer JTreeTable: ein TreeModel, dessen Knoten Spalten haben. Die Spalte mit der
 * Klasse TreeTableModel zeigt den Baum.
 */
public interface TreeTableModel extends TreeModel {

	/**
	 * Liefert die Anzahl der Spalten.
	 */
	public int getColumnCount();

	/**
	 * Liefert den Namen einer Spalte.
	 */
	public String getColumnName(int column);

	/**
	 * Liefert die Klasse einer Spalte (TreeTableModel.class fuer die Spalte des Baums).
	 */
	public Class<?> getColumnClass(int column);

	/**
	 * Liefert den Wert eines Knotens in einer Spalte.
	 */
	public Object getValueAt(Object node, int column);

	/**
	 * Prueft, ob der Wert eines Knotens in einer Spalte bearbeitet werden kann.
	 */
	public boolean isCellEditable(Object node, int column);

	/**
	 * Setzt den Wert eines Knotens in einer Spalte.
	 */
	public void setValueAt(Object value, Object node, int column);
}
