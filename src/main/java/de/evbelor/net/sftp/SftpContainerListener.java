package de.evbelor.net.sftp;

import java.util.EventListener;

/**
 * Wird benachrichtigt, wenn die SFTP-Verbindung eines SftpContainer bereit ist oder wegfällt.
 */
public interface SftpContainerListener extends EventListener {

	public void sftpConnectionReady();

	public void sftpConnectionUnready();
}
