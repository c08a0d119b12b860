package de.evbelor.components.monitor;

import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFElement;
import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.datatype.DataType;
import de.evbelor.net.bmx.BMXConnectionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Panel showing BMX telegrams in a table. It registers itself
 * as listener of the monitor model to update the item count.
 */
public class BmxMonitorPanel extends JPanel implements MonitorModelListener<BMXTelegram>
{

	/**
	 * Shared by the time column and its comparator, so formatting and parsing always use the same
	 * pattern. SimpleDateFormat is not thread-safe, so it must only be used from one thread at a
	 * time.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yy HH:mm:ss");
	
	
	// Column Groups
		/**
		 * <p>TableColumn for the timestamp of the telegram.</p>
		 * <p>Each column wraps its content in a string representation and sets its column order
		 * to a predefined value.</p>
		 */
		public final BmxTableColumn COLUMN_TIME=new BmxTableColumn(0,"Date"){

			public String getValue(BMXTelegram item) {
				// Two-digit year, second precision; anything finer in the timestamp is dropped.
				return sdf.format(new Date(item.getTimestamp()));
			}
		};
		
		public final BmxTableColumn COLUMN_PHYSADDR=new BmxTableColumn(1,"Phys. Address"){

			public String getValue(BMXTelegram item) {
				// Only enhanced telegrams carry a physical address; others show an empty cell.
				if(item.isEnhanced()){
					return item.getPhysAdrRepresentation(true);
				}
				else{
					return "";
				}
			}
		};
		
		/**
		 * <p>TableColumn for the group address of the telegram.</p>
		 */
		public final BmxTableColumn COLUMN_ADDR=new BmxTableColumn(11,"Group Address"){

			public String getValue(BMXTelegram item) {
				return EIBAddress2.getStrAddress(item.getAddress());
			}
		};
		
		/**
		 * <p>TableColumn for the interpreted value of the telegram.</p>
		 * <p>Each column wraps its content in a string representation and sets its column order
		 * to a predefined value.</p>
		 */
		public final BmxTableColumn COLUMN_VALUE=new BmxTableColumn(20,"Value"){

			/**
			 * <p>Uses the models data type description (if available) to interprete all available
			 * data from the telegram for an additional human readable value representation.</p>
			 * 
			 */
			public String getValue(BMXTelegram item) {
				ESFElement e=esf.getElementByAddress(item.getAddress());
				// A type index of 0 counts as having no data type, so the value falls back to the
				// raw check below.
				if(e!=null && e.getDataType().getTypeIndex()!=0){
					DataType dType=e.getDataType();
					return dType.getValueAsString(dType.getValue(item.getValue()));
				}
				else{
					// Only telegrams of size 15 get a text representation without a known data
					// type. All others show an empty cell.
					if(item.getSize()==15){
						return BmxMonitorTools.getAsString(item.getValue());
					}
					else{
						return "";
					}
				}
			}
		};
		
		/**
		 * <p>TableColumn for the data type of the group address.</p>
		 * <p>Each column wraps its content in a string representation and sets its column order
		 * to a predefined value.</p>
		 */
		public final BmxTableColumn COLUMN_DATATYPE=new BmxTableColumn(21,"Datatype"){

			public String getValue(BMXTelegram item) {
				ESFElement e=esf.getElementByAddress(item.getAddress());
				// Same rule as the value column: no element, or type index 0, gives an empty cell.
				if(e==null || e.getDataType().getTypeIndex()==0){
					return "";
				}
				
				return e.getDataType().toString();
			}
		};
		
		
		/**
		 * <p>TableColumn for the raw data of the telegram as hex.</p>
		 * <p>Each column wraps its content in a string representation and sets its column order
		 * to a predefined value.</p>
		 */
		public final BmxTableColumn COLUMN_DATA=new BmxTableColumn(22,"Data"){

			public String getValue(BMXTelegram item) {
				// getSize() indexes the array directly. A size outside its bounds throws
				// ArrayIndexOutOfBoundsException.
				return BmxMonitorTools.getAsHex(item.getValue(), BmxMonitorTools.dataVisible[item.getSize()]);
			}
		};
		
