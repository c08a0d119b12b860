/*
 * Swing component that shows ESF group-address data in a tree table, with a column of action
 * buttons to browse, add, edit, delete, back up, upload and merge entries. Each change goes into
 * the shared esfData first, and saveEsfData then writes the whole data set as esfx bytes through
 * the SFTP container, unless autosave is off. Whether an action is enabled depends on SFTP
 * readiness and on the tree selection, and checkActionState recomputes it on selection changes and
 * connection events. setSftpContainer must supply a container before any server action is enabled.
 * The inner AddressProperties is a modal dialog, shared by add and edit, that keeps its combo
 * boxes, spinner and address text in step.
 */
package de.evbelor.components.addressfield;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.pelravan.globals.esf.ESFCharsetSelection;
import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFElement;
import de.pelravan.globals.esf.ESFFactory;
import de.pelravan.globals.esf.MainGroup;
import de.pelravan.globals.esf.MiddleGroup;
import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.address.EIBAddressFormat;
import de.evbelor.components.MyTextField;
import de.evbelor.components.esfmerge.ESFMergePanel;
import de.evbelor.net.sftp.SftpContainer;
import de.evbelor.net.sftp.SftpContainerListener;
import de.evbelor.utils.localization.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.nio.charset.Charset;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class JEsfPane extends JComponent {
	/**
	 * Defaults that adoptLocalization replaces. They are static and non-final, so all panes share
	 * them, and each action reads its label once when it is built, so localization must be adopted
	 * before a pane is built for its buttons to change.
	 */
	public static String STRING_MAINGROUP = "Maingroup";
	public static String STRING_MIDDLEGROUP = "Middlegroup";
	public static String STRING_SUBGROUP = "Subgroup";
	public static String STRING_ADDRESS = "Groupaddress";
	public static String STRING_EISTYPE = "EIS-Type";
	public static String STRING_ADDRESS_INVALID = "The address is invalid.";
	public static String STRING_COLLAPSE_TREE = "Collapse Tree";
	public static String STRING_EXPAND_TREE = "Expand Tree";
	public static String STRING_EXPAND_NODE = "Expand Node";
	public static String STRING_UNLOCK = "Unlock";
	public static String STRING_ADD_DATA = "Add Data";
	public static String STRING_EDIT_DATA = "Edit Data";
	public static String STRING_DELETE_DATA = "Delete Data";
	public static String STRING_DELETE_DATA_CONFIRM = "Really delete this entry?";
	public static String STRING_BACKUP_ESFX_FILE = "Backup ESFx File";
	public static String STRING_BACKUP_ESF_FILE = "Backup ESF File";
	public static String STRING_BACKUP_ESF_FILE_WARNING = "<html>The ESF Backup is just for compatibility purposes. The datatype configuration gets lost.<br>For a backup with all information, please use the ESFx backup.</html>";
	public static String STRING_UPLOAD_FILE = "Upload ESF File";
	public static String STRING_MERGE_FILE = "Merge ESF File";
	public static String STRING_SAVE_FILE = "Save ESF Data";
	public static String STRING_SAVE_AND_CLOSE = "Save & Close";
	public static String STRING_ADDRESS_EXISTS = "This address already exists.";
	public static String STRING_CHANGE_MAINGROUP = "Change the name of the main group from";
	public static String STRING_CHANGE_MIDDLEGROUP = "Change the name of the middle group from";
	public static String STRING_GENERATING_FAILED = "Unable to generate new esf file.";
	public static String STRING_DOWNLOAD_FAILED_CLIENT = "Unable to write to that file.";
	public static String STRING_DOWNLOAD_FAILED_SERVER = "Unable to download file from evbeLor.";
	public static String STRING_UPLOAD_FAILED_CLIENT = "Unable to read from that file.";
	public static String STRING_UPLOAD_FAILED_SERVER = "Unable to upload file to evbeLor.";
	public static String STRING_BUTTON_OK = "OK";
	public static String STRING_BUTTON_CANCEL = "Cancel";

	/**
	 * Overwrites each label field of this class, and also the charset labels of
	 * ESFCharsetSelection, with the strings for the given keys. Panes built before the call keep
	 * their old button labels.
	 */
	public static void adoptLocalization(Messages localization) {
		STRING_MAINGROUP = localization.getString("esf.dialog.maingroup");
		STRING_MIDDLEGROUP = localization.getString("esf.dialog.middlegroup");
		STRING_SUBGROUP = localization.getString("esf.dialog.subgroup");
		STRING_ADDRESS = localization.getString("esf.dialog.address");
		STRING_EISTYPE = localization.getString("esf.dialog.eistype");
		STRING_COLLAPSE_TREE = localization.getString("esf.dialog.collapse_tree");
		STRING_EXPAND_TREE = localization.getString("esf.dialog.expand_tree");
		STRING_EXPAND_NODE = localization.getString("esf.dialog.expand_node");
		STRING_UNLOCK = localization.getString("esf.dialog.unlock");
		STRING_ADD_DATA = localization.getString("esf.dialog.add_data");
		STRING_EDIT_DATA = localization.getString("esf.dialog.edit_data");
		STRING_DELETE_DATA = localization.getString("esf.dialog.delete_data");
		STRING_DELETE_DATA_CONFIRM = localization.getString("esf.dialog.delete_data.confirm");
		STRING_BACKUP_ESFX_FILE = localization.getString("esf.dialog.backup_file");
		STRING_BACKUP_ESF_FILE = localization.getString("esf.dialog.backup_file_esf");
		STRING_BACKUP_ESF_FILE_WARNING = localization.getString("esf.dialog.backup_file_esf.warning");
		STRING_UPLOAD_FILE = localization.getString("esf.dialog.upload_file");
		STRING_MERGE_FILE = localization.getString("esf.dialog.merge_file");
		STRING_SAVE_FILE = localization.getString("esf.dialog.save_file");
		STRING_SAVE_AND_CLOSE = localization.getString("esf.dialog.save_and_close");
		STRING_ADDRESS_INVALID = localization.getString("esf.dialog.address_invalid");
		STRING_ADDRESS_EXISTS = localization.getString("esf.dialog.address_exists");
		STRING_CHANGE_MAINGROUP = localization.getString("esf.dialog.change.maingroup");
		STRING_CHANGE_MIDDLEGROUP = localization.getString("esf.dialog.change.middlegroup");
		STRING_GENERATING_FAILED = localization.getString("esf.dialog.generation_failed");
		STRING_DOWNLOAD_FAILED_CLIENT = localization.getString("esf.dialog.download.failed_client");
		STRING_DOWNLOAD_FAILED_SERVER = localization.getString("esf.dialog.download.failed_server");
		STRING_UPLOAD_FAILED_CLIENT = localization.getString("esf.dialog.upload.failed_client");
		STRING_UPLOAD_FAILED_SERVER = localization.getString("esf.dialog.upload.failed_server");
		STRING_BUTTON_OK = localization.getString("esf.dialog.ok");
		STRING_BUTTON_CANCEL = localization.getString("esf.dialog.cancel");
		
		ESFCharsetSelection.STRING_CHARSET_SELECT = localization.getString("esf.dialog.charset.select");
		ESFCharsetSelection.STRING_CHARSET_DEFAULT = localization.getString("esf.dialog.charset.default");
		ESFCharsetSelection.STRING_CHARSET_CYRILLIC = localization.getString("esf.dialog.charset.cyrillic");
		ESFCharsetSelection.STRING_CHARSET_GREEK = localization.getString("esf.dialog.charset.greek");
		ESFCharsetSelection.STRING_CHARSET_TURKISH = localization.getString("esf.dialog.charset.turkish");
		ESFCharsetSelection.STRING_CHARSET_BALTIC = localization.getString("esf.dialog.charset.baltic");
		ESFCharsetSelection.STRING_CHARSET_UTF8 = localization.getString("esf.dialog.charset.utf8");
	}

	/**
	 * Builds an editable pane, with the edit, backup, upload and merge buttons.
	 */
	public JEsfPane(ESFData esfData) {
		this(esfData,true);
	}
	
	// SFTP
	private SftpContainer sftpContainer;
	/**
	 * Re-runs checkActionState whenever the current container becomes ready or unready, so the
	 * server-dependent buttons follow the connection.
	 */
	private SftpContainerListener sftpContainerListener;

	// ESF stuff
	private ESFData esfData;
	/**
	 * When false, saves happen only through saveEsfData(true); every save call in this class
	 * passes false.
	 */
	private boolean autosave = true;
	
	// component
	private ESFTreeTable treeTable;
	/**
	 * Vertical column of buttons on the EAST side. setSftpContainer shows it only while a
	 * container is set.
	 */
	private Box controls;

	// actions
	private AbstractAction collapseTree;
	private AbstractAction expandTree;
	private AbstractAction expandNode;
	private AbstractAction addEsfData;
	private AbstractAction editEsfData;
	private AbstractAction deleteEsfData;
	private AbstractAction backupEsfxFile;
	private AbstractAction backupEsfFile;
	private AbstractAction uploadEsfFile;
	private AbstractAction mergeEsfFile;

	/**
	 * Optional address dialog; when nothing is selected in the tree, its selected address presets
	 * the address of a new entry. The local variables named dlg in the actions and in mergeEsfData
	 * hide this field.
	 */
	private JAddressDialog dlg;

	/**
	 * The listener exists before buildComponent runs, so a container set later can register it at
	 * once.
	 */
	public JEsfPane(ESFData esfData, boolean editable) {
		this.esfData = esfData;
		
		// build sftpContainerListener
		sftpContainerListener = new SftpContainerListener() {
			public void sftpConnectionReady() {
				checkActionState();
			}
			
			public void sftpConnectionUnready() {
				checkActionState();
			}
		};
		buildComponent(editable);
	}
	
	/**
	 * Stores the dialog that the add action reads.
	 */
	public void setJAddressDialog(JAddressDialog dlg){
		this.dlg=dlg;
	}
	
	/**
	 * Clearing fires the selection listener, which re-runs checkActionState.
	 */
	public void clearSelection(){
		this.treeTable.getSelectionModel().clearSelection();
	}

	public void setAutosave(boolean autosave) {
		this.autosave = autosave;
	}
	
	/**
	 * Moves the listener from the old container to the new one, so only the current container
	 * drives the action states. A null container hides the button column and disables the server
	 * actions.
	 */
	public void setSftpContainer(SftpContainer sftpContainer) {
		// remove listener from old SftpContainer
		if (this.sftpContainer != null) 
			this.sftpContainer.removeSftpContainerListener(sftpContainerListener);
		
		// add listener to new SftpContainer
		this.sftpContainer = sftpContainer;
		if (this.sftpContainer != null)
			this.sftpContainer.addSftpContainerListener(sftpContainerListener);
		
		// Showing or hiding the column changes the layout, hence the revalidate that follows.
		controls.setVisible(sftpContainer != null);

		revalidate();
		checkActionState();
	}

	/**
	 * Builds the tree table, all actions and the buttons. When editable is false, only the three
	 * navigation buttons are added, but the other actions are still created because
	 * checkActionState sets them all.
	 */
	private void buildComponent(boolean editable) {
		setLayout(new BorderLayout());

		// The tree table's own save hook is sent to this pane's save, so it respects autosave and
		// uses the same remote target.
		treeTable = new ESFTreeTable(esfData) {
			@Override
			public void saveEsfData() {
				JEsfPane.this.saveEsfData(false);
			}
		};
		// Single-interval mode allows several adjacent rows, which deleteEsfData and
		// checkActionState handle apart from the single-row case.
		treeTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		treeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				checkActionState();
			}
		});
		add(new JScrollPane(treeTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);

		// Collapses each child of the root but not the root itself, so the first level stays
		// visible.
		collapseTree = new AbstractAction(STRING_COLLAPSE_TREE) {
			public void actionPerformed(ActionEvent e) {
				TreeModel model = treeTable.getTree().getModel();
				
				// at first level, leave root node visible //
				Object root = model.getRoot();
				// With three main groups under the root, this runs three times, collapsing [root,
				// group 0], [root, group 1] and [root, group 2].
				for (int i = 0; i < model.getChildCount(root); i++)
					treeTable.getTree().collapsePath(new TreePath(new Object[] { root, model.getChild(root, i) }));
			}
		};
		expandTree = new AbstractAction(STRING_EXPAND_TREE) {
			public void actionPerformed(ActionEvent e) {
				treeTable.expandPath(new TreePath(treeTable.getTree().getModel().getRoot()));

			}
		};
		expandNode = new AbstractAction(STRING_EXPAND_NODE) {
			public void actionPerformed(ActionEvent e) {
				// Enabled only when the single selected path ends in a non-element node, so a
				// group node is always passed here.
				treeTable.expandPath(treeTable.getTree().getSelectionPath());
			}
		};
		// Add dialog whose validation rejects an address that is already in esfData.
		addEsfData = new AbstractAction(STRING_ADD_DATA) {
			public void actionPerformed(ActionEvent e) {
				AddressProperties dlg = new AddressProperties(JOptionPane.getFrameForComponent(JEsfPane.this)) {
					String message;
					@Override
					public boolean validateContent() {
						// check for existing of address
						int intAddress = EIBAddress2.getValidAddress(inputAddress.getText());
						if (esfData.addressExists(intAddress)) {
							message = STRING_ADDRESS_EXISTS;
							return false;
						}
						return true;
					}
					@Override
					public String getMessage() {
						return message;
					}
				};
				
				// A selected element acts as a template: openNew(ESFElement) starts at its address
				// and moves up to the first free one.
				ESFElement pushElement = treeTable.getSelectedObject();
				if (pushElement == null) {
					// preset the address selected in the address dialog, if any
					int initialValue = -1;
					if(JEsfPane.this.dlg!=null){
						initialValue = JEsfPane.this.dlg.getSelectedAddress();
					}
					
					if (dlg.openNew(initialValue) == AddressProperties.OK) {
						// The element is added only on OK, and is then saved if autosave is on.
						esfData.addElement(dlg.getESFElement(), true);
						saveEsfData(false);
					}

				} else {
					if (dlg.openNew(pushElement) == AddressProperties.OK) {
						esfData.addElement(dlg.getESFElement(), true);
						saveEsfData(false);
					}
				}
			}
		};

		// Edit dialog: validation always passes, so the null message is never shown.
		editEsfData = new AbstractAction(STRING_EDIT_DATA) {
			public void actionPerformed(ActionEvent e) {
				AddressProperties dlg = new AddressProperties(JOptionPane.getFrameForComponent(JEsfPane.this)) {
					String message;
					@Override
					public boolean validateContent() {
						return true;
					}
					@Override
					public String getMessage() {
						return message;
					}
				};

				// open dialog
				ESFElement pushElement = treeTable.getSelectedObject();
				// open edits the selected element in place, so the data only gets a change notice
				// instead of a new element.
				if (dlg.open(pushElement) == AddressProperties.OK) {
					esfData.fireElementChanged(pushElement);
					saveEsfData(false);
				}
			}
		};
		// With several rows selected, one confirmation removes every selected path that ends in an
		// ESFElement and skips group nodes. With one row, it asks only when the selected object is
		// an element.
		deleteEsfData = new AbstractAction(STRING_DELETE_DATA) {
			public void actionPerformed(ActionEvent e) {
				// single or multiple elements?
				if (treeTable.getSelectedRowCount()>1){
					int result = JOptionPane.showConfirmDialog(JEsfPane.this, STRING_DELETE_DATA_CONFIRM, UIManager.getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION) {
						// Paths come from the tree's selection, while the branch above counted the
						// table's selected rows.
						TreePath[] selPaths = treeTable.getTree().getSelectionPaths();
						for (int i = 0; i < selPaths.length; i++)
							if (selPaths[i].getLastPathComponent() instanceof ESFElement){
								esfData.removeElement((ESFElement)selPaths[i].getLastPathComponent());
							}
						saveEsfData(false);
					}					
				} else {
					ESFElement pushElement = treeTable.getSelectedObject();
					if (pushElement != null) {
						int result = JOptionPane.showConfirmDialog(JEsfPane.this, STRING_DELETE_DATA_CONFIRM, UIManager.getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION);
						if (result == JOptionPane.YES_OPTION) {
							esfData.removeElement(pushElement);
							saveEsfData(false);
						}
					}
				}
			}
		};
		backupEsfxFile = new AbstractAction(STRING_BACKUP_ESFX_FILE) {
			public void actionPerformed(ActionEvent e) {
				backupEsfxData();
			}
		};
		// Shows the warning that the plain ESF export loses datatype details, then writes the
		// export.
		backupEsfFile = new AbstractAction(STRING_BACKUP_ESF_FILE) {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(JEsfPane.this, STRING_BACKUP_ESF_FILE_WARNING);
				backupEsfData();
			}
		};
		uploadEsfFile = new AbstractAction(STRING_UPLOAD_FILE) {
			public void actionPerformed(ActionEvent e) {
				uploadEsfData();
			}
		};
		mergeEsfFile = new AbstractAction(STRING_MERGE_FILE) {
			public void actionPerformed(ActionEvent e) {
				mergeEsfData();
			}
		};

		// build control buttons
		controls = Box.createVerticalBox();
		// Created after the actions so each button can be bound to its action.
		add(controls, BorderLayout.EAST);

		JButton button;
		button = new JButton(collapseTree);
		button.setAlignmentX(Component.LEFT_ALIGNMENT);
		// A width limit of 400 with the preferred height lets BoxLayout stretch buttons to a
		// common width without making them taller.
		button.setMaximumSize(new Dimension(400, button.getPreferredSize().height));
		controls.add(button);

		button = new JButton(expandTree);
		button.setAlignmentX(Component.LEFT_ALIGNMENT);
		button.setMaximumSize(new Dimension(400, button.getPreferredSize().height));
		controls.add(button);
		
		button = new JButton(expandNode);
		button.setAlignmentX(Component.LEFT_ALIGNMENT);
		button.setMaximumSize(new Dimension(400, button.getPreferredSize().height));
		controls.add(button);

		// The edit and server actions are added only in editable mode, set off by 20-pixel struts.
		if (editable) {
			controls.add(Box.createVerticalStrut(20));

			button = new JButton(addEsfData);
			button.setAlignmentX(Component.LEFT_ALIGNMENT);
			button.setMaximumSize(new Dimension(400, button.getPreferredSize().height));
			controls.add(button);

			button = new JButton(editEsfData);
			button.setAlignmentX(Component.LEFT_ALIGNMENT);
			button.setMaximumSize(new Dimension(400, button.getPreferredSize().height));
			controls.add(button);

			button = new JButton(deleteEsfData);
			button.setAlignmentX(Component.LEFT_ALIGNMENT);
			button.setMaximumSize(new Dimension(400, button.getPreferredSize().height));
			controls.add(button);

			controls.add(Box.createVerticalStrut(20));

			button = new JButton(backupEsfxFile);
			button.setAlignmentX(Component.LEFT_ALIGNMENT);
			button.setMaximumSize(new Dimension(400, button.getPreferredSize().height));
			controls.add(button);

			button = new JButton(backupEsfFile);
			button.setAlignmentX(Component.LEFT_ALIGNMENT);
			button.setMaximumSize(new Dimension(400, button.getPreferredSize().height));
			controls.add(button);

			button = new JButton(uploadEsfFile);
			button.setAlignmentX(Component.LEFT_ALIGNMENT);
			button.setMaximumSize(new Dimension(400, button.getPreferredSize().height));
			controls.add(button);

			button = new JButton(mergeEsfFile);
			button.setAlignmentX(Component.LEFT_ALIGNMENT);
			button.setMaximumSize(new Dimension(400, button.getPreferredSize().height));
			controls.add(button);
		}
		// No container is set yet, so the merge, add, edit, delete, backup and upload actions
		// start disabled.
		checkActionState();
		
		// expand first level //
		treeTable.expandPath(new TreePath(treeTable.getTree().getModel().getRoot()));
	}

	public ESFTreeTable getESFTreeTable() {
		return treeTable;
	}

	/**
	 * Serializes the whole data set to esfx through ESFFactory and writes it; forceSave bypasses
	 * autosave.
	 */
	public void saveEsfData(boolean forceSave) {
		if (autosave || forceSave) {
			System.out.println("saving esfx data");
			// A null result from serialization shows the generation-failed message instead of
			// writing.
			byte[] bb = ESFFactory.getEsfxData(esfData);
			saveEsfData(bb);
		}
	}

	/**
	 * Replaces the fixed remote esfx file with these bytes through the container's file interface.
	 * It needs a non-null sftpContainer; the actions that reach it are enabled only while a ready
	 * container is set.
	 */
	private void saveEsfData(byte[] bb) {
		if (bb != null) {
			try {
				sftpContainer.getFileInterface().writeToFile("/home/bt1/htdocs/config/data.esfx", bb);
			} catch (NoRouteToHostException ex) {
				// Only a missing route to the host is caught here; it is reported as an upload
				// failure.
				JOptionPane.showMessageDialog(JEsfPane.this, STRING_UPLOAD_FAILED_SERVER, STRING_SAVE_FILE, JOptionPane.ERROR_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(JEsfPane.this, STRING_GENERATING_FAILED, STRING_SAVE_FILE, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Downloads the server's stored esfx file, not the in-memory data, into a local file the user
	 * picks.
	 */
	private void backupEsfxData() {
		// Data to download
		JFileChooser fileChooser = new JFileChooser();

		fileChooser.setFileFilter(new FileFilter() {
			public String getDescription() {
				return "*.ESFx";
			}

			public boolean accept(File f) {
				// Directories are accepted so the user can move through folders in the chooser.
				if (f.isDirectory()) {
					return true;
				} else {
					String filename = f.getName().toLowerCase();
					return filename.endsWith(".esfx");
				}
			}
		});
		int result = fileChooser.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION) {
			File ff = fileChooser.getSelectedFile();

			if (ff != null) {
				// The suffix check is case-sensitive on the full path, so "b.ESFX" becomes
				// "b.ESFX.esfx".
				if (!ff.getAbsolutePath().endsWith(".esfx"))
					ff = new File(ff.getAbsolutePath() + ".esfx");
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(ff);
	
					// Streams the remote esfx file into the local stream.
					sftpContainer.getFileInterface().copy("/home/bt1/htdocs/config/data.esfx", fos);
				} catch (FileNotFoundException ex) {
					JOptionPane.showMessageDialog(this, STRING_DOWNLOAD_FAILED_CLIENT, STRING_BACKUP_ESFX_FILE, JOptionPane.ERROR_MESSAGE);
				} catch (NoRouteToHostException ex) {
					JOptionPane.showMessageDialog(this, STRING_DOWNLOAD_FAILED_SERVER, STRING_BACKUP_ESFX_FILE, JOptionPane.ERROR_MESSAGE);
				} finally {
					// fos stays null if opening the file failed; the resulting exception on close
					// is swallowed here.
					try { fos.close(); } catch (Exception ex) { /* do nothing */ }
				}
			}
		}
	}

	/**
	 * Writes a tab-separated text export built from the in-memory data, not from the server file.
	 */
	private void backupEsfData() {
		// Data to download
		JFileChooser fileChooser = new JFileChooser();

		fileChooser.setFileFilter(new FileFilter() {
			public String getDescription() {
				return "*.ESF";
			}

			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				} else {
					String filename = f.getName().toLowerCase();
					return filename.endsWith(".esf");
				}
			}
		});
		int result = fileChooser.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION) {
			File ff = fileChooser.getSelectedFile();

			if (ff != null) {
				if (!ff.getAbsolutePath().endsWith(".esf"))
					ff = new File(ff.getAbsolutePath() + ".esf");

				// generate strings to save //
				StringBuffer content = new StringBuffer();
				
				// the orginial ESF datatypes //
				String[] ESF_TITLES = {
						"Unknown",
						"EIS 1 'Switching' (1 Bit)",
						"Uncertain (2 Bit)",
						"Uncertain (3 Bit)",
						"Uncertain (4 Bit)",
						"Uncertain (1 Byte)",
						"Uncertain (2 Byte)",
						"Uncertain (3 Byte)",
						"Uncertain (4 Byte)",
						"Uncertain (5 Byte)",
						"Uncertain (6 Byte)",
						"Uncertain (7 Byte)",
						"Uncertain (8 Byte)",
						"Uncertain (10 Byte)",
						"Uncertain (12 Byte)",
						"Uncertain (14 Byte)",
				};
				
				// A header line, then one CRLF-terminated line per element.
				content.append("ESF Export");
				content.append("\r\n");
				
				// Print every Element from TreeModel
				for (MainGroup mainGroup : esfData.getFilledMainGroups()) {
					// Nested loops over filled main groups, their filled middle groups and each
					// group's elements set the output order.
					for (MiddleGroup middleGroup : esfData.getFilledMiddleGroups(mainGroup.index)) {
						for (ESFElement element : esfData.getElementsInGroup(mainGroup.index, middleGroup.index)) {
							// print out content
							// main group
							content.append(mainGroup.title.replace('.', '_'));
							// Dots inside names become underscores, so the dot stays the only
							// separator; a main group "Floor 1.2" is written as "Floor 1_2.".
							content.append(".");
							
							// middle group
							if (EIBAddressFormat.getAddressFormat() == 3) {
								// The middle group part appears only when the address format
								// reports 3.
								content.append(middleGroup.title.replace('.', '_'));
								content.append(".");
							}

							// element address
							content.append(element.getAddress().getStrAddress().replace('.', '_'));
							
							// element title
							content.append("\t");
							// Each line then reads main, optional middle and address joined by
							// dots, followed by tab, title, tab, type and tab, direction.
							content.append(element.getTitle().replace('.', '_'));
							
							// type
							content.append("\t");
							// The data width indexes the sixteen-entry title table, so it must lie
							// between 0 and 15.
							content.append(ESF_TITLES[element.getDataType().getBmxDataWidth()]);
							
							// direction
							content.append("\t");
							// The direction column is always the constant "Low".
							content.append("Low");
							
							// linebreak
							content.append("\r\n");
						}
					}
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(ff);
					// The export is always UTF-8, whatever charset an upload used.
					OutputStreamWriter out = new OutputStreamWriter(fos, Charset.forName("UTF-8"));
					out.write(content.toString());
					// Closing the writer also closes fos; the second close in finally is caught
					// and ignored.
					out.close();
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this, STRING_DOWNLOAD_FAILED_CLIENT, STRING_BACKUP_ESF_FILE, JOptionPane.ERROR_MESSAGE);
				} finally {
					try { fos.close(); } catch (Exception ex) { /* do nothing */}
				}
			}
		}
	}

	/**
	 * Replaces all current data with the contents of a local .esf or .esfx file, then saves.
	 */
	private void uploadEsfData() {
		// Data to upload
		JFileChooser fileChooser = new JFileChooser();

		fileChooser.setFileFilter(new FileFilter() {
			public String getDescription() {
				return "*.ESF / *.ESFx";
			}

			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				} else {
					String filename = f.getName().toLowerCase();
					return filename.endsWith(".esfx") || filename.endsWith(".esf");
				}
			}
		});
		int result = fileChooser.showOpenDialog(this);
		if (result == JFileChooser.APPROVE_OPTION) {
			File ff = fileChooser.getSelectedFile();

			// check ESF files for charset selection //
			Charset esfCharset = null;
			// The charset question is asked only for .esf; for .esfx, esfCharset stays null.
			if (ff.getName().toLowerCase().endsWith(".esf"))
				esfCharset = ESFCharsetSelection.showCharsetSelection(this);	
				
			try {
				// parse on trial first: the present data stay if the file cannot be read //
				if (ESFFactory.parseData(ff.toURI().toURL(), new ESFData(), esfCharset) == 0) {
					// Clearing before the second parse keeps old and new entries from mixing.
					esfData.clear();
					ESFFactory.parseData(ff.toURI().toURL(), esfData, esfCharset);
					saveEsfData(false);
				} else {
					// A failed trial parse leaves the data untouched and reports it with the
					// upload-failure message.
					JOptionPane.showMessageDialog(this, STRING_UPLOAD_FAILED_SERVER, STRING_UPLOAD_FILE, JOptionPane.ERROR_MESSAGE);
				}
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Opens a modal merge dialog over the same esfData. Save & Close hides it and saves only when
	 * the merge panel reports a change; closing the window any other way saves nothing.
	 */
	private void mergeEsfData() {
		// open merge panel dialog
		final ESFMergePanel merge = new ESFMergePanel(esfData);
		final JDialog dlg = new JDialog(JOptionPane.getFrameForComponent(this), ESFMergePanel.STRING_TITLE, true);

		JButton save = new JButton(new AbstractAction(STRING_SAVE_AND_CLOSE) {
			public void actionPerformed(ActionEvent e) {
				dlg.setVisible(false);

				// save changes //
				if (merge.hasBeenChanged())
					saveEsfData(false);
			}
		});

		// finalize dialog //
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(save);

		dlg.getContentPane().setLayout(new BorderLayout());
		dlg.getContentPane().add(merge, BorderLayout.CENTER);
		dlg.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		dlg.pack();
		// setVisible blocks because the dialog is modal, so dispose runs only after it is hidden.
		dlg.setVisible(true);
		dlg.dispose();
	}
	
	/**
	 * enabled is true only for a set and ready container. With more than one selected node, edit,
	 * the backups and upload are off, and add and delete follow the connection; expandNode is left
	 * as it was.
	 */
	private void checkActionState() {
		boolean enabled = (sftpContainer != null && sftpContainer.isReady());
		mergeEsfFile.setEnabled(enabled);

		// check try-conditions
		if (treeTable.getTree().getSelectionCount() > 1) {
			editEsfData.setEnabled(false);
			deleteEsfData.setEnabled(enabled);
			addEsfData.setEnabled(enabled);
			backupEsfxFile.setEnabled(false);
			backupEsfFile.setEnabled(false);
			uploadEsfFile.setEnabled(false);

		} else {
			expandNode.setEnabled(((treeTable.getTree().getSelectionPath() != null) && !(treeTable.getTree().getSelectionPath().getLastPathComponent() instanceof ESFElement)));
			// Edit and delete need a selected row whose object is an element, plus a ready
			// connection.
			editEsfData.setEnabled((treeTable.getSelectedRow() != -1 && treeTable.getSelectedObject() != null) && enabled);
			deleteEsfData.setEnabled((treeTable.getSelectedRow() != -1 && treeTable.getSelectedObject() != null) && enabled);
			addEsfData.setEnabled(enabled);
			backupEsfxFile.setEnabled(enabled);
			backupEsfFile.setEnabled(enabled);
			uploadEsfFile.setEnabled(enabled);
		}
	}
	
	/**
	 * Dialog shared by adding and editing an ESF element.
	 */
	abstract class AddressProperties extends JDialog {
		/**
		 * Return codes of the open methods.
		 */
		final static int OK = 1;
		final static int CANCEL = 0;

		/**
		 * Stays CANCEL unless OK succeeds, so closing the window through its frame also reports
		 * CANCEL.
		 */
		private int returnCode = CANCEL;

		/**
		 * A fresh element for openNew, or the edited element itself for open; the OK button writes
		 * into it.
		 */
		protected ESFElement element;

		protected JComboBox inputMain;
		protected JTextField inputMainName;
		protected JComboBox	inputMiddle;
		protected JTextField inputMiddleName;
		protected JSpinner	inputSub;
		protected JTextField inputSubName;
		protected MyTextField	inputAddress;

		public AddressProperties(Frame owner) {
			super(owner, true);
		}

		/**
		 * Builds the form and must run before any input field is used; each open method calls it
		 * first. It ends with refreshMain so the name and address fields match the initial
		 * selections.
		 */
		private void createContents() {
			// initialize //
			Container content = getContentPane();
			// Odd rows hold content and even rows are 2dlu gaps; row 9 stays empty, the separator
			// sits in gap row 10 across all three columns, and the buttons are on row 11.
			content.setLayout(new FormLayout(
					"50dlu, 80dlu:grow, 80dlu:grow", // FormLayoutColumns
					"pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref" // FormLayoutRows
					));

			// build mainGroup title row
			JLabel l = new JLabel(STRING_MAINGROUP);
			// The combo index serves as the main group number when refreshSub builds an address.
			inputMain = new JComboBox(esfData.mainGroup);
			inputMainName = new JTextField();
			inputMain.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					refreshMain();
				}
			});
			content.add(l, new CellConstraints(1,1));
			content.add(inputMain, new CellConstraints(2,1));
			content.add(inputMainName, new CellConstraints(3,1));

			// middlegroup title row
			if (EIBAddressFormat.is3Layer()) {
				l = new JLabel(STRING_MIDDLEGROUP);
				// Starts with the middle groups of main group 0; refreshMain swaps in those of the
				// selected main group.
				inputMiddle = new JComboBox(esfData.mainGroup[0].middleGroup);
				inputMiddleName = new JTextField();
				inputMiddle.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						refreshMiddle();
					}
				});
				content.add(l,new CellConstraints(1,3));
				content.add(inputMiddle,new CellConstraints(2,3));
				content.add(inputMiddleName,new CellConstraints(3,3));
			}
			
			// subgroup title row
			l = new JLabel(STRING_SUBGROUP);
			// Subgroup range is 0 to 255 in the 3-layer format and 0 to 2047 in the 2-layer
			// format, starting at 1.
			inputSub = new JSpinner(new SpinnerNumberModel(1,0,EIBAddressFormat.is3Layer() ? 255 : 2047,1));
			inputSubName = new JTextField();
			inputSub.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					refreshSub();
				}
			});
			content.add(l, new CellConstraints(1, 5));
			content.add(inputSub, new CellConstraints(2, 5));
			content.add(inputSubName, new CellConstraints(3, 5));

			// build address input row
			l = new JLabel(STRING_ADDRESS);
			inputAddress = new MyTextField(7);
			content.add(l, new CellConstraints(1, 7));
			content.add(inputAddress, new CellConstraints(2, 7));
			// Typed address text is applied to the combo boxes and spinner only when the field
			// loses focus.
			inputAddress.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					refreshAddress();
				}
			});
			
			// build separator row
			content.add(new JSeparator(JSeparator.HORIZONTAL), new CellConstraints(1,10,3,1));

			// build button row
			content.add(new JButton(new AbstractAction(STRING_BUTTON_OK) {
				public void actionPerformed(ActionEvent e) {
					// validate address //
					if (!inputAddress.isValid()) {
						JOptionPane.showMessageDialog(AddressProperties.this,STRING_ADDRESS_INVALID);
						return;
					}

					// validate content //
					if (!validateContent()) {
						JOptionPane.showMessageDialog(AddressProperties.this,getMessage());
						return;
					}
					
					// write content to element (the title only once the names are confirmed) //
					element.setAddress(EIBAddress2.getValidAddress(inputAddress.getText()));

					// create Warnings for Names rewriting //
					if (!inputMainName.getText().equals(esfData.getMainName(element))) {
						// Asks only when the typed name differs from the stored name; anything but
						// OK leaves the dialog open.
						int result = JOptionPane.showConfirmDialog(AddressProperties.this, STRING_CHANGE_MAINGROUP + " \"" + esfData.getMainName(element) + "\" -> \"" + inputMainName.getText() + "\"?");
						if (result != JOptionPane.OK_OPTION)
							return;
					}
					if (EIBAddressFormat.is3Layer()) {
						if (!inputMiddleName.getText().equals(esfData.getMiddleName(element))) {
							int result = JOptionPane.showConfirmDialog(AddressProperties.this, STRING_CHANGE_MIDDLEGROUP + " \"" + esfData.getMiddleName(element) + "\" -> \"" + inputMiddleName.getText() + "\"?");
							if (result != JOptionPane.OK_OPTION)
								return;
						}
					}

					// Title and group names are written only after every confirmation has passed.
					element.setTitle(inputSubName.getText());
					esfData.setMainName(element, inputMainName.getText(), true);
					if (EIBAddressFormat.is3Layer())
						esfData.setMiddleName(element, inputMiddleName.getText(), true);
					returnCode = OK;
					setVisible(false);
				}
			}), new CellConstraints(2, 11));

			content.add(new JButton(new AbstractAction(STRING_BUTTON_CANCEL) {
				public void actionPerformed(ActionEvent e) {
					returnCode = CANCEL;
					setVisible(false);
				}
			}), new CellConstraints(3, 11));

			// finalize properties //
			pack();
			// Fills the name and address fields from the default selections.
			refreshMain();
		}

		/**
		 * Copies the selected main group's name, and in 3-layer mode refills the middle combo with
		 * that group's middle groups while keeping the previous middle index. The chain
		 * refreshMain, then refreshMiddle, then refreshSub ends with the address text.
		 */
		private void refreshMain() {
			MainGroup mg = (MainGroup)inputMain.getSelectedItem();
			inputMainName.setText(mg.title);

			// delete old middleGroups and refresh with new one //
			if (EIBAddressFormat.is3Layer()) {
				int index = inputMiddle.getSelectedIndex();
				// Emptying and refilling the combo fires item events while it is empty, which is
				// why refreshMiddle returns early on a null selection.
				inputMiddle.removeAllItems();
				for (MiddleGroup _middleGroup : mg.middleGroup) {
					inputMiddle.addItem(_middleGroup);
				}
				inputMiddle.setSelectedIndex(index);

				refreshMiddle();
				
			} else {
				refreshSub();
			}
				
		}

		private void refreshMiddle() {
			if (inputMiddle.getSelectedItem() == null)
				return;

			MiddleGroup cg = (MiddleGroup)inputMiddle.getSelectedItem();
			inputMiddleName.setText(cg.title);
			refreshSub();
		}

		/**
		 * Builds the int address from the combo indices and spinner, shows the title of any
		 * element already there, or an empty name, and writes the formatted address back into the
		 * text field.
		 */
		private void refreshSub() {
			int intAddress;
			if (EIBAddressFormat.is3Layer())
				intAddress = EIBAddress2.getIntAddress(inputMain.getSelectedIndex(), inputMiddle.getSelectedIndex(), (Integer)inputSub.getValue());
			else
				intAddress = EIBAddress2.getIntAddress(inputMain.getSelectedIndex(), (Integer)inputSub.getValue());

			ESFElement _elem = esfData.getElementByAddress(intAddress);
			if (_elem == null)
				inputSubName.setText("");
			else
				inputSubName.setText(_elem.getTitle());

			inputAddress.setText(EIBAddress2.getAddress(intAddress).getStrAddress());
		}

		/**
		 * Ignores invalid text; otherwise it moves the combos and spinner to the parsed parts,
		 * whose listeners fire, and then resyncs everything through refreshMain.
		 */
		private void refreshAddress() {
			if (!inputAddress.isValid())
				return;

			EIBAddress2 addr2 = EIBAddress2.getAddress(inputAddress.getText());
			inputMain.setSelectedIndex(addr2.getMain());
			if (EIBAddressFormat.is3Layer()) {
				inputMiddle.setSelectedIndex(addr2.getMiddle());
				inputSub.setValue(addr2.getSub3());
			} else {
				inputSub.setValue(addr2.getSub2());
			}

			refreshMain();
		}

		/**
		 * A preset above zero steps up to the first unused address; with 10 and 11 taken, a preset
		 * of 10 becomes 12. A preset of zero or less keeps the defaults.
		 */
		public int openNew(int initialValue){
			element = new ESFElement();
			createContents();
			
			if(initialValue>0){
				// take this as address to use //
				while(esfData.getElementByAddress(initialValue) !=null){
					initialValue++;
				}
				EIBAddress2 addr2 = EIBAddress2.getAddress(initialValue);
				inputAddress.setText(addr2.getStrAddress());
				// Setting each selector fires its listener, which rewrites the address text, so
				// the fields end on the preset address.
				inputMain.setSelectedIndex(addr2.getMain());
				if (EIBAddressFormat.is3Layer()) {
					inputMiddle.setSelectedIndex(addr2.getMiddle());
					inputSub.setValue(addr2.getSub3());
				} else {
					inputSub.setValue(addr2.getSub2());
				}
			}
			
			// open dialog //
			setLocationRelativeTo(JEsfPane.this);
			// Blocks until OK or Cancel hides the modal dialog, then releases it and reports the
			// result.
			setVisible(true);
			dispose();
			return returnCode;
		}

		/**
		 * Same free-address search as openNew(int), starting from the template's address; a null
		 * template keeps the defaults.
		 */
		public int openNew(ESFElement pushElement) {
			element = new ESFElement();
			createContents();

			if (pushElement != null) {
				// start at the template's address and take the next free one
				int intAddress = pushElement.getAddress().getIntAddress();
				while (esfData.getElementByAddress(intAddress) != null)
					intAddress++;

				// reset address!! //
				EIBAddress2 addr2 = EIBAddress2.getAddress(intAddress);
				inputAddress.setText(addr2.getStrAddress());
				inputMain.setSelectedIndex(addr2.getMain());
				if (EIBAddressFormat.is3Layer()) {
					inputMiddle.setSelectedIndex(addr2.getMiddle());
					inputSub.setValue(addr2.getSub3());
				} else {
					inputSub.setValue(addr2.getSub2());
				}
			}

			// open dialog //
			setLocationRelativeTo(JEsfPane.this);
			setVisible(true);
			dispose();
			return returnCode;
		}

		/**
		 * Presets all fields from the element and locks address, main, middle and subgroup, so
		 * only the names can change.
		 */
		public int open(ESFElement pushElement) {
			element = pushElement;
			createContents();
			inputAddress.setText(pushElement.getAddress().getStrAddress());
			inputMain.setSelectedIndex(pushElement.getAddress().getMain());
			if(EIBAddressFormat.is3Layer()) {
				inputMiddle.setSelectedIndex(pushElement.getAddress().getMiddle()); 
				inputSub.setValue(pushElement.getAddress().getSub3());
			}else{
				inputSub.setValue(pushElement.getAddress().getSub2());
			}
			
			inputAddress.setEditable(false);
			inputMain.setEnabled(false);
			if(EIBAddressFormat.is3Layer())
				inputMiddle.setEnabled(false);
			inputSub.setEnabled(false);

			// open dialog //
			setLocationRelativeTo(JEsfPane.this);
			setVisible(true);
			dispose();
			return returnCode;
		}
		
		/**
		 * The element filled in by OK, used by the add action.
		 */
		public ESFElement getESFElement(){
			return element;
		}

		/**
		 * Method to override for contentValidation
		 * @return is the content valid
		 */
		public abstract boolean validateContent();
		/**
		 * Text shown when validateContent returns false.
		 */
		public abstract String getMessage();
	}
	
}
