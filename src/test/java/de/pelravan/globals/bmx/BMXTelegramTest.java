package de.pelravan.globals.bmx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.pelravan.globals.utils.ByteConv;

import org.junit.Test;

public class BMXTelegramTest {

	@Test
	public void telegramPacketReadBack() {
		// 1/2/3, externes Schreiben, 2 Byte, mit dem Datum, das der Server einträgt
		byte[] value = new byte[16];
		value[0] = 0x0C;
		value[1] = 0x33;
		byte[] packet = BMXPackets.constructTelegram(0x0A03, 6, 6, value);
		double date = 1700000000.25;
		System.arraycopy(ByteConv.long2byte64(Double.doubleToLongBits(date)), 0, packet, 8, 8);

		BMXTelegram telegram = new BMXTelegram(packet);
		assertEquals(0x0A03, telegram.getAddress());
		assertEquals(6, telegram.getStatusFunction());
		assertEquals("external write", telegram.getCompleteTypeString());
		assertEquals(6, telegram.getStatusDatasize());
		assertEquals(6, telegram.getSize());
		assertArrayEquals(value, telegram.getValue());
		assertEquals(date, telegram.getDate(), 0);
		assertEquals(1700000000250L, telegram.getTimestamp());
		assertArrayEquals(packet, BMXPackets.constructTelegram(telegram));

		// Fehler-Bit und Stall stehen in den Status-Bytes, neben Funktion und Größe
		byte[] error = BMXPackets.constructTelegram(0xFFFF, true, true, 4, 0, value);
		assertEquals(0x80 | 4 << 4, error[16] & 0xFF);
		assertEquals(0x40, error[17]);
		BMXTelegram stored = new BMXTelegram(error, true);
		assertEquals(0xFFFF, stored.getAddress());
		assertEquals("external read", stored.getCompleteTypeString());
	}
}
