/*
 * Offers a panel with an editable address text field and, when both ESF data and an SFTP container
 * are given, a button that opens a dialog for picking an address. Text edits, focus loss and
 * dialog picks all lead to setToolTipText, which shows the ESF description of the address as the
 * field's tooltip, stores it and notifies every registered ChangeListener. A toggle button
 * switches the field between editable and read-only. setVisible and setEnabled act on the field
 * and the select button, and isEnabled reads the field only.
 */
package de.evbelor.components.addressfield;

import de.pelravan.globals.deprecated.eibaddress.IllegalAddressException;
import de.pelravan.globals.esf.ESFAddressObject;
import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.evbelor.components.MyTextField;
import de.evbelor.net.sftp.SftpContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Class that holds a combination of MyTextField and a button that
 * are necessary to create an EIBAddress.
 * 
 */
public class JAddressSelector extends JPanel {

	public static int ADDRESSLAYERS = 2;
	
	public static String string_choose_address = "Choose EIB-Address";
	
	/**
	 * Notified only from setToolTipText, so each description update fires one ChangeEvent per
	 * listener.
	 */
	private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
	
	private MyTextField addressField = new MyTextField(1);
	private String description;
	private JToggleButton addressToggle = new JToggleButton();
	private JButton addressSelect = new JButton();
	private JAddressDialog addressDialog;
	private ImageIcon iconToggle;
	private ImageIcon iconTogglePressed;

	private ESFData esfData;
	/**
	 * Address type passed to every ESFAddressObject built here; setType changes it for later
	 * lookups only.
	 */
	private int type;
	private SftpContainer sftpContainer;
	/**
	 * True when the last checked text held at least one address; updateGuiAndListeners uses it to
	 * catch the step from valid to invalid.
	 */
	private boolean currentValidState = false;
	
	/**
	 * 
	 * @param esfData
	 * @param type
	 * @param sftpContainer
	 */
	public JAddressSelector(ESFData esfData, int type, SftpContainer sftpContainer) {
		this.esfData = esfData;
		this.type = type;
		this.sftpContainer = sftpContainer;
		createComponents();
	}
	
