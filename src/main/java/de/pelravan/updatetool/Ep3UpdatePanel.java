/*
 * Swing panel that checks a firmware file for the selected device and starts the controller's
 * update on a background thread. A CardLayout switches between an input form (SSH string,
 * password, firmware file, read-only type and version, reset-network flag, start button, status
 * log) and a progress card. setDevice must come first: it stores the device, re-checks the entered
 * file and attaches a listener whose beacons call updateGui to pick the card. Choosing a file runs
 * checkFile, which enables the start button only for a file that passes all checks. The
 * controller's progress callbacks and the final result code are posted to the event dispatch
 * thread, so Swing components are touched only there.
 */
package de.pelravan.updatetool;

import de.pelravan.matrix.Utils;
import de.pelravan.updatetool.discovery.Device;
import de.pelravan.updatetool.discovery.DeviceListener;
import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.evbelor.net.mcast.utils.MCastGlobals;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

public class Ep3UpdatePanel extends JPanel {
	/**
	 * Holds the two cards "update_input" and "update_process"; names passed to show must match the
	 * names used with add.
	 */
	private CardLayout cards;
	private JPanel updateInputPanel;
	private JPanel updateProcessPanel;

	private Ep3UpdateController controller;
	/**
	 * Stays null until setDevice; updateGui, checkFile and updateFinished dereference it, so they
	 * assume a device has been set.
	 */
	private Device device;
	private JPasswordField inputSshString;
	private JTextField inputUsername;
	private JPasswordField inputPassword;
	private JCheckBox inputResetNetwork;
	private JTextField inputPath;
	private JTextField inputType;
	private JTextField inputVersion;
	private JTextArea outputStatus;
	private JButton choosePath;
	private JButton btnSubmit;
	/**
	 * Created once so that setDevice can remove this same instance from the previous device before
	 * attaching it to the next.
	 */
	private DeviceListener deviceListener;

