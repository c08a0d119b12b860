package de.evbelor.components.esfmerge;

import de.pelravan.globals.esf.ESFCharsetSelection;
import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFElement;
import de.pelravan.globals.esf.ESFFactory;
import de.pelravan.globals.esf.MainGroup;
import de.pelravan.globals.esf.MiddleGroup;
import de.pelravan.globals.knx.address.EIBAddressFormat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

/**
 * Fuehrt eine weitere ESF- oder ESFx-Datei mit den ESF-Daten zusammen: deren
 * Gruppenadressen, die es noch nicht gibt, kommen hinzu; Gruppen, die noch leer waren,
 * bekommen den Namen aus der Datei. Vorhandene Gruppenadressen bleiben unveraendert.
 */
public class ESFMergePanel extends JPanel {

	public static String STRING_TITLE = "Merge ESF File";
	public static String STRING_OPEN_FILE = "Open ESF File...";
	public static String STRING_ADDED = "added";
	public static String STRING_EXISTS = "exists, kept";
	public static String STRING_OPEN_FAILED = "Unable to read from that file.";

	private ESFData esfData;
	private boolean changed = false;
	private JTextArea log = new JTextArea(20, 50);

	/**
	 * Konstruktor.
	 * 
	 * @param esfData
	 *            ESF-Daten, in die zusammengefuehrt wird.
	 */
	public ESFMergePanel(ESFData esfData) {
		super(new BorderLayout());
		this.esfData = esfData;

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JButton(new AbstractAction(STRING_OPEN_FILE) {
			public void actionPerformed(ActionEvent e) {
				openFile();
			}
		}));
		add(top, BorderLayout.NORTH);

		log.setEditable(false);
		add(new JScrollPane(log), BorderLayout.CENTER);
	}

	/**
	 * Prueft, ob Gruppenadressen hinzugekommen sind.
	 */
	public boolean hasBeenChanged() {
		return changed;
	}

	private void openFile() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new FileFilter() {
			public String getDescription() {
				return "*.ESF / *.ESFx";
			}

			public boolean accept(File f) {
				String filename = f.getName().toLowerCase();
				return f.isDirectory() || filename.endsWith(".esfx") || filename.endsWith(".esf");
			}
		});
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		File ff = fileChooser.getSelectedFile();
		Charset esfCharset = null;
		if (ff.getName().toLowerCase().endsWith(".esf"))
			esfCharset = ESFCharsetSelection.showCharsetSelection(this);

		ESFData other = new ESFData();
		try {
			if (ESFFactory.parseData(ff.toURI().toURL(), other, esfCharset) != 0) {
				JOptionPane.showMessageDialog(this, STRING_OPEN_FAILED, STRING_TITLE, JOptionPane.ERROR_MESSAGE);
				return;
			}
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			return;
		}

		log.append(ff.getName() + "\n");
		merge(other);
	}

	private void merge(ESFData other) {
		// Gruppen, die schon Gruppenadressen haben, behalten ihren Namen
		List<MainGroup> filledMain = esfData.getFilledMainGroups();
		List<MiddleGroup> filledMiddle = new ArrayList<MiddleGroup>();
		for (MainGroup main : filledMain)
			filledMiddle.addAll(esfData.getFilledMiddleGroups(main.index));

		for (MainGroup main : other.getFilledMainGroups()) {
			for (MiddleGroup middle : other.getFilledMiddleGroups(main.index)) {
				for (ESFElement element : other.getElementsInGroup(main.index, middle.index)) {
					String line = element.getAddress().getStrAddress() + "\t" + element.getTitle() + "\t";
					if (esfData.addressExists(element.getAddress().getIntAddress())) {
						log.append(line + STRING_EXISTS + "\n");
						continue;
					}

					if (!filledMain.contains(esfData.mainGroup[main.index]))
						esfData.setMainName(element, main.title, false);
					if (EIBAddressFormat.is3Layer()
							&& !filledMiddle.contains(esfData.mainGroup[main.index].middleGroup[middle.index]))
						esfData.setMiddleName(element, middle.title, false);
					esfData.addElement(element, true);
					changed = true;
					log.append(line + STRING_ADDED + "\n");
				}
			}
		}
	}
}
