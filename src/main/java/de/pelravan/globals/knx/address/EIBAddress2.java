package de.pelravan.globals.knx.address;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * KNX-Gruppenadresse.<br>
 * <br>
 * Dreistufig "Haupt/Mittel/Unter" (Haupt 0-31, Mittel 0-7, Unter 0-255) oder zweistufig
 * "Haupt/Unter" (Haupt 0-31, Unter 0-2047). Als Integer: Haupt &lt;&lt; 11 | Mittel &lt;&lt; 8 |
 * Unter bzw. Haupt &lt;&lt; 11 | Unter. Die Textdarstellung folgt dem {@link EIBAddressFormat};
 * beim Lesen bestimmt die Anzahl der Stufen im Text das Format.
 */
public class EIBAddress2 {

	private static final Pattern PATTERN = Pattern.compile("\\A(\\d{1,4})/(\\d{1,4})(?:/(\\d{1,4}))?\\Z");

	// Adresse als Integer
	private int address;

	/**
	 * Konstruktor.
	 * 
	 * @param address
	 *            Adresse als Integer.
	 */
	private EIBAddress2(int address) {
		this.address = address;
	}

	/**
	 * Liefert die Adresse zum uebergebenen Integer.
	 * 
	 * @param address
	 *            Adresse als Integer.
	 * @return Adresse.
	 */
	public static EIBAddress2 getAddress(int address) {
		return new EIBAddress2(address);
	}

	/**
	 * Liefert die Adresse zum uebergebenen Text.
	 * 
	 * @param address
	 *            Adresse als Text ("1/2/3" oder "1/515").
	 * @return Adresse, null wenn der Text keine gueltige Adresse ist.
	 */
	public static EIBAddress2 getAddress(String address) {
		int intAddress = getValidAddress(address);

		if (intAddress == -1) {
			return null;
		}

		return new EIBAddress2(intAddress);
	}

	/**
	 * Prueft, ob der Text eine gueltige Adresse ist.
	 * 
	 * @param address
	 *            Adresse als Text.
	 * @return true, wenn die Adresse gueltig ist.
	 */
	public static boolean isValid(String address) {
		return getValidAddress(address) != -1;
	}

	/**
	 * Liefert die Adresse zum uebergebenen Text als Integer.
	 * 
	 * @param address
	 *            Adresse als Text ("1/2/3" oder "1/515").
	 * @return Adresse als Integer, -1 wenn der Text keine gueltige Adresse ist.
	 */
	public static int getValidAddress(String address) {
		if (address == null) {
			return -1;
		}

		Matcher matcher = PATTERN.matcher(address);

		if (!matcher.matches()) {
			return -1;
		}

		int main = Integer.parseInt(matcher.group(1));
		int sub = Integer.parseInt(matcher.group(2));

		if (main > 31) {
			return -1;
		}

		// zweistufig
		if (matcher.group(3) == null) {
			return sub > 2047 ? -1 : getIntAddress(main, sub);
		}

		// dreistufig: die zweite Stufe ist die Mittelgruppe
		int middle = sub;
		sub = Integer.parseInt(matcher.group(3));

		return (middle > 7 || sub > 255) ? -1 : getIntAddress(main, middle, sub);
	}

	/**
	 * Liefert die Adresse als Text im aktuellen Adressformat.
	 * 
	 * @param address
	 *            Adresse als Integer.
	 * @return Adresse als Text.
	 */
	public static String getStrAddress(int address) {
		return getAddress(address).getStrAddress();
	}

	/**
	 * Liefert die dreistufige Adresse als Integer.
	 */
	public static int getIntAddress(int main, int middle, int sub) {
		return main << 11 | middle << 8 | sub;
	}

	/**
	 * Liefert die zweistufige Adresse als Integer.
	 */
	public static int getIntAddress(int main, int sub) {
		return main << 11 | sub;
	}

	/**
	 * Liefert die Adresse als Integer.
	 */
	public int getIntAddress() {
		return address;
	}

	/**
	 * Liefert die Adresse als Text im aktuellen Adressformat.
	 */
	public String getStrAddress() {
		if (EIBAddressFormat.is3Layer()) {
			return getMain() + "/" + getMiddle() + "/" + getSub3();
		}

		return getMain() + "/" + getSub2();
	}

	/**
	 * Liefert die Hauptgruppe.
	 */
	public int getMain() {
		return (address >> 11) & 0x1F;
	}

	/**
	 * Liefert die Mittelgruppe (dreistufig).
	 */
	public int getMiddle() {
		return (address >> 8) & 0x07;
	}

	/**
	 * Liefert die Untergruppe (zweistufig, 0-2047).
	 */
	public int getSub2() {
		return address & 0x7FF;
	}

	/**
	 * Liefert die Untergruppe (dreistufig, 0-255).
	 */
	public int getSub3() {
		return address & 0xFF;
	}
}
