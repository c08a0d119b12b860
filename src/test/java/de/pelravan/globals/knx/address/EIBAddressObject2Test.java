/*
 * Tests EIBAddressObject2 and EIBAddress2: group address text is parsed to integers and printed
 * back under the static three- or two-level format, malformed text is rejected, and listeners hear
 * only writes to the object's own addresses.
 */
package de.pelravan.globals.knx.address;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.pelravan.globals.bmx.BMXTelegram;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

public class EIBAddressObject2Test {

	/**
	 * Restores the static three-level format, which textRoundTripInThreeAndTwoLevelFormat switches
	 * to two levels, so later tests don't inherit it.
	 */
	@After
	public void resetFormat() {
		EIBAddressFormat.setAddressFormat(3);
	}

	@Test
	public void textRoundTripInThreeAndTwoLevelFormat() {
		EIBAddressObject2 object = new EIBAddressObject2("1/2/3(1/2/4,31/7/255)");
		assertTrue(object.isActive());
		// Three-level text packs main << 11 | middle << 8 | sub: 1/2/3 gives 0x0800 + 0x200 + 3 =
		// 0x0A03, and 31/7/255 fills all 16 bits, 0xFFFF.
		assertArrayEquals(new int[] { 0x0A03, 0x0A04, 0xFFFF }, object.getAddressObjectAsInteger());
		assertEquals("1/2/3(1/2/4,31/7/255)", object.getAddressObjectAsString());

		EIBAddressFormat.setAddressFormat(2);
		// Two-level text keeps the main group and joins middle and sub into one 11-bit part:
		// 0x0A03 prints as 1/515, since 2 << 8 | 3 = 515.
		assertEquals("1/515(1/516,31/2047)", object.getAddressObjectAsString());
		EIBAddressObject2 twoLevel = new EIBAddressObject2("1/515(1/516)");
		assertArrayEquals(new int[] { 0x0A03, 0x0A04 }, twoLevel.getAddressObjectAsInteger());
		assertEquals("1/515(1/516)", twoLevel.getAddressObjectAsString());
	}

	@Test
	public void invalidTextRejected() {
		// Each case breaks one rule: middle over 7, main over 31, sub over 255, two-level sub over
		// 2047, four levels, an unclosed list, a negative part, non-digits, empty text and null.
		String[] invalid = { "1/8/0", "32/0/0", "1/2/256", "1/2048", "1/2/3/4", "1/2/3(", "1/-2/3", "a/b", "", null };
		for (String text : invalid) {
			assertFalse(text, EIBAddressObject2.isValidAddressObjectString(text));
			assertEquals(text, -1, EIBAddress2.getValidAddress(text));
		}
		assertNull(EIBAddress2.getAddress("1/8/0"));
		assertFalse(new EIBAddressObject2("1/2/3(").isActive());
	}

	@Test
	public void listenersGetWritesAndAnswersToTheirAddresses() {
		EIBAddressObject2 object = new EIBAddressObject2("1/2/3(1/2/4)");
		final ArrayList<EIBAddressObject2> updates = new ArrayList<EIBAddressObject2>();
		object.addEIBAddressListener2(new EIBAddressListener2() {
			public void addressUpdated(EIBAddressObject2 addressObject) {
				updates.add(addressObject);
			}
		});
		object.newTelegram(telegram(0x0A04, 0x00)); // interne Frage
		object.newTelegram(telegram(0x0A05, 0x61)); // fremde Adresse
		assertTrue(updates.isEmpty());

		BMXTelegram write = telegram(0x0A04, 0x61);
		object.newTelegram(write);
		assertEquals(1, updates.size());
		assertSame(write, object.getLastTelegram());
	}

	/**
	 * Builds a 34-byte telegram with the address low byte at 4, high byte at 5 and the status byte
	 * at 16; every other byte stays zero.
	 */
	private static BMXTelegram telegram(int address, int status0) {
		byte[] packet = new byte[34];
		packet[4] = (byte) address;
		packet[5] = (byte) (address >> 8);
		packet[16] = (byte) status0;
		return new BMXTelegram(packet);
	}
}
