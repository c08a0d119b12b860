package de.pelravan.globals.knx.address;

/**
 * Verwaltet das verwendete Format der Gruppenadressen: dreistufig ("Haupt/Mittel/Unter") oder
 * zweistufig ("Haupt/Unter").
 */
public class EIBAddressFormat {

	// Verwendetes Adressformat (3 oder 2 Stufen)
	private static int addressFormat = 3;

	/**
	 * Liefert das verwendete Adressformat.
	 * 
	 * @return 3 fuer dreistufige, 2 fuer zweistufige Gruppenadressen.
	 */
	public static int getAddressFormat() {
		return addressFormat;
	}

	/**
	 * Setzt das verwendete Adressformat.
	 * 
	 * @param format
	 *            3 fuer dreistufige, 2 fuer zweistufige Gruppenadressen.
	 */
	public static void setAddressFormat(int format) {
		addressFormat = format;
	}

	/**
	 * Prueft, ob dreistufige Gruppenadressen verwendet werden.
	 * 
	 * @return true bei dreistufigen Gruppenadressen.
	 */
	public static boolean is3Layer() {
		return addressFormat == 3;
	}
}
