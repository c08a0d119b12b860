package de.evbelor.net.sftp;

/**
 * Fortschritt einer Übertragung über ein FileInterface, in der Form von JSchs
 * SftpProgressMonitor.
 */
public interface FiProgressMonitor {

	/**
	 * Beginn der Übertragung von src nach dest mit max Bytes.
	 */
	public void init(int op, String src, String dest, long max);

	/**
	 * count weitere Bytes sind übertragen.
	 * 
	 * @return false bricht die Übertragung ab
	 */
	public boolean count(long count);

	/**
	 * Ende der Übertragung.
	 */
	public void end();
}
