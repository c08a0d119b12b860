package de.evbelor.components.addressfield;

import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFElement;
import de.pelravan.globals.esf.MainGroup;
import de.pelravan.globals.esf.MiddleGroup;
import de.pelravan.globals.knx.address.EIBAddressFormat;
import de.pelravan.globals.knx.datatype.DataType;
import de.evbelor.components.jtreetable.TreeTableModel;

import java.util.HashMap;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Modell der ESFTreeTable: unter der verborgenen Wurzel die Hauptgruppen mit Gruppenadressen,
 * darunter (nur dreistufig) ihre Mittelgruppen und darunter die Gruppenadressen. Spalten:
 * Name (der Baum), Adresse und Datentyp (bei Gruppenadressen bearbeitbar).
 */
public class EsfTreeTableModel implements TreeTableModel {

	private static final String[] COLUMN_NAMES = { "Name", "Address", "Datatype" };

	private ESFData data;

	// Kinder je Knoten, beim Neuladen aus den ESF-Daten gelesen; Wurzel sind die ESF-Daten
	private HashMap<Object, List<?>> children = new HashMap<Object, List<?>>();

	private EventListenerList listenerList = new EventListenerList();

	/**
	 * Konstruktor.
	 * 
	 * @param data
	 *            ESF-Daten, die der Baum zeigt.
	 */
	public EsfTreeTableModel(ESFData data) {
		this.data = data;
		reloadModel();
	}

	/**
	 * Liest den Baum neu aus den ESF-Daten.
	 */
	public void reloadModel() {
		children.clear();
		List<MainGroup> mainGroups = data.getFilledMainGroups();
		children.put(data, mainGroups);
		for (MainGroup main : mainGroups) {
			if (EIBAddressFormat.is3Layer()) {
				List<MiddleGroup> middleGroups = data.getFilledMiddleGroups(main.index);
				children.put(main, middleGroups);
				for (MiddleGroup middle : middleGroups)
					children.put(middle, data.getElementsInGroup(main.index, middle.index));
			} else {
				children.put(main, data.getElementsInGroup(main.index, 0));
			}
		}

		TreeModelEvent event = new TreeModelEvent(this, new Object[] { data });
		for (TreeModelListener l : listenerList.getListeners(TreeModelListener.class))
			l.treeStructureChanged(event);
	}

	public Object getRoot() {
		return data;
	}

	public Object getChild(Object parent, int index) {
		return children.get(parent).get(index);
	}

	public int getChildCount(Object parent) {
		List<?> list = children.get(parent);
		return list == null ? 0 : list.size();
	}

	public boolean isLeaf(Object node) {
		return node instanceof ESFElement;
	}

	public int getIndexOfChild(Object parent, Object child) {
		List<?> list = children.get(parent);
		return list == null ? -1 : list.indexOf(child);
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	public Class<?> getColumnClass(int column) {
		return column == 0 ? TreeTableModel.class : Object.class;
	}

	public Object getValueAt(Object node, int column) {
		if (column == 0)
			return node;
		if (!(node instanceof ESFElement))
			return null;
		ESFElement element = (ESFElement) node;
		return column == 1 ? element.getAddress().getStrAddress() : element.getDataType();
	}

	public boolean isCellEditable(Object node, int column) {
		return column == 0 || (column == 2 && node instanceof ESFElement);
	}

	public void setValueAt(Object value, Object node, int column) {
		if (column == 2 && node instanceof ESFElement)
			((ESFElement) node).setDataType((DataType<?>) value);
	}
}
