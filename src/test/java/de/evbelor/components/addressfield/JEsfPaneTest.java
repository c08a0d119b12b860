/*
 * Saves the pane's ESF data over SFTP to a launched DeviceStandIn and checks the result: that the
 * edit and delete buttons follow the selected tree row, that saving writes nothing while autosave
 * is off, that the written data.esfx parses back to the same bytes, title and data type, and that
 * uploading a file that does not parse leaves the data in memory unchanged. Swing work that opens
 * modal dialogs is handed to the event thread, and the test thread polls for the dialog and drives
 * it from outside.
 */
package de.evbelor.components.addressfield;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.sftp.KeyStorageBMX;
import de.evbelor.net.sftp.SftpContainer;
import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFElement;
import de.pelravan.globals.esf.ESFFactory;
import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.stubs.DeviceStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTree;

import org.junit.Test;

/** Runs inside stubs/lan with a display: JEsfPane saves the ESF data over SFTP as the device stand-in's data.esfx. */
public class JEsfPaneTest {

	/**
	 * Parses the file through its URL into a fresh ESFData, and fails the test unless the parser
	 * returns 0.
	 */
	private static ESFData parse(File f) throws IOException {
		ESFData data = new ESFData();
		assertEquals(0, ESFFactory.parseData(f.toURI().toURL(), data, null));
		return data;
	}

	/**
	 * Searches the component tree depth-first and returns the first button whose text equals the
	 * given text, or null if there is none; text.equals allows buttons with no text.
	 */
	private static AbstractButton button(Container parent, String text) {
		for (Component c : parent.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			AbstractButton b = c instanceof Container ? button((Container) c, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	/** Waits for the showing dialog that holds a component of the type, and returns that component. */
	private static <T> T showing(Class<T> type) throws InterruptedException {
		// Polls up to 100 times with a 100 ms sleep after each pass, so about ten seconds, then
		// gives up; only the first component of each showing dialog's content pane is checked.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && type.isInstance(((JDialog) w).getContentPane().getComponent(0)))
					return type.cast(((JDialog) w).getContentPane().getComponent(0));
		throw new AssertionError("no dialog with " + type.getName());
	}

	@Test
	public void saveWritesEsfxThatParsesBackEqual() throws Exception {
		// Each test in these files uses its own ports (here 48301 to 48304), so the launched
		// devices do not share ports.
		DeviceStandIn device = DeviceStandIn.launch("bmxPort=48301", "httpPort=48302", "udpPort=48303",
				"sshPort=48304");
		BMXConnection conn = new BMXConnection("127.0.0.1", 48301, "test", 0, "");
		try {
			File esfx = device.file("home/bt1/htdocs/config/data.esfx");
			// The file's bytes as launched, kept to prove later that a save with autosave off
			// leaves the file untouched.
			byte[] shipped = Files.readAllBytes(esfx.toPath());
			ESFData data = parse(esfx);
			SftpContainer sftp = new SftpContainer("127.0.0.1", 48304, new KeyStorageBMX(conn, 0));
			sftp.init("IPC-1234");
			JEsfPane pane = new JEsfPane(data);
			pane.setSftpContainer(sftp);

			// the tree's selection follows the table's before the pane checks its actions
			JTree tree = pane.getESFTreeTable().getTree();
			// expandRow adds child rows, which raises getRowCount during the loop, so nested rows
			// are expanded as they appear.
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
			// Finds the first row that holds an ESFElement; the row above it then holds something
			// else, which is used for the disabled case.
			int row = 0;
			while (!(tree.getPathForRow(row).getLastPathComponent() instanceof ESFElement))
				row++;
			pane.getESFTreeTable().setRowSelectionInterval(row, row);
			assertTrue(button(pane, JEsfPane.STRING_EDIT_DATA).isEnabled());
			assertTrue(button(pane, JEsfPane.STRING_DELETE_DATA).isEnabled());
			pane.getESFTreeTable().setRowSelectionInterval(row - 1, row - 1);
			assertFalse(button(pane, JEsfPane.STRING_EDIT_DATA).isEnabled());

			ESFElement element = new ESFElement();
			element.setAddress(0x0A07);
			// The title mixes an XML special character and a non-ASCII letter so the round trip
			// checks both.
			element.setTitle("Neu <\u00e4>");
			element.setDataType(DataType.getDataType(DataType.DATATYPE_DPT_9_001));
			data.addElement(element, true);

			// the tree table's data type editor saves through the pane, only with autosave
			pane.setAutosave(false);
			pane.getESFTreeTable().saveEsfData();
			assertArrayEquals(shipped, Files.readAllBytes(esfx.toPath()));
			pane.setAutosave(true);
			pane.getESFTreeTable().saveEsfData();

			ESFData back = parse(esfx);
			assertArrayEquals(ESFFactory.getEsfxData(data), ESFFactory.getEsfxData(back));
			assertEquals("Neu <\u00e4>", back.getSubName(0x0A07));
			// assertSame holds only if the parser gives back the same DataType instance that
			// getDataType returned.
			assertSame(element.getDataType(), back.getElementByAddress(0x0A07).getDataType());

			// the upload of a file that does not parse keeps the data
			byte[] before = ESFFactory.getEsfxData(data);
			// The file is cut off inside a tag, so it cannot parse.
			final File bad = File.createTempFile("bad", ".esfx");
			Files.write(bad.toPath(), "<esfx><main".getBytes());
			final AbstractButton upload = button(pane, JEsfPane.STRING_UPLOAD_FILE);
			// doClick opens a modal file chooser that blocks the event thread's call until it
			// closes, so it runs later there while this thread waits for the chooser.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					upload.doClick();
				}
			});
			final JFileChooser chooser = showing(JFileChooser.class);
			// The chooser is driven on the event thread, and this thread waits until the selection
			// is approved.
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					chooser.setSelectedFile(bad);
					chooser.approveSelection();
				}
			});
			JOptionPane message = showing(JOptionPane.class);
			assertArrayEquals(before, ESFFactory.getEsfxData(data));
			// Setting the value closes the error message so the pending click can finish.
			message.setValue(JOptionPane.OK_OPTION);
			bad.delete();
		} finally {
			conn.closeSocket();
			device.stop();
		}
	}
}