		/**
		 * <p>TableColumn for the data width of the telegram.</p>
		 * <p>Each column wraps its content in a string representation and sets its column order
		 * to a predefined value.</p>
		 */
		public final BmxTableColumn COLUMN_DATAWIDTH=new BmxTableColumn(23,"DataWidth"){

			public String getValue(BMXTelegram item) {
				// Same index rule as the data column: the size must lie within the bounds of
				// BmxMonitorTools.data.
				return BmxMonitorTools.data[item.getSize()];
			}
		};
		
		/**
		 * <p>TableColumn for the main group name of a group address.</p>
		 * <p>Each column wraps its content in a string representation and sets its column order
		 * to a predefined value.</p>
		 */
		public final BmxTableColumn COLUMN_MAINGROUP=new BmxTableColumn(30,"Maingroup"){

			public String getValue(BMXTelegram item) {
				return esf.getMainName(esf.getElementByAddress(item.getAddress()));
			}
		};

		/**
		 * <p>TableColumn for the middle group name of a group address.</p>
		 * <p>Each column wraps its content in a string representation and sets its column order
		 * to a predefined value.</p>
		 */
		public final BmxTableColumn COLUMN_MIDDLEGROUP=new BmxTableColumn(31,"Middlegroup"){

			public String getValue(BMXTelegram item) {
				return esf.getMiddleName(esf.getElementByAddress(item.getAddress()));
			}
		};
		
		/**
		 * <p>TableColumn for the sub group name of a group address.</p>
		 * <p>Each column wraps its content in a string representation and sets its column order
		 * to a predefined value.</p>
		 */
		public final BmxTableColumn COLUMN_SUBGROUP=new BmxTableColumn(32,"Subgroup"){

			public String getValue(BMXTelegram item) {
				return esf.getSubName(item.getAddress());
			}
		};
		
		/**
		 * <p>TableColumn for the function (type) of the telegram.</p>
		 * <p>Each column wraps its content in a string representation and sets its column order
		 * to a predefined value.</p>
		 */
		public final BmxTableColumn COLUMN_FUNCTION=new BmxTableColumn(40,"Function"){

			public String getValue(BMXTelegram item) {
				return item.getCompleteTypeString();
			}
		};
		
		/**
		 * <p>TableColumn for the source type of an enhanced telegram.</p>
		 * <p>Each column wraps its content in a string representation and sets its column order
		 * to a predefined value.</p>
		 */
		public final BmxTableColumn COLUMN_SRCTYPE=new BmxTableColumn(40,"Src Type"){

			public String getValue(BMXTelegram item) {
				if(item.isEnhanced()){
					return item.getSrcTypeRepresentation(true);
				}
				else{
					return "";
				}
			}
		};
		
		/**
		 * <p>TableColumn for the bus repetition flag of an enhanced telegram.</p>
		 * <p>Each column wraps its content in a string representation and sets its column order
		 * to a predefined value.</p>
		 */
		public final BmxTableColumn COLUMN_BUSREPEAT=new BmxTableColumn(50,"Bus Repeatition"){

			public String getValue(BMXTelegram item) {
				if(item.isEnhanced()){
					return item.isRepeatition()?"yes":"no";
				}
				else{
					return "";
				}
			}
		};
		
		/**
		 * <p>TableColumn for the bus priority of an enhanced telegram.</p>
		 * <p>Each column wraps its content in a string representation and sets its column order
		 * to a predefined value.</p>
		 */
		public final BmxTableColumn COLUMN_BUSPRIORITY=new BmxTableColumn(51,"Bus Priority"){

			public String getValue(BMXTelegram item) {
				if(item.isEnhanced()){
					return item.getPriorityRepresentation(false);
				}
				else{
					return "";
				}
			}
		};
		
		
		/**
		 * <p>TableColumn for the routing counter of an enhanced telegram.</p>
		 * <p>Each column wraps its content in a string representation and sets its column order
		 * to a predefined value.</p>
		 */
		public final BmxTableColumn COLUMN_RTCNT=new BmxTableColumn(52,"Routing Counter"){

			public String getValue(BMXTelegram item) {
				if(item.isEnhanced()){
					return Integer.toString(item.getRcnt());
				}
				else{
					return "";
				}
			}
		};
		
		
		
