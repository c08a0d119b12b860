/*
 * Shows ESF data as a tree table with the root hidden and keeps it in step with that data. A
 * listener on the ESFData handles every change event the same way: it calls storeExpandedPaths,
 * reloads the table model, then calls restoreExpandedPaths. The data type column edits through a
 * combo box of all data types, sorted by their text. Choosing an entry writes the type straight
 * into the ESF element selected in the tree.
 */
package de.evbelor.components.addressfield;

import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFElement;
import de.pelravan.globals.esf.EsfDataListener;
import de.pelravan.globals.esf.MainGroup;
import de.pelravan.globals.esf.MiddleGroup;
import de.pelravan.globals.knx.datatype.DataType;
import de.evbelor.components.jtreetable.JTreeTable;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

public class ESFTreeTable extends JTreeTable {

	/**
	 * Same ESFData the model was built from; init registers a listener on it, so the table tracks
	 * later changes.
	 */
	private ESFData data;
	private EsfTreeTableModel ttm;
	
	public ESFTreeTable(ESFData data) {
		this.data = data;
		// The model must exist before super.init, and init runs only after it, because init reads
		// columns 0 and 2 from the column model that super.init sets up.
		ttm = new EsfTreeTableModel(data);
		super.init(ttm);
		getTree().setRootVisible(false);
		init();
	}
	
	/**
	 * @return the selected ESF element, or null if none is selected
	 */
	public ESFElement getSelectedObject() {
		ESFElement retval = null;
		TreePath path = getTree().getSelectionPath();
		// Non-ESFElement nodes such as group rows give null, just like an empty selection.
		if (path != null && path.getLastPathComponent() instanceof ESFElement) {
			retval = (ESFElement) path.getLastPathComponent();
		}
		return retval;
	}
	
	/**
	 * Expands the given path and then, depth first, every descendant below it. Children come from
	 * the tree model, so a leaf just stops the recursion.
	 */
	public void expandPath(TreePath path) {
		getTree().expandPath(path);
		Object node = path.getLastPathComponent();
		for (int i=0; i<getTree().getModel().getChildCount(node); i++) {
			Object child = getTree().getModel().getChild(node, i);
			expandPath(path.pathByAddingChild(child));
		}
	}

	public void saveEsfData() {
	}

	private void init() {
		// All six callbacks run the same three steps in the same order; the expanded paths must be
		// stored before the model reload and restored after it.
		data.addEsfDataListener(new EsfDataListener(){
			@Override
			public void esfDataChanged() {
				storeExpandedPaths();
				ttm.reloadModel();
				restoreExpandedPaths();
			}

			@Override
			public void esfElementAdded(ESFElement esfElement) {
				storeExpandedPaths();
				ttm.reloadModel();
				restoreExpandedPaths();
			}

			@Override
			public void esfElementChanged(ESFElement esfElement) {
				storeExpandedPaths();
				ttm.reloadModel();
				restoreExpandedPaths();
			}

			@Override
			public void esfElementRemoved(ESFElement esfElement) {
				storeExpandedPaths();
				ttm.reloadModel();
				restoreExpandedPaths();
			}

			@Override
			public void esfMainGroupChanged(MainGroup mainGroup) {
				storeExpandedPaths();
				ttm.reloadModel();
				restoreExpandedPaths();
			}

			@Override
			public void esfMiddleGroupChanged(MiddleGroup middleGroup) {
				storeExpandedPaths();
				ttm.reloadModel();
				restoreExpandedPaths();
			}
		});

		// change table to have different column sizes
		TableColumn name = getColumnModel().getColumn(0);
		name.setPreferredWidth(280);

		// comboboxes for datatypes
		TableColumn datatype = getColumnModel().getColumn(2);
		DataType[] types = DataType.getDataTypes();
		// Orders the combo entries alphabetically by toString, not by the order getDataTypes
		// returns.
		Arrays.sort(types, new Comparator<DataType>() {
			@Override
			public int compare(DataType dt1, DataType dt2) {
				return dt1.toString().compareTo(dt2.toString());
			}
		});
		final JComboBox cb = new JComboBox(types);
		datatype.setCellEditor(new DefaultCellEditor(cb));
		cb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				TreePath p = getTree().getSelectionPath();
				ESFElement esfElement = null;
				if (p != null && p.getLastPathComponent() instanceof ESFElement) {
					esfElement = (ESFElement) p.getLastPathComponent();

					int row = getSelectedRow();
					// SELECTED skips the paired DESELECTED event for the old item. The row and
					// isEditing checks keep combo changes made while no cell is being edited from
					// reaching the element.
					if(event.getStateChange() == ItemEvent.SELECTED && row != -1 && isEditing()){
						esfElement.setDataType((DataType) cb.getSelectedItem());
						saveEsfData();
					}
				}
			}
		});
	}
}