	/**
	 * Creates the GUI Components
	 */
	public void createComponents() {

		// toggle-button --------------------------------------------------------------------
		iconToggle = new ImageIcon(getClass().getResource("btn_toggle.gif"));
		iconTogglePressed = new ImageIcon(getClass().getResource("btn_toggleP.gif"));
		addressToggle.setIcon(iconToggle);
		addressToggle.setToolTipText("");
		addressToggle.setContentAreaFilled(false);
		addressToggle.setMargin(new Insets(0, 0, 0, 0));
		addressToggle.setPreferredSize(new Dimension(iconToggle.getIconWidth(), iconToggle.getIconHeight()));
		addressToggle.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressed state locks the text field and shows the pressed icon; releasing unlocks
				// it.
				if(addressToggle.isSelected()){
					addressToggle.setIcon(iconTogglePressed);
					addressField.setEditable(false);
				}else{
					addressToggle.setIcon(iconToggle);
					addressField.setEditable(true);
				}
			}
		
		});

		// select-button --------------------------------------------------------------------
		ImageIcon iconSelect = new ImageIcon(getClass().getResource("btn_esf.gif"));
		addressSelect.setIcon(iconSelect);
		addressSelect.setToolTipText(string_choose_address);
		addressSelect.setContentAreaFilled(false);
		addressSelect.setMargin(new Insets(0, 0, 0, 0));
		addressSelect.setPreferredSize(new Dimension(iconSelect.getIconWidth(), iconSelect.getIconHeight()));
		addressSelect.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Builds the dialog from the current field text, so text that is not a valid
					// address raises IllegalAddressException and shows a message instead of the
					// dialog.
					addressDialog = JAddressDialog.getAddressDialog(
							new ESFAddressObject(esfData, type, addressField.getText()), esfData, new ActionListener() {
								
								@Override
								public void actionPerformed(ActionEvent e) {
									ESFAddressObject addr = addressDialog.getCurrentAddresses();
									// A null pick leaves the field unchanged, but the dialog is
									// still hidden.
									if (addr != null) {
										addressField.setText(addr.getAddressObjectAsString());
										if (esfData != null) {
											setToolTipText(addr.getDescription());
										}
									}
									addressDialog.setVisible(false);
								}
								
							}, sftpContainer);
					addressDialog.setVisible(true);
				}catch (IllegalAddressException e1) {
					JOptionPane.showMessageDialog(JAddressSelector.this, e1.getMessage());
				}
			}
			
		});

		// textfield -------------------------------------------------------------------------
		addressField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent arg0) {
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				updateGuiAndListeners();
			}
		
		});
		addressField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateGuiAndListeners();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateGuiAndListeners();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				updateGuiAndListeners();
			}
		});

		// add all components --------------------------------------------------------------
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(addressField, BorderLayout.CENTER);

		// Without ESF data or an SFTP container the panel holds only the text field.
		if (esfData != null && sftpContainer != null) {
			add(addressSelect, BorderLayout.EAST);
		}
	}

	/**
	 * Refreshes the tooltip only while the text parses to addresses or just stopped doing so.
	 * Example: valid text becomes invalid, count is 0 but currentValidState is true, so it runs
	 * once, sets the state false and refreshes; further invalid edits skip the refresh.
	 */
	public void updateGuiAndListeners() {
		EIBAddressObject2 addrObj = getAddressObject();

		if (addrObj.getAddressCount() > 0 || currentValidState) {
			currentValidState = addrObj.getAddressCount() > 0;

			if (esfData != null){
				 try {
					setToolTipText(new ESFAddressObject(esfData, type, addressField.getText()).getDescription());
				} catch (IllegalAddressException e) {
					setToolTipText("");
				}
			}
		}
	}
	
	/**
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * 
	 * @param changeListener
	 */
	public void addChangeListener(ChangeListener changeListener) {
		changeListeners.add(changeListener);
	}
	
	/**
	 * Sets where the component is to put; centered around the anchor-component
	 * @param component
	 * @param anchor
	 */
	public void centerComponent(Component component, Component anchor) {
		
		Point position = anchor.getLocation();
		Dimension size_of_parent = anchor.getSize();
		Dimension size_of_dialog = component.getSize();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers component over anchor. Example: anchor at (100,50) sized 400x300, component
		// 200x100: x = 200-100+100 = 200, y = 150-50+50 = 150.
		int x = size_of_parent.width/2 - size_of_dialog.width/2 +  position.x;
		int y = size_of_parent.height/2 - size_of_dialog.height/2 +  position.y;
		
		// Clamps so the component stays fully on the screen, left and top edges first.
		if (x < 0) 
			x = 0;
		if (x > screenSize.width - size_of_dialog.width)
			x = screenSize.width - size_of_dialog.width;
		if (y < 0) 
			y = 0;
		if (y > screenSize.height - size_of_dialog.height)
			y = screenSize.height - size_of_dialog.height;

		component.setLocation(x, y);
	}
	
	
	public void setVisible(boolean b) {
		addressField.setVisible(b);
		addressSelect.setVisible(b);
	}
	
	public void setEnabled(boolean b) {
		addressField.setEnabled(b);
		addressSelect.setEnabled(b);
	}
	
	/**
	 * Gibt zurueck, ob das Textfeld aktiviert ist
	 * @return true, wenn das Textfeld aktiviert ist, false sonst
	 */
	public boolean isEnabled() {
		return addressField.isEnabled();
	}
	
	/**
	 * Setzt Adresse
	 * @param s Adresse als String
	 */
	public void setAddress(String s) {
		// Setting the text also fires the document listener, so updateGuiAndListeners runs as well
		// as the lookup below.
		addressField.setText(s);
		try{
			if(esfData != null){
				setToolTipText(new ESFAddressObject(esfData, type, s).getDescription());
			}
		} catch(IllegalAddressException e){
			setToolTipText("");
		}
	}
	
	/**
	 * Setzt Adresse
	 * @param eiba EIBAddressObject
	 */
	public void setAddressObject(EIBAddressObject2 eiba) {
		setAddress(eiba.getAddressObjectAsString());
	}
	
	/**
	 * Gibt TextField-Inhalt als String-Object zurueck
	 * @return Adresse in String-Objekt
	 */
	public String getAddress() {
		return addressField.getText();
	} 
	
	/**
	 * Gibt TextField-Inhalt als EIBAddressObject zurueck
	 * @return Adresse in EIBAddressObject
	 */
	public EIBAddressObject2 getAddressObject() {
		return new EIBAddressObject2(addressField.getText());
	}
	
	/**
	 * Setzt den Tooltip-Text
	 */
	public void setToolTipText(String s){
		// sobald eine Beschreibung generiert wird, die aktuelle Beschreibung behalten und bei Bedarf nutzen
		if(!"".equals(s)){
			addressField.setToolTipText(s);
		}else{
			addressField.setToolTipText(null);
		}
		
		description = s;
		
		for (ChangeListener l: changeListeners) {
			l.stateChanged(new ChangeEvent(this));
		}
	}
	
	public String getDescription(){
		return description;
	}
}
