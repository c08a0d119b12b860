/*
 * Gives every callback of the BMX listener interface an empty body, so a subclass overrides only
 * the events it cares about and the rest are ignored. The class is abstract yet declares no
 * abstract method, so it is only usable through a subclass, for example an anonymous one. No
 * method keeps state or returns a value.
 */
package de.evbelor.net.bmx;

import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;
import de.evbelor.net.bmx.interfaces.IBMXListener;

/**
 * Beispielhafte Implementierung der BMX-Listener Schnittstelle.<br>
 * Die Methoden koennen ueberschrieben werden, um die Daten zu verarbeiten.<br><br>
 * 
 *
 */
public abstract class BMXListenerAdapter implements IBMXListener {

	/**
	 * Without an override the exception is dropped here, so a failed online attempt leaves no
	 * trace unless a subclass logs or rethrows it.
	 */
	@Override
	public void onlineFailed(Exception e) {		
	}

	@Override
	public void getSystem(int type, String version) {	
	}

	@Override
	public void socketDisconnectionFailed(Exception e) {
	}

	@Override
	public void socketConnectionInterrupted() {		
	}

	@Override
	public void socketConnectionLost() {
	}

	@Override
	public void socketReconnecting() {
	}

	@Override
	public void socketConnectionOpened() {
	}

	@Override
	public void socketConnectionEstablished() {
	}

	@Override
	public void getTelegram(BMXTelegram telegram) {
	}

	@Override
	public void addressTableCompleted() {
	}

	@Override
	public void addressTableStatus(int position, int count) {
	}

	@Override
	public void getAutoPossibility(LibID libID, String libName) {
	}

	@Override
	public void getAutoListe(BMXBasicJobData jdata) {
	}

	@Override
	public void getAutoItem(BMXJobData jobData) {
	}

	/**
	 * Add, delete and store share this signature and all ignore their arguments by default, so an
	 * override tells them apart only by which method was called.
	 */
	@Override
	public void addAutoItem(byte[] config, String jobName) {
	}

	@Override
	public void deleteAutoItem(byte[] config, String jobName) {
	}

	@Override
	public void storeAutoItem(byte[] config, String jobName) {
	}

	@Override
	public void changeAutoItem() {
	}

	@Override
	public void setConfig(byte[] configuration, int id) {
	}

	@Override
	public void getCrypto(byte[] crypto) {
	}

	@Override
	public void getTraceListeFiltered(short filter, BMXTelegram telegram) {
	}

	@Override
	public void getTraceListe(BMXTelegram telegram) {
	}

	@Override
	public void rapData(int data) {
	}

	@Override
	public void oneWireQueryDevices(String[] address) {
	}

	@Override
	public void getAstroFunc(short func,int id ,String data) {
	}

	@Override
	public void sentBMXData(byte[] data) {
	}
}
