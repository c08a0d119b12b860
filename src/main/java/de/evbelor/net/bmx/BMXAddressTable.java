/*
 * Maps each address to the telegram most recently inserted for it, and holds a completion flag
 * that callers set and query separately.
 */
package de.evbelor.net.bmx;

import de.pelravan.globals.bmx.BMXTelegram;
import de.evbelor.net.bmx.interfaces.IBMXConnection;

import java.util.HashMap;

public class BMXAddressTable {

	private IBMXConnection con;
	private HashMap<Integer, BMXTelegram> status = new HashMap<Integer, BMXTelegram>(65535);
	private boolean completed = false;

	public BMXAddressTable(final IBMXConnection con) {
		this.con = con;
		
	}

	/**
	 * The array follows HashMap iteration order, so it is not sorted by address.
	 */
	public BMXTelegram[] getCompleteTable() {
		return status.values().toArray(new BMXTelegram[status.size()]);
	}

	public void insertTelegram(final BMXTelegram bmxTelegram) {
		// A telegram is skipped only when its address and date are both zero.
		if (bmxTelegram.getAddress() != 0 || bmxTelegram.getDate() != 0)
			status.put(bmxTelegram.getAddress(), bmxTelegram);
	}

	public void addressTableCompleted() {
		this.completed = true;
	}

	public BMXTelegram getTelegramForAddress(final int address) {
		return status.get(address);
	}

	public boolean isCompleted() {
		return this.completed;
	}
}
