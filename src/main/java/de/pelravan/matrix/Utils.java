package de.pelravan.matrix;

/**
 * Regeln für Seriennummern. Eine Seriennummer ist "BT" und zehn Ziffern (die Zahl aus dem
 * Beacon, mit Nullen aufgefüllt); ein evbeLor hat eine, die mit "BT0" beginnt, ein IPC eine,
 * die mit "BT1" beginnt.
 */
public class Utils {

	/**
	 * @return true, wenn die Seriennummer die eines evbeLor ist ("BT0" und neun Ziffern)
	 */
	public static boolean isEvbeLorSernr(String sernr) {
		return sernr.matches("BT0\\d{9}");
	}

	/**
	 * @return true, wenn die Seriennummer die eines IPC ist ("BT1" und neun Ziffern)
	 */
	public static boolean isIpcSernr(String sernr) {
		return sernr.matches("BT1\\d{9}");
	}
}
