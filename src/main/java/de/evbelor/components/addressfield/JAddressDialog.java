package de.evbelor.components.addressfield;

import de.pelravan.globals.deprecated.eibaddress.IllegalAddressException;
import de.pelravan.globals.esf.ESFAddressObject;
import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFElement;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.evbelor.net.sftp.SftpContainer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Dialog zur Auswahl von Gruppenadressen aus den ESF-Daten: ein JEsfPane zeigt sie (und
 * bearbeitet sie, wenn der SftpContainer bereit ist); OK meldet sich beim ActionListener, der
 * die Auswahl mit getCurrentAddresses holt. Die erste gewaehlte Adresse ist die Sendeadresse,
 * die weiteren sind Hoeradressen; ein Adressobjekt vom Typ TYPE_ADDRESS nimmt nur eine.
 */
public class JAddressDialog extends JDialog {

	// der Dialog wird fuer dieselben ESF-Daten wiederverwendet
	private static JAddressDialog addressDialog;

	private ESFData esfData;
	private JEsfPane esfPane;
	private ESFAddressObject addresses;
	private ActionListener listener;

	/**
	 * Liefert den Dialog zu den ESF-Daten, ohne Auswahl.
	 * 
	 * @param addresses
	 *            die bisherigen Adressen, ihr Typ bestimmt, wie viele gewaehlt werden koennen.
	 * @param esfData
	 *            ESF-Daten, aus denen gewaehlt wird.
	 * @param listener
	 *            erfaehrt das OK.
	 * @param sftpContainer
	 *            Zugang zum Geraet, auf dem Aenderungen der ESF-Daten gespeichert werden.
	 */
	public static JAddressDialog getAddressDialog(ESFAddressObject addresses, ESFData esfData, ActionListener listener,
			SftpContainer sftpContainer) {
		if (addressDialog == null || addressDialog.esfData != esfData)
			addressDialog = new JAddressDialog(esfData);
		addressDialog.addresses = addresses;
		addressDialog.listener = listener;
		addressDialog.esfPane.setSftpContainer(sftpContainer);
		addressDialog.esfPane.clearSelection();
		addressDialog.esfPane.getESFTreeTable().setSelectionMode(
				addresses.getType() == EIBAddressObject2.TYPE_ADDRESS ? ListSelectionModel.SINGLE_SELECTION
						: ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return addressDialog;
	}

	private JAddressDialog(ESFData esfData) {
		super((Frame) null, JAddressSelector.string_choose_address, true);
		this.esfData = esfData;

		esfPane = new JEsfPane(esfData);
		esfPane.setJAddressDialog(this);
		getContentPane().add(esfPane, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(new JButton(new AbstractAction(JEsfPane.STRING_BUTTON_OK) {
			public void actionPerformed(ActionEvent e) {
				listener.actionPerformed(e);
			}
		}));
		buttons.add(new JButton(new AbstractAction(JEsfPane.STRING_BUTTON_CANCEL) {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		}));
		getContentPane().add(buttons, BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Liefert die gewaehlten Gruppenadressen, null wenn keine gewaehlt ist.
	 */
	public ESFAddressObject getCurrentAddresses() {
		ArrayList<ESFElement> elements = new ArrayList<ESFElement>();
		TreePath[] paths = esfPane.getESFTreeTable().getTree().getSelectionPaths();
		for (int i = 0; paths != null && i < paths.length; i++)
			if (paths[i].getLastPathComponent() instanceof ESFElement)
				elements.add((ESFElement) paths[i].getLastPathComponent());
		if (elements.isEmpty())
			return null;

		int[] intAddresses = new int[elements.size()];
		for (int i = 0; i < intAddresses.length; i++)
			intAddresses[i] = elements.get(i).getAddress().getIntAddress();
		try {
			return new ESFAddressObject(esfData, addresses.getType(),
					new EIBAddressObject2(intAddresses).getAddressObjectAsString());
		} catch (IllegalAddressException e) {
			// mehr Adressen, als ein Adressobjekt fasst
			return null;
		}
	}

	/**
	 * Liefert die Sendeadresse der bisherigen Adressen (-1 wenn es keine gibt); JEsfPane
	 * schlaegt sie fuer eine neue Gruppenadresse vor.
	 */
	public int getSelectedAddress() {
		return addresses.getSendAddress();
	}
}
