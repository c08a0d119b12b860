package de.evbelor.components.ssh;

import de.evbelor.net.sftp.SftpContainer;
import de.evbelor.net.sftp.SftpContainerListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Schaltfläche, die den SftpUnlockDialog für ihren SftpContainer öffnet; aktiv, solange der
 * Container nicht bereit ist.
 */
public class JSshUnlockButton extends JButton {

	private SftpContainer sftpContainer;
	private SftpContainerListener sftpContainerListener = new SftpContainerListener() {
		public void sftpConnectionReady() {
			setEnabled(false);
		}

		public void sftpConnectionUnready() {
			setEnabled(true);
		}
	};

	/**
	 * Konstruktor.
	 * 
	 * @param text
	 *            die Beschriftung
	 */
	public JSshUnlockButton(String text) {
		super(text);
		setEnabled(false);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SftpUnlockDialog.open(JSshUnlockButton.this, sftpContainer);
			}
		});
	}

	/**
	 * Setzt den Container, den die Schaltfläche entsperrt.
	 */
	public void setSftpContainer(SftpContainer sftpContainer) {
		if (this.sftpContainer != null)
			this.sftpContainer.removeSftpContainerListener(sftpContainerListener);
		this.sftpContainer = sftpContainer;
		if (sftpContainer != null)
			sftpContainer.addSftpContainerListener(sftpContainerListener);
		setEnabled(sftpContainer != null && !sftpContainer.isReady());
	}
}
