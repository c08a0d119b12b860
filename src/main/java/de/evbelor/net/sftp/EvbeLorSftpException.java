package de.evbelor.net.sftp;

/**
 * Fehler beim Aufbau der SFTP-Verbindung zu einem Gerät, z.B. ein falscher IP-Control String.
 */
public class EvbeLorSftpException extends Exception {

	/**
	 * Konstruktor.
	 */
	public EvbeLorSftpException(String message) {
		super(message);
	}
}