	public Ep3UpdatePanel(Ep3UpdateController controller) {
		this.controller = controller;
		setBorder(BorderFactory.createTitledBorder(UpdateTool.messages
				.getString("UpdatePanel.title")));

		updateInputPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		updateInputPanel.setLayout(layout);

		// One constraints object is mutated row by row over a three-column grid (label weight 0.2,
		// field 0.8 spanning two columns); later rows inherit whatever the earlier rows left, so
		// reordering rows changes insets and widths.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets.top = 5;
		gbc.insets.bottom = 0;
		gbc.insets.left = 10;
		gbc.insets.right = 10;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.gridy = 0;
		gbc.weightx = 0.2;
		gbc.gridwidth = 1;
		updateInputPanel.add(
				new JLabel(UpdateTool.messages
						.getString("PreparationPanel.ssh_string")), gbc);

		gbc.weightx = 0.8;
		gbc.gridwidth = 2;
		inputSshString = new JPasswordField();
		updateInputPanel.add(inputSshString, gbc);

		gbc.gridy++;
		gbc.weightx = 0.2;
		gbc.gridwidth = 1;
		updateInputPanel.add(
				new JLabel(UpdateTool.messages
						.getString("PreparationPanel.username")), gbc);

		gbc.weightx = 0.8;
		gbc.gridwidth = 2;
		inputUsername = new JTextField("admin");
		inputUsername.setEditable(false);
		updateInputPanel.add(inputUsername, gbc);

		gbc.gridy++;
		gbc.weightx = 0.2;
		gbc.gridwidth = 1;
		updateInputPanel.add(
				new JLabel(UpdateTool.messages
						.getString("PreparationPanel.password")), gbc);

		gbc.weightx = 0.8;
		gbc.gridwidth = 2;
		inputPassword = new JPasswordField();
		updateInputPanel.add(inputPassword, gbc);

		gbc.gridy++;
		gbc.weightx = 0.2;
		gbc.gridwidth = 1;
		updateInputPanel.add(
				new JLabel(UpdateTool.messages
						.getString("UpdatePanel.file")), gbc);

		gbc.weightx = 0.8;
		// gridwidth is still 1 here, so the path field takes the middle column and the button
		// takes the third; the zero right inset lets the button sit flush against the field.
		gbc.insets.right = 0;
		inputPath = new JTextField();
		updateInputPanel.add(inputPath, gbc);

		gbc.weightx = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 10;
		choosePath = new JButton("...");
		// Matching the field's preferred height keeps the button the same height as the text field
		// in this row.
		choosePath.setPreferredSize(new Dimension(
				choosePath.getPreferredSize().width, inputPath
						.getPreferredSize().height));
		choosePath.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chooseFile();
			};
		});
		updateInputPanel.add(choosePath, gbc);

		gbc.gridy++;
		// The left inset is restored to 10 because the button row set it to 0; the right inset of
		// 10 carries over from that row.
		gbc.weightx = 0.2;
		gbc.insets.left = 10;
		updateInputPanel.add(
				new JLabel(UpdateTool.messages.getString("UpdatePanel.type")),
				gbc);

		gbc.weightx = 0.8;
		gbc.gridwidth = 2;
		inputType = new JTextField();
		inputType.setEditable(false);
		updateInputPanel.add(inputType, gbc);

		gbc.gridy++;
		gbc.weightx = 0.2;
		gbc.gridwidth = 1;
		updateInputPanel
				.add(new JLabel(UpdateTool.messages
						.getString("UpdatePanel.version")), gbc);

		gbc.weightx = 0.8;
		gbc.gridwidth = 2;
		inputVersion = new JTextField();
		inputVersion.setEditable(false);
		updateInputPanel.add(inputVersion, gbc);

		gbc.gridy++;
		gbc.weightx = 0.2;
		gbc.gridwidth = 1;
		updateInputPanel.add(
				new JLabel(UpdateTool.messages
						.getString("UpdatePanel.reset_network")), gbc);

		gbc.weightx = 0.8;
		gbc.gridwidth = 2;
		inputResetNetwork = new JCheckBox();
		updateInputPanel.add(inputResetNetwork, gbc);

		gbc.gridy++;
		// Spans all three columns; the bottom inset of 7 separates the button from the status
		// label.
		gbc.gridwidth = 3;
		gbc.insets.bottom = 7;
		btnSubmit = new JButton(UpdateTool.messages
				.getString("UpdatePanel.btn_start"));
		btnSubmit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				startUpdate();
			}
		});
		updateInputPanel.add(btnSubmit, gbc);

		// status
		gbc.gridy++;
		// gridwidth is still 3 from the button row, so the label and the status area span the full
		// width.
		gbc.weightx = 0.2;
		gbc.insets.bottom = 0;
		updateInputPanel.add(
				new JLabel(UpdateTool.messages
						.getString("UpdatePanel.status")), gbc);

		gbc.gridy++;
		// weighty 1 with fill BOTH makes the status area the only row that grows vertically.
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.bottom = 10;
		outputStatus = new JTextArea();
		outputStatus.setEditable(false);
		updateInputPanel.add(new JScrollPane(outputStatus), gbc);

		// CardLayout shows the first card added, so the input form is visible until updateGui or
		// updateFinished switches cards.
		cards = new CardLayout();
		setLayout(cards);
		add(updateInputPanel, "update_input");

		updateProcessPanel = new JPanel(new BorderLayout());
		updateProcessPanel
				.add(new JLabel(
						UpdateTool.messages
								.getString("UpdatePanel.message.epv3.in_progress"),
						SwingConstants.CENTER), BorderLayout.NORTH);
		updateProcessPanel.add(
				new JLabel(new ImageIcon(getClass().getResource(
						"/de/pelravan/updatetool/update_tool_progress.gif"))),
				BorderLayout.CENTER);
		add(updateProcessPanel, "update_process");

		// Callbacks may arrive on the controller's thread; each one either posts its work with
		// invokeLater or goes through appendStatusMessage, which posts for it.
		this.controller.addUpdateListener(new UpdateListenerAdapter() {
			// Starts at -1 so the first progress report is always printed, even at 0 MB.
			int prevMB = -1;

			@Override
			public void updateUploadStarted(long length) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
					}
				});
			}

			@Override
			public void updateUploadProgress(long current, final long max) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						// Rounds up to decimal megabytes and prints only when that number changes,
						// e.g. current 2,500,000 of max 10,000,000 gives "3/10", and later reports
						// that also round to 3 add no line.
						int cMB = (int) Math.ceil(current / 1000000.0);

						if (cMB != prevMB) {
							appendStatusMessage(cMB
									+ "/"
									+ (int) Math.ceil(max / 1000000.0));
							prevMB = cMB;
						}
					}
				});
			}

			@Override
			public void updateUploadFinished() {
				appendStatusMessage(UpdateTool.messages
						.getString("UpdatePanel.status.upload_finished"));
			}

			@Override
			public void updateConnecting() {
				appendStatusMessage(UpdateTool.messages
						.getString("UpdatePanel.status.connecting"));
			}

			@Override
			public void updateTransferring() {
				appendStatusMessage(UpdateTool.messages
						.getString("UpdatePanel.status.uploading"));
			}

			@Override
			public void updateRebooting() {
				appendStatusMessage(UpdateTool.messages
						.getString("UpdatePanel.status.installing"));
			}

			@Override
			public void updateError(String msg) {
				appendStatusMessage(UpdateTool.messages
						.getString("UpdatePanel.status.error") + msg);
				// the controller reports from its update thread
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						setGuiEnabled(true);
					}
				});
			}
		});

		// Each new beacon re-evaluates which card is visible; deviceUpdated is ignored.
		this.deviceListener = new DeviceListener() {
			@Override
			public void receivedNewBeacon(EpDatagram mcastResponse) {
				updateGui();
			}

			@Override
			public void deviceUpdated(Device device, boolean old) {
			}
		};
	}

	/**
	 * The input card is shown only when the device is reachable and neither in rescue mode nor
	 * carrying an update; every other case, unreachable included, shows the progress card.
	 */
	private void updateGui() {
		if (device.isReachable() == MCastGlobals.REACHABLE_TRUE) {
			if (device.isInRescueMode() || device.isUpdatePresent()) {
				System.out
						.println("Ep3UpdatePanel.updateGui() rescue: "
								+ device.isInRescueMode()
								+ " || update: "
								+ device.isUpdatePresent());
				cards.show(this, "update_process");
			} else {
				cards.show(this, "update_input");
			}
		} else {
			System.out.println("Ep3UpdatePanel.updateGui() device not reachable");
			cards.show(this, "update_process");
		}
	}

	/**
	 * Posts the append so callers on any thread can log; invokeLater runs runnables in the order
	 * posted, so lines keep their order.
	 */
	private void appendStatusMessage(final String msg) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				outputStatus.append(msg + "\n");
			}
		});
	}

	private void chooseFile() {
		// start the chooser at the currently entered path
		File selectedFile = new File(inputPath.getText());
		JFileChooser fileChooser = new JFileChooser(selectedFile);
		fileChooser.setFileFilter(new FileFilter() {
			@Override
			public String getDescription() {
				return UpdateTool.messages
						.getString("UpdatePanel.file_description");
			}

			@Override
			public boolean accept(File f) {
				// Directories stay visible for navigation; files pass only with a case-sensitive
				// ".bin" suffix, so "FW.BIN" is hidden.
				return f.isDirectory() || f.getName().endsWith(".bin");
			}
		});

		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			selectedFile = fileChooser.getSelectedFile();
			String path = selectedFile.getAbsolutePath();
			inputPath.setText(path);
			// true means the MD5 dialogs below are shown, which happens only for an interactive
			// choice.
			checkFile(path, true);
		}
	}

	/**
	 * The start button is disabled and type/version cleared on entry, and every early return
	 * leaves them so; only reaching the end enables the button.
	 */
	private void checkFile(String path, boolean isGuiTriggered) {
		btnSubmit.setEnabled(false);
		inputType.setText("");
		inputVersion.setText("");

		if (path.length() == 0) {
			appendStatusMessage(UpdateTool.messages
					.getString("UpdatePanel.status.select_firmware"));
			btnSubmit.setEnabled(false);
			return;
		}

		if (isGuiTriggered) {
			// Result codes: 1 shows success, 2, 3 and 5 ask the user and stop on anything but Yes,
			// 4 always stops, and any other value continues without a dialog.
			switch (controller.compareMD5Checksum(path)) {
			case 5: // checksum could not be generated
				if (JOptionPane
						.showConfirmDialog(
								this,
								UpdateTool.messages
										.getString("UpdatePanel.md5.chksum_unable_to_generate"),
								UpdateTool.messages.getString("UpdatePanel.title"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
					return; // do not proceed
				}
				break;
			case 2: // checksum mismatch
				if (JOptionPane
						.showConfirmDialog(
								this,
								UpdateTool.messages
										.getString("UpdatePanel.md5.chksum_error"),
								UpdateTool.messages.getString("UpdatePanel.title"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.ERROR_MESSAGE) != JOptionPane.YES_OPTION) {
					return; // do not proceed
				}
				break;
			case 3: // checksum file not found
				if (JOptionPane
						.showConfirmDialog(
								this,
								UpdateTool.messages
										.getString("UpdatePanel.md5.chksum_file_not_found"),
								UpdateTool.messages.getString("UpdatePanel.title"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
					return; // do not proceed
				}
				break;
			case 4: // firmware file not found
				JOptionPane
						.showMessageDialog(
								this,
								UpdateTool.messages
										.getString("UpdatePanel.md5.fw_file_not_found"),
								UpdateTool.messages.getString("UpdatePanel.title"),
								JOptionPane.ERROR_MESSAGE);
				return; // do not proceed
			case 1: // checksum correct
				JOptionPane
						.showMessageDialog(
								this,
								UpdateTool.messages
										.getString("UpdatePanel.md5.success"),
								UpdateTool.messages.getString("UpdatePanel.title"),
								JOptionPane.INFORMATION_MESSAGE);
				break;
			default:
				break;
			}
		}

		// A null result means the file could not be read as firmware, so no further checks run.
		String typeAndVersion = controller.getTypeAndVersion(path);

		if (typeAndVersion == null) {
			appendStatusMessage(UpdateTool.messages
					.getString("UpdatePanel.status.invalid_file"));
			return;
		}

		// matches() needs the whole string to fit, so nothing may precede type= or follow the
		// closing quote of version; e.g. type="epv3" foo version="1.2" gives groups "epv3" and
		// "1.2".
		Pattern p = Pattern.compile("type=\"(.*?)\".*?version=\"(.*?)\"",
				Pattern.MULTILINE | Pattern.DOTALL);
		Matcher m = p.matcher(typeAndVersion);

		if (!m.matches()) {
			appendStatusMessage(UpdateTool.messages
					.getString("UpdatePanel.status.invalid_firmware"));
			return;
		}

		String type = m.group(1);
		String version = m.group(2);

		// Only the displayed text maps "ipc3" to "ipc"; the checks below still use the raw type.
		inputType.setText("ipc3".equals(type) ? "ipc" : type);
		inputVersion.setText(version);

		// The integer from the last beacon is formatted with the literal prefix "BT" and
		// zero-padded to ten digits, e.g. 1234530 becomes "BT0001234530", whose "30" ending
		// triggers the checks below.
		int sernr = device.getLastDatagram().getBody()
				.getPropertyInteger("bSernr");
		String serialNr = new DecimalFormat("BT0000000000").format(sernr);

		// allow only epv3 devices to work with epv3 files (no ep2/ep4
		// firmwares!)
		if (Utils.isEvbeLorSernr(serialNr) && serialNr.endsWith("30")
				&& !"epv3".equals(type)) {
			appendStatusMessage(UpdateTool.messages
					.getString("UpdatePanel.status.no_ep3_firmware"));
			return;
		}
		// allow only ipc3 devices to work with ipc3 files (no ipc/ipc2/ipc4
		// firmwares!)
		else if (Utils.isIpcSernr(serialNr) && serialNr.endsWith("30")
				&& !"ipc3".equals(type)) {
			appendStatusMessage(UpdateTool.messages
					.getString("UpdatePanel.status.no_ipc3_firmware"));
			return;
		}

		btnSubmit.setEnabled(true);
		appendStatusMessage(UpdateTool.messages
				.getString("UpdatePanel.status.ready"));
	}

	private void startUpdate() {
		// Anything but Yes cancels before any input is disabled.
		if (JOptionPane
				.showConfirmDialog(
						this,
						UpdateTool.messages
								.getString("UpdatePanel.confirm_backup_done"),
						UpdateTool.messages
								.getString("UpdatePanel.confirm_backup_done.title"),
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}

		// Inputs are disabled before the thread starts so the button cannot launch a second update
		// while one runs.
		setGuiEnabled(false);

		new Thread() {
			@Override
			public void run() {
				final int result = controller.startUpdate(device, new String(
						inputSshString.getPassword()), new String(
						inputPassword.getPassword()), inputPath.getText(),
						inputResetNetwork.isSelected());

				// The result is handed back to the event dispatch thread because updateFinished
				// shows dialogs and switches cards.
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						updateFinished(result);
					}
				});
			}
		}.start();
	}

	private void setGuiEnabled(boolean enabled) {
		inputSshString.setEnabled(enabled);
		inputPassword.setEnabled(enabled);
		inputPath.setEnabled(enabled);
		btnSubmit.setEnabled(enabled);
		choosePath.setEnabled(enabled);
		inputResetNetwork.setEnabled(enabled);
	}

	private void updateFinished(int result) {
		// An unlisted result code keeps this default and is shown as an information dialog with
		// the inputs still disabled.
		String msg = "Unknown error", title = UpdateTool.messages
				.getString("UpdatePanel.title");
		int type = JOptionPane.INFORMATION_MESSAGE;

		switch (result) {
		// Both success codes keep the inputs disabled and switch to the progress card; each error
		// code re-enables them instead.
		case 11: // update finished
			msg = UpdateTool.messages
					.getString("UpdatePanel.message.epv3.update_success");
			cards.show(this, "update_process");
			break;
		case 12: // update finished after ssh bootstrap
			msg = UpdateTool.messages
					.getString("UpdatePanel.message.epv3.bootstrap_and_update_success");
			cards.show(this, "update_process");
			break;
		case 3: // wrong login
			msg = UpdateTool.messages
					.getString("PreparationPanel.message.wrong_passwd");
			type = JOptionPane.ERROR_MESSAGE;
			setGuiEnabled(true);
			break;
		case 5: // device possibly locked
			msg = UpdateTool.messages
					.getString("PreparationPanel.message.no_login_available");
			type = JOptionPane.ERROR_MESSAGE;
			setGuiEnabled(true);
			break;
		case 2: // wrong ssh string
			// The port is read as a signed short and masked to 0–65535, e.g. 60000 stored as -5536
			// becomes 60000 again.
			int sshPort = device.getLastDatagram().getBody()
					.getPropertyShort("bPortSsh")
					& 0xFFFF;
			msg = UpdateTool.messages
					.getString("PreparationPanel.message.wrong_string")
					.replace("%ssh_port%", Integer.toString(sshPort));
			type = JOptionPane.ERROR_MESSAGE;
			setGuiEnabled(true);
			break;
		// Same port handling as code 2, but the message comes from the UpdatePanel key instead of
		// the PreparationPanel key.
		case 13: // wrong ssh string, port taken from beacon
			int bPortSsh = device.getLastDatagram().getBody()
					.getPropertyShort("bPortSsh")
					& 0xFFFF;
			msg = UpdateTool.messages
					.getString("UpdatePanel.message.wrong_string").replace(
							"%ssh_port%", Integer.toString(bPortSsh));
			type = JOptionPane.ERROR_MESSAGE;
			setGuiEnabled(true);
			break;
		case 14: // firmware file not found
			msg = UpdateTool.messages.getString(
					"UpdatePanel.message.file_not_found").replace("%path%",
					inputPath.getText());
			type = JOptionPane.ERROR_MESSAGE;
			setGuiEnabled(true);
			break;
		}

		JOptionPane.showMessageDialog(this, msg, title, type);
		return;
	}

	public void setDevice(Device d) {
		// nothing to do if the same device is selected again
		if (d != null && this.device != null && this.device.equals(d)) {
			return;
		} else {
			if (this.device != null) {
				this.device.removeDeviceListener(deviceListener);
			}
			this.device = d;
		}

		// Reached for every new device, null included, so switching devices always clears the log.
		this.outputStatus.setText("");

		// Inputs are enabled only for a non-null, active device; with null the fields are disabled
		// and the visible card stays as it was.
		boolean hasDevice = (d != null && d.isActive()) ? true : false;
		choosePath.setEnabled(hasDevice);
		inputPath.setEnabled(hasDevice);
		btnSubmit.setEnabled(hasDevice);
		inputSshString.setEnabled(hasDevice);
		inputPassword.setEnabled(hasDevice);
		inputPath.setEnabled(hasDevice);

		if (d != null) {
			// Passing false skips the MD5 dialogs; checkFile also resets the start button set
			// above, enabling it only if the entered file passes all checks.
			checkFile(inputPath.getText(), false);
			d.addDeviceListener(deviceListener);
			// Picks the card immediately instead of waiting for the next beacon.
			updateGui();
		}
	}

	public Device getDevice() {
		return this.device;
	}
}
