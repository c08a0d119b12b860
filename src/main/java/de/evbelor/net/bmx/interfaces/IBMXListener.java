/*
 * Declares the callbacks run when the various BMX packet types or connection events are received.
 * Extending EventListener only tags this as a listener type and adds no methods. Implementers must
 * supply all twenty-six methods, or extend BMXListenerAdapter to inherit empty ones.
 */
package de.evbelor.net.bmx.interfaces;

import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;

import java.util.EventListener;

/**
 * Diese Interface stellt Methoden bereit, welche fuer die verschiedenen BMX-Paket Typen/Funktionen
 * ausgefuehrt werden, wenn sie empfangen werden.<br><br>
 *
 *
 */
public interface IBMXListener extends EventListener {
	/**
	 * The socket lifecycle callbacks start here; among them only the disconnection failure carries
	 * an exception.
	 */
	public void socketDisconnectionFailed(Exception ex);
	public void socketConnectionInterrupted();
	public void socketConnectionLost();
	public void socketReconnecting();
	public void socketConnectionOpened();
	public void socketConnectionEstablished();
	public void onlineFailed(Exception ex);
	public void getSystem(int type,String version);
	public void getAutoPossibility(LibID libID,String libName);
	public void getAutoListe(BMXBasicJobData jobData);
	public void getAutoItem(BMXJobData jobData);
	public void addAutoItem(byte[] config,String jobName);
	public void deleteAutoItem(byte[] config,String jobName);
	public void storeAutoItem(byte[] config,String jobName);
	public void changeAutoItem();
	public void addressTableCompleted();
	/**
	 * Progress arrives as a position and a count, while completion has its own callback just
	 * above.
	 */
	public void addressTableStatus(int position, int count);
	public void getTelegram(BMXTelegram telegram);
	public void setConfig(byte[] configuration,int id);
	public void getCrypto(byte[] crypto);
	public void getTraceListeFiltered(short filter,BMXTelegram telegram);
	public void getTraceListe(BMXTelegram telegram);
	public void rapData(int data);
	public void oneWireQueryDevices(String[] address);
	public void getAstroFunc(short func,int id,String data);
	public void sentBMXData(byte[] data);
}
