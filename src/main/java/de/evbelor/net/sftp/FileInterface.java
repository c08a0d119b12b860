package de.evbelor.net.sftp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.NoRouteToHostException;

/**
 * Zugriff auf die Dateien eines Geräts. Pfade sind absolut im Dateisystem des Geräts; scheitert
 * ein Zugriff, wirft die Methode eine NoRouteToHostException.
 */
public interface FileInterface {

	/**
	 * Liefert den Inhalt der Datei, null wenn es sie nicht gibt.
	 * 
	 * @param buffered
	 *            true: die Datei wird ganz gelesen, der Strom hält die Verbindung nicht
	 *            belegt; false: der Strom liest direkt von der Verbindung und muss vor dem
	 *            nächsten Zugriff gelesen und geschlossen werden
	 */
	public InputStream readFromFile(String path, boolean buffered) throws NoRouteToHostException;

	/**
	 * Schreibt die Daten in die Datei.
	 */
	public void writeToFile(String path, byte[] data) throws NoRouteToHostException;

	/**
	 * Kopiert die Datei des Geräts in den Strom.
	 */
	public void copy(String remote, OutputStream out) throws NoRouteToHostException;

	/**
	 * Kopiert die Datei des Geräts in den Strom; der Monitor erfährt ihre Größe und den
	 * Fortschritt.
	 */
	public void copy(String remote, OutputStream out, FiProgressMonitor monitor) throws NoRouteToHostException;

	/**
	 * Schreibt den Strom in die Datei des Geräts.
	 */
	public void copy(InputStream in, String remote) throws NoRouteToHostException;

	/**
	 * Löscht die Datei.
	 */
	public void remove(String path) throws NoRouteToHostException;

	/**
	 * @return true, wenn es die Datei oder das Verzeichnis gibt
	 */
	public boolean fileExists(String path) throws NoRouteToHostException;

	/**
	 * Liefert die Unterverzeichnisse des Verzeichnisses mit vollem Pfad.
	 */
	public String[] getDirectoryList(String path) throws NoRouteToHostException;

	/**
	 * Liefert die Dateien des Verzeichnisses mit vollem Pfad.
	 */
	public String[] getFileList(String path) throws NoRouteToHostException;

	/**
	 * Liefert die Gruppen-Id der Datei.
	 */
	public int getGrp(String path) throws NoRouteToHostException;

	/**
	 * Liefert die Benutzer-Id des Besitzers der Datei.
	 */
	public int getOwn(String path) throws NoRouteToHostException;

	/**
	 * Liefert die Zugriffsrechte der Datei.
	 */
	public int getPermissions(String path) throws NoRouteToHostException;

	/**
	 * Setzt die Zugriffsrechte der Datei, z.B. 0755.
	 */
	public void setMode(String path, int mode) throws NoRouteToHostException;
}
