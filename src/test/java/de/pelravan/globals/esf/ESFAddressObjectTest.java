/*
 * Builds ESF data with two titled group addresses, then checks how address object text becomes a
 * description and which texts are rejected.
 */
package de.pelravan.globals.esf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.pelravan.globals.deprecated.eibaddress.IllegalAddressException;
import de.pelravan.globals.knx.address.EIBAddressObject2;

import org.junit.Test;

public class ESFAddressObjectTest {

	@Test
	public void descriptionFromTitlesAndInvalidText() throws Exception {
		ESFData data = new ESFData();
		for (int i = 1; i <= 2; i++) {
			ESFElement element = new ESFElement();
			// In the three-level format (main 5 bits, middle 3, sub 8), 0x0801 and 0x0802 are
			// 1/0/1 and 1/0/2, which the texts below refer to.
			element.setAddress(0x0800 + i);
			element.setTitle("Licht " + i);
			data.addElement(element, false);
		}

		int object = EIBAddressObject2.TYPE_ADDRESSOBJECT;
		// Titles of known addresses are joined with ", "; 5/5/5 has no element and adds nothing.
		assertEquals("Licht 1, Licht 2", new ESFAddressObject(data, object, "1/0/1(5/5/5,1/0/2)").getDescription());
		assertEquals("", new ESFAddressObject(data, object, "").getDescription());
		assertEquals("Licht 2", new ESFAddressObject(data, EIBAddressObject2.TYPE_ADDRESS, "1/0/2").getDescription());

		// Each pair is a text and an object type: a middle group above 7, an unclosed bracket, no
		// address at all, and a bracketed list under type 1. Each one must throw
		// IllegalAddressException.
		String[][] invalid = { { "1/9/1", "0" }, { "1/0/1(", "0" }, { "abc", "0" }, { "1/0/1(1/0/2)", "1" } };
		for (String[] text : invalid) {
			try {
				new ESFAddressObject(data, Integer.parseInt(text[1]), text[0]);
				fail(text[0]);
			} catch (IllegalAddressException e) {
				// erwartet
			}
		}
	}
}