		public final BmxTableColumn COLUMN_SYSTEMID=new BmxTableColumn(10,"System ID"){

			public String getValue(BMXTelegram item) {
				return Integer.toString(item.getId());
			}
		};
		
		
		
		
		
		
		
		
		private ESFData esf;
		private Vector<BmxTableColumn> columns=new Vector<BmxTableColumn>();
		private BmxMonitorController controller;
		private JComboBox inputAction;
		private JTable table;
		private DefaultTableModel dtm;

		private JPanel top;

		private JPanel statusbar;
		
		private JLabel statusLabelCount=new JLabel();

		private JPanel options;

		
		public BmxMonitorPanel(BMXConnectionHandler connection,ESFData esf){
			this.esf=esf;
			// The callbacks use dtm, which createTable builds later in this constructor. No action
			// may finish before createTable has run.
			controller=new BmxMonitorController(connection){

				@Override
				protected void actionFinished(int actionCode) {
					// Needed because rows are read live from the model. Without it the table keeps
					// the old row count.
					dtm.fireTableDataChanged();
				}

				@Override
				protected void actionStarted(int actionCode) {
				}

				@Override
				protected void actionCanceled(int actionCode) {
					dtm.fireTableDataChanged();
				}
				
			};
			// Registered before dtm exists. modelCleared would fail if the model were cleared
			// before createTable runs.
			controller.getModel().addMonitorModelListener(this);
			
			
			// TABLE INPUTS
			top=new JPanel();
			inputAction=new JComboBox(new String[]{"State Table","History"});
			JButton buttonUpdate=new JButton("Refresh");
			buttonUpdate.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					// Index 0 is "State Table"; any other selection loads the history.
					if(inputAction.getSelectedIndex()==0){
						controller.refreshStatusTable();
					}
					else{
						controller.refreshHistory();
					}
				}
				
			});
			
			JButton buttonCsv=new JButton("CSV Export");
			buttonCsv.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					export();
				}
			});
			top.add(inputAction);
			top.add(buttonUpdate);
			top.add(buttonCsv);
			
			
			statusbar=new JPanel();
			statusbar.add(statusLabelCount);
			
			createTable();
			createOptionsPanel();
			
			setLayout(new BorderLayout());
			
			add(top,BorderLayout.NORTH);
			JSplitPane split=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,new JScrollPane(table),options);
			split.setDividerLocation(0.9);
			// A resize weight of 1 gives all extra width to the table, so the options panel keeps
			// its size.
			split.setResizeWeight(1d);
			split.setOneTouchExpandable(true);
			add(split,BorderLayout.CENTER);
			add(statusbar,BorderLayout.SOUTH);
		}

		private void export() {
			JFileChooser jfc=new JFileChooser();
			jfc.setFileFilter(new FileFilter(){

				@Override
				public String getDescription() {
					return ".csv";
				}

				@Override
				public boolean accept(File pathname) {
					// Directories must pass the filter so the user can still navigate into them.
					return pathname.isDirectory() || pathname.getName().endsWith(".csv");
				}
				
			});
			
			String separator="\t";
			if(jfc.showSaveDialog(this)==JFileChooser.APPROVE_OPTION){
				try{
					File fileWrite=jfc.getSelectedFile();
					if(!(fileWrite.getName().endsWith(".csv"))){
						// For example, "log" becomes "log.csv"; a name already ending in ".csv" is
						// kept.
						fileWrite=new File(fileWrite.getAbsoluteFile()+".csv");
					}
					// Only opening the file can throw here. PrintStream reports later write errors
					// through checkError instead of exceptions.
					PrintStream ps=new PrintStream(fileWrite);
					
					int cc=dtm.getColumnCount();
					for(int i=0;i<cc;i++){
						ps.print(dtm.getColumnName(i));
						if(i<cc-1){
							ps.print(separator);
						}
					}
					ps.println();
					// Uses model row order, so the file ignores any sorting the user chose in the
					// table. Only currently visible columns are written.
					for(int r=0;r<dtm.getRowCount();r++){
						for(int c=0;c<cc;c++){
							// Fields are tab-separated and not quoted. A value that contains a tab
							// or line break shifts the columns of that row.
							ps.print(dtm.getValueAt(r, c));
							if(c<cc-1){
								ps.print(separator);
							}
						}
						ps.println();
					}
					
					ps.close();
					JOptionPane.showMessageDialog(this,"Finished Export to "+fileWrite.getAbsoluteFile());
				}
				catch(IOException ioex){
					ioex.printStackTrace();
					JOptionPane.showMessageDialog(this,"Export failed: "+ioex.getLocalizedMessage(),"CSV Export",JOptionPane.ERROR_MESSAGE);
				}
			}
		}

	


		/**
		 * Creates and configures the table model for the telegram table.<br>
		 */
		private void createTable() {
			dtm=new DefaultTableModel(){

				public void setColumnIdentifiers(Vector columnIdentifiers) {
					// Sorts the passed vector in place, and callers pass the columns field itself,
					// so that field stays sorted too. A column shown again returns to its sorted
					// place, not the end. All elements must be mutually comparable, or
					// Collections.sort throws ClassCastException.
					Collections.sort(columnIdentifiers);
					super.setColumnIdentifiers(columnIdentifiers);
				}

				public boolean isCellEditable(int row, int column){
					return false;
				}

				public String getColumnName(int index) {
					// Column identifiers are BmxTableColumn objects, not strings. The header comes
					// from each column's header value.
					return ((BmxTableColumn)columnIdentifiers.get(index)).getHeaderValue().toString();
				}

				public int getRowCount() {
					// Rows are not stored in this model but read live from the monitor model. Any
					// change there is only seen after fireTableDataChanged.
					return controller.getModel().getItemCount();
				}

				public Object getValueAt(int row, int column) {
					// The column index selects the BmxTableColumn, which turns the telegram at
					// that row into its display string.
					return ((BmxTableColumn)columnIdentifiers.get(column)).getValue(controller.getModel().getItem(row));
				}
				
			};
			table=new JTable(dtm);
			table.setRowSorter(new TableRowSorter<TableModel>(dtm){

				public Comparator<?> getComparator(int column) {
					// The time column is recognised by its displayed name, so another column with
					// the same header would get this comparator too.
					if(dtm.getColumnName(column).equals(COLUMN_TIME.toString())){
						return new Comparator<String>(){

							public int compare(String o1, String o2) {
								Date o1Date;
								try {
									// Cells are formatted strings, and "dd.MM.yy" does not sort as
									// text. For example, "31.01.24 10:00:00" sorts after "01.02.24
									// 09:00:00" as text, but before it as a date. Parsing also
									// means telegrams within the same second compare equal.
									o1Date=sdf.parse(o1);
								} catch (ParseException e) {
									// An unparseable first value sorts before the second.
									return -1;
								}
								Date o2Date;
								try {
									o2Date=sdf.parse(o2);
								} catch (ParseException e) {
									// An unparseable second value sorts before the first.
									return 1;
								}
								// Takes the sign of the long difference instead of casting it to
								// int, which could overflow for timestamps far apart.
								long result=o1Date.getTime()-o2Date.getTime();
								return result>0?1:result<0?-1:0;
							}
							
						};
					}
					else if(dtm.getColumnName(column).equals(COLUMN_ADDR.toString())){
						return new Comparator<String>(){
							public int compare(String o1, String o2) {
								long val1=EIBAddress2.getValidAddress(o1);
								long val2=EIBAddress2.getValidAddress(o2);
								return (int)(val1-val2);
							}
						};
					}
					return super.getComparator(column);
				}
				
			});
			
			
			
			
			
			
			// DEFAULT COLUMNS
			columns.add(COLUMN_TIME);
			columns.add(COLUMN_ADDR);
			columns.add(COLUMN_VALUE);
			columns.add(COLUMN_DATATYPE);
			columns.add(COLUMN_DATA);
			columns.add(COLUMN_DATAWIDTH);
			columns.add(COLUMN_MAINGROUP);
			columns.add(COLUMN_MIDDLEGROUP);
			columns.add(COLUMN_SUBGROUP);
			columns.add(COLUMN_FUNCTION);
			// Sorts the default columns and installs them as the table's columns.
			dtm.setColumnIdentifiers(columns);
		}
		
		private void createOptionsPanel(){
			options=new JPanel();
			options.setLayout(new BoxLayout(options,BoxLayout.Y_AXIS));
			
			JCheckBox check=new JCheckBox(new AbstractAction(COLUMN_TIME.toString()){
				public void actionPerformed(ActionEvent e) {
					setColumnVisibility(COLUMN_TIME, ((JCheckBox)e.getSource()).isSelected());
				}
			});
			check.setSelected(true);
			options.add(check);
			
			check=new JCheckBox(new AbstractAction(COLUMN_ADDR.toString()){
				public void actionPerformed(ActionEvent e) {
					setColumnVisibility(COLUMN_ADDR, ((JCheckBox)e.getSource()).isSelected());
				}
			});
			check.setSelected(true);
			options.add(check);
			
			check=new JCheckBox(new AbstractAction(COLUMN_VALUE.toString()){
				public void actionPerformed(ActionEvent e) {
					setColumnVisibility(COLUMN_VALUE, ((JCheckBox)e.getSource()).isSelected());
				}
			});
			check.setSelected(true);
			options.add(check);
			
			check=new JCheckBox(new AbstractAction(COLUMN_DATATYPE.toString()){
				public void actionPerformed(ActionEvent e) {
					setColumnVisibility(COLUMN_DATATYPE, ((JCheckBox)e.getSource()).isSelected());
				}
			});
			check.setSelected(true);
			options.add(check);
			
			check=new JCheckBox(new AbstractAction(COLUMN_DATA.toString()){
				public void actionPerformed(ActionEvent e) {
					setColumnVisibility(COLUMN_DATA, ((JCheckBox)e.getSource()).isSelected());
				}
			});
			check.setSelected(true);
			options.add(check);
			
			check=new JCheckBox(new AbstractAction(COLUMN_DATAWIDTH.toString()){
				public void actionPerformed(ActionEvent e) {
					setColumnVisibility(COLUMN_DATAWIDTH, ((JCheckBox)e.getSource()).isSelected());
				}
			});
			check.setSelected(true);
			options.add(check);
			
			check=new JCheckBox(new AbstractAction(COLUMN_MAINGROUP.toString()){
				public void actionPerformed(ActionEvent e) {
					setColumnVisibility(COLUMN_MAINGROUP, ((JCheckBox)e.getSource()).isSelected());
				}
			});
			check.setSelected(true);
			options.add(check);
			
			check=new JCheckBox(new AbstractAction(COLUMN_MIDDLEGROUP.toString()){
				public void actionPerformed(ActionEvent e) {
					setColumnVisibility(COLUMN_MIDDLEGROUP, ((JCheckBox)e.getSource()).isSelected());
				}
			});
			check.setSelected(true);
			options.add(check);
			
			check=new JCheckBox(new AbstractAction(COLUMN_SUBGROUP.toString()){
				public void actionPerformed(ActionEvent e) {
					setColumnVisibility(COLUMN_SUBGROUP, ((JCheckBox)e.getSource()).isSelected());
				}
			});
			check.setSelected(true);
			options.add(check);
			
			
			
			
			check.setSelected(true);
			options.add(check);
			
			check=new JCheckBox(new AbstractAction(COLUMN_FUNCTION.toString()){
				public void actionPerformed(ActionEvent e) {
					setColumnVisibility(COLUMN_FUNCTION, ((JCheckBox)e.getSource()).isSelected());
				}
			});
			check.setSelected(true);
			options.add(check);
		}
		
		private void setColumnVisibility(BmxTableColumn column,boolean status){
			if(status){
				// The contains check stops a column from being added twice when its box is
				// selected again.
				if(!columns.contains(column)){
					columns.add(column);
				}
			}
			else{
				columns.remove(column);
			}
			// Replacing the identifiers fires a structure change, so the JTable rebuilds its
			// columns from the model.
			dtm.setColumnIdentifiers(columns);
		}

	
	
	
	/**
	 * Only the count label is updated here. The table rows change through the controller callbacks
	 * and modelCleared.
	 */
	public void itemAdded(BMXTelegram item) {
		statusLabelCount.setText("Items: "+controller.getModel().getItemCount());
	}

	public void itemRemoved(BMXTelegram item) {
		statusLabelCount.setText("Items: "+controller.getModel().getItemCount());
	}

	public void itemsAdded(BMXTelegram[] items) {
		statusLabelCount.setText("Items: "+controller.getModel().getItemCount());
	}

	public void modelCleared() {
		// Tells the table that the rows are gone, so it stops asking for items that no longer
		// exist.
		dtm.fireTableDataChanged();
		statusLabelCount.setText("Items: "+controller.getModel().getItemCount());
	}
}
