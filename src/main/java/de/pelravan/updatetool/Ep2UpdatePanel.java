/*
 * Swing panel for picking a firmware .bin file, checking it against the chosen device, and running
 * the update on a background thread. checkFile asks the controller for an MD5 verdict and a
 * type/version string, then matches the firmware type to the device serial; it enables the start
 * button only when every check passes. The controller's listener callbacks update the status area
 * and progress bar through the event queue. useDefaultIpEnabled carries the checkbox state from
 * startUpdate to the error handler, and setDevice must supply a device before checkFile or
 * updateFinished read its last datagram.
 */
package de.pelravan.updatetool;

import de.pelravan.bootstrap.BootstrapInfo;
import de.pelravan.matrix.Utils;
import de.pelravan.updatetool.discovery.Device;

import java.awt.BorderLayout;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class Ep2UpdatePanel extends JPanel
{
	private Ep2UpdateController controller;
	/**
	 * Null until setDevice is called; checkFile and the status-13 branch of updateFinished
	 * dereference it.
	 */
	private Device device;
	private JTextField inputPath;
	private JTextField inputType;
	private JTextField inputVersion;
	private JCheckBox inputUseDefaultIp;
	// whether the default ip choice was open before the update started
	private boolean useDefaultIpEnabled;
	private JTextArea outputStatus;
	private JProgressBar progress;
	private JButton choosePath;
	private JButton btnSubmit;

	/**
	 * Builds a three-column grid: the file row uses label, field and "..." button, while the later
	 * rows span the field over two columns. The status area takes all spare height. The last step
	 * registers the progress and event listener with the controller.
	 */
	public Ep2UpdatePanel(Ep2UpdateController controller)
	{
		this.controller = controller;
		setBorder(BorderFactory.createTitledBorder(UpdateTool.messages
				.getString("UpdatePanel.title")));

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints lc = new GridBagConstraints();
		lc.insets.top = 5;
		lc.insets.bottom = 0;
		lc.insets.left = 10;
		lc.insets.right = 10;
		lc.fill = GridBagConstraints.HORIZONTAL;

		lc.gridy = 0;
		lc.weightx = 0.2;
		panel.add(new JLabel(UpdateTool.messages.getString("UpdatePanel.file")),
				lc);
		lc.weightx = 0.8;
		// Right inset zero here and left inset zero below, so the path field and the "..." button
		// sit flush against each other.
		lc.insets.right = 0;
		inputPath = new JTextField();
		panel.add(inputPath, lc);
		lc.weightx = 0;
		lc.insets.left = 0;
		lc.insets.right = 10;
		choosePath = new JButton("...");
		// Keeps the button's own width but gives it the text field's height so the row lines up.
		choosePath.setPreferredSize(new Dimension(
				choosePath.getPreferredSize().width,
				inputPath.getPreferredSize().height));
		choosePath.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				chooseFile();
			}
		});
		panel.add(choosePath, lc);
		lc.gridy++;

		lc.weightx = 0.2;
		lc.insets.left = 10;
		panel.add(
				new JLabel(UpdateTool.messages.getString("UpdatePanel.type")),
				lc);
		lc.weightx = 0.8;
		lc.gridwidth = 2;
		inputType = new JTextField();
		inputType.setEditable(false);
		panel.add(inputType, lc);
		lc.gridy++;

		lc.weightx = 0.2;
		lc.gridwidth = 1;
		panel.add(
				new JLabel(UpdateTool.messages.getString("UpdatePanel.version")),
				lc);
		lc.weightx = 0.8;
		lc.gridwidth = 2;
		inputVersion = new JTextField();
		inputVersion.setEditable(false);
		panel.add(inputVersion, lc);
		lc.gridy++;

		lc.weightx = 0.2;
		lc.gridwidth = 1;
		panel.add(new JLabel(UpdateTool.messages
				.getString("UpdatePanel.use_default_ip")), lc);
		lc.weightx = 0.8;
		lc.gridwidth = 2;
		inputUseDefaultIp = new JCheckBox();
		panel.add(inputUseDefaultIp, lc);
		lc.gridy++;

		// gridwidth 3 is never reset, so the submit button, status label, status area and progress
		// bar all span the full width.
		lc.gridwidth = 3;
		lc.insets.bottom = 7;
		btnSubmit = new JButton(UpdateTool.messages
				.getString("UpdatePanel.btn_start"));
		btnSubmit.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				startUpdate();
			}
		});
		panel.add(btnSubmit, lc);
		lc.gridy++;

		lc.weightx = 0.2;
		lc.insets.bottom = 0;
		panel.add(new JLabel(UpdateTool.messages.getString("UpdatePanel.status")),
				lc);
		lc.gridy++;

		// Only this row has weighty 1, so resizing the panel grows the status area alone.
		lc.weighty = 1;
		lc.fill = GridBagConstraints.BOTH;
		lc.insets.top = 3;
		lc.insets.bottom = 2;
		outputStatus = new JTextArea();
		outputStatus.setEditable(false);
		panel.add(new JScrollPane(outputStatus), lc);
		lc.gridy++;

		lc.weighty = 0;
		lc.fill = GridBagConstraints.HORIZONTAL;
		lc.insets.top = 0;
		progress = new JProgressBar();
		progress.setStringPainted(true);
		panel.add(progress, lc);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);

		// Callbacks may arrive on the controller's update thread, so each one reaches Swing
		// components only through invokeLater or appendStatusMessage.
		this.controller.addUpdateListener(new UpdateListenerAdapter()
		{
			@Override
			public void updateUploadStarted(final long max)
			{
				EventQueue.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						// Sets the bar's range to the announced maximum, and later progress counts
						// are drawn against it.
						progress.setMaximum((int) max);
					}
				});
			}

			@Override
			public void updateUploadProgress(final long count, final long total)
			{
				System.out.println("uploaded " + count + "/" + total);
				EventQueue.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						progress.setValue((int) count);
					}
				});
			}

			@Override
			public void updateUploadFinished()
			{
				appendStatusMessage(UpdateTool.messages
						.getString("UpdatePanel.status.upload_finished"));
			}

			@Override
			public void updateConnecting()
			{
				appendStatusMessage(UpdateTool.messages
						.getString("UpdatePanel.status.connecting"));
			}

			@Override
			public void updateTransferring()
			{
				appendStatusMessage(UpdateTool.messages
						.getString("UpdatePanel.status.uploading"));
			}

			@Override
			public void updateRebooting()
			{
				appendStatusMessage(UpdateTool.messages
						.getString("UpdatePanel.status.installing"));
			}

			@Override
			public void updateError(String msg)
			{
				appendStatusMessage(UpdateTool.messages
						.getString("UpdatePanel.status.error") + msg);

				// the controller reports from its update thread
				EventQueue.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						// Restores the form after a failed update, giving the checkbox back the
						// enabled state saved in startUpdate so that a device whose rescue version
						// ruled it out keeps it disabled.
						inputPath.setEnabled(true);
						inputUseDefaultIp.setEnabled(useDefaultIpEnabled);
						btnSubmit.setEnabled(true);
						choosePath.setEnabled(true);
					}
				});
			}
		});
	}

	/**
	 * Can be called from any thread because the append is deferred to the event queue, which runs
	 * the messages in the order they were posted.
	 */
	private void appendStatusMessage(final String message)
	{
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				outputStatus.append(message + "\n");
			}
		});
	}

	/**
	 * The chooser opens at the current path text. The path is written back and rechecked only when
	 * the user approves, so cancelling leaves the form unchanged.
	 */
	private void chooseFile()
	{
		File file = new File(inputPath.getText());
		JFileChooser chooser = new JFileChooser(file);
		chooser.setFileFilter(new FileFilter()
		{
			@Override
			public String getDescription()
			{
				return UpdateTool.messages
						.getString("UpdatePanel.file_description");
			}

			@Override
			public boolean accept(File file)
			{
				// Directories pass so the user can navigate, and plain files must end in ".bin";
				// the suffix check is case-sensitive.
				return file.isDirectory() || file.getName().endsWith(".bin");
			}
		});
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			String path = chooser.getSelectedFile().getAbsolutePath();
			inputPath.setText(path);
			checkFile(path);
		}
	}

	/**
	 * Clears the type, version and status and disables submit first, so each early return leaves
	 * the update blocked. Submit is re-enabled only at the end, after the path, the checksum, the
	 * type/version text and the device/type match all pass.
	 */
	private void checkFile(String path)
	{
		btnSubmit.setEnabled(false);
		inputType.setText("");
		inputVersion.setText("");
		outputStatus.setText("");

		if (path.length() == 0)
		{
			appendStatusMessage(UpdateTool.messages
					.getString("UpdatePanel.status.select_firmware"));

			btnSubmit.setEnabled(false);
			return;
		}

		// Per the case comments, codes 2, 3 and 5 ask the user and continue only on Yes, and code
		// 4 stops. Code 1 informs and continues, and any other value continues without a dialog.
		switch (controller.compareMD5Checksum(path))
		{
		case 4: // firmware file not found
			JOptionPane
					.showMessageDialog(this,
							UpdateTool.messages
									.getString("UpdatePanel.md5.fw_file_not_found"),
							UpdateTool.messages.getString("UpdatePanel.title"),
							JOptionPane.ERROR_MESSAGE);
			return;
		case 3: // checksum file not found
			if (JOptionPane
					.showConfirmDialog(
							this,
							UpdateTool.messages
									.getString("UpdatePanel.md5.chksum_file_not_found"),
							UpdateTool.messages.getString("UpdatePanel.title"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
			{
				return;
			}
			break;
		case 2: // checksum mismatch
			if (JOptionPane.showConfirmDialog(this, UpdateTool.messages
					.getString("UpdatePanel.md5.chksum_error"),
					UpdateTool.messages.getString("UpdatePanel.title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE) != JOptionPane.YES_OPTION)
			{
				return;
			}
			break;
		case 5: // checksum could not be generated
			if (JOptionPane.showConfirmDialog(this, UpdateTool.messages
					.getString("UpdatePanel.md5.chksum_unable_to_generate"),
					UpdateTool.messages.getString("UpdatePanel.title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
			{
				return;
			}
			break;
		case 1: // checksum ok
			JOptionPane.showMessageDialog(this,
					UpdateTool.messages.getString("UpdatePanel.md5.success"),
					UpdateTool.messages.getString("UpdatePanel.title"),
					JOptionPane.INFORMATION_MESSAGE);
			break;
		}

		String typeAndVersion = controller.getTypeAndVersion(path);
		if (typeAndVersion == null)
		{
			appendStatusMessage(UpdateTool.messages
					.getString("UpdatePanel.status.invalid_file"));

			return;
		}

		// matches() must cover the whole string, so it has to begin with type=" and end with the
		// closing quote of version. DOTALL lets the gap span lines, so type="ep2" followed by a
		// newline and version="1.4.0" gives ep2 and 1.4.0.
		Pattern p = Pattern.compile("type=\"(.*?)\".*?version=\"(.*?)\"",
				Pattern.MULTILINE | Pattern.DOTALL);
		Matcher m = p.matcher(typeAndVersion);
		if (m.matches() == false)
		{
			appendStatusMessage(UpdateTool.messages
					.getString("UpdatePanel.status.invalid_firmware"));

			return;
		}

		String type = m.group(1);
		String version = m.group(2);
		inputType.setText(type);
		inputVersion.setText(version);

		// "BT" is a literal prefix and the ten zeros pad the number, so serial 12345 formats as
		// BT0000012345.
		int sernr = device.getLastDatagram().getBody().getPropertyInteger("bSernr");
		String sernrFormated = new DecimalFormat("BT0000000000").format(sernr);
		// For serials that Utils classifies this way and that end in "11", only type "ep2" is
		// accepted; the next check requires "ipc" for the other class. Other serials accept any
		// type.
		if(Utils.isEvbeLorSernr(sernrFormated) && sernrFormated.endsWith("11")
				&& !"ep2".equals(type))
		{
			appendStatusMessage(UpdateTool.messages
					.getString("UpdatePanel.status.no_ep2_firmware"));
			return;
		}
		if(Utils.isIpcSernr(sernrFormated) && sernrFormated.endsWith("11")
				&& !"ipc".equals(type))
		{
			appendStatusMessage(UpdateTool.messages
					.getString("UpdatePanel.status.no_ipc_firmware"));
			return;
		}
		
		btnSubmit.setEnabled(true);

		appendStatusMessage(UpdateTool.messages
				.getString("UpdatePanel.status.ready"));
	}

	/**
	 * Clears the status and locks the form before the worker thread starts, then hands the
	 * controller's result back to updateFinished on the event thread.
	 */
	private void startUpdate()
	{
		if(JOptionPane.showConfirmDialog(this,
				UpdateTool.messages.getString("UpdatePanel.confirm_backup_done"),
				"Firmware Update", JOptionPane.YES_NO_OPTION)
				!= JOptionPane.YES_OPTION)
		{
			return;
		}

		// reset any status messages
		outputStatus.setText("");

		// disable form
		useDefaultIpEnabled = inputUseDefaultIp.isEnabled();
		inputPath.setEnabled(false);
		inputUseDefaultIp.setEnabled(false);
		choosePath.setEnabled(false);
		btnSubmit.setEnabled(false);

		new Thread()
		{
			@Override
			public void run()
			{
				final int status = controller.startUpdate(device,
						inputPath.getText(), inputUseDefaultIp.isSelected());

				EventQueue.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						updateFinished(status);
					}
				});
			}
		}.start();
	}

	/**
	 * Status 11 reports success, 14 names the entered path, and 13 names the device's SSH port.
	 * Any other code shows "Unknown error" as an information message. The form stays disabled here
	 * and is re-enabled by the updateError callback or by setDevice with a different device.
	 */
	private void updateFinished(int status)
	{
		String msg = "Unknown error";
		int msgtype = JOptionPane.INFORMATION_MESSAGE;

		switch (status)
		{
		case 11: // success
			msg = UpdateTool.messages.getString("UpdatePanel.message.success");
			msgtype = JOptionPane.INFORMATION_MESSAGE;
			break;
		case 14: // file not found
			msg = UpdateTool.messages.getString(
					"UpdatePanel.message.file_not_found").replace("%path%",
					inputPath.getText());
			msgtype = JOptionPane.ERROR_MESSAGE;
			break;
		case 13: // unexpected response
			// Masking with 0xffff reads the short as unsigned, so a stored -1 shows as 65535 and
			// 22 stays 22.
			int port = device.getLastDatagram().getBody().getPropertyShort("bPortSsh") & 0xffff;
			msg = UpdateTool.messages.getString(
					"UpdatePanel.message.wrong_string").replace("%ssh_port%",
							Integer.toString(port));
			msgtype = JOptionPane.ERROR_MESSAGE;
			break;
		}

		JOptionPane.showMessageDialog(this, msg,
				UpdateTool.messages.getString("UpdatePanel.title"), msgtype);
	}

	/**
	 * Passing an equal non-null device again does nothing, which keeps the user's file, checkbox
	 * and progress. Passing null disables the controls and skips the file check.
	 */
	public void setDevice(Device device)
	{
		if(device != null && this.device != null && this.device.equals(device))
			return;	// ignore
		this.device = device;

		boolean enabled = device != null && device.isActive();

		choosePath.setEnabled(enabled);
		inputPath.setEnabled(enabled);

		boolean rescue_ok = true;
		if(enabled)
		{
			// default ip is only offered for rescue version 1.1 or newer
			try
			{
				// A result of zero or more keeps the option, and an IllegalArgumentException
				// leaves rescue_ok true.
				rescue_ok = (BootstrapInfo.compareToVersion(1, 1, device.getRescueVersion()) >= 0);
			}
			catch (IllegalArgumentException e)
			{
				// unparsable version: keep default ip allowed
			}
		}
		inputUseDefaultIp.setEnabled(enabled && rescue_ok);
		// The checkbox is ticked whenever rescue_ok holds, even while it is disabled because no
		// active device is set.
		inputUseDefaultIp.setSelected(rescue_ok);

		// Submit is enabled here, but checkFile below disables it again unless the current file
		// passes for this device.
		btnSubmit.setEnabled(enabled);

		progress.setValue(0);

		if (device != null)
		{
			// Rechecks the existing path because the firmware-type rule depends on the new
			// device's serial.
			checkFile(inputPath.getText());
		}
	}
}
