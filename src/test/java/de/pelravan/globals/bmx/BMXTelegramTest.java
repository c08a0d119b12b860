package de.pelravan.globals.bmx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.pelravan.globals.utils.ByteConv;

import java.util.Arrays;

import org.junit.Test;

public class BMXTelegramTest {

	@Test
	public void telegramPacketReadBack() {
		// Aufbau wie BMXPackets.constructTelegram(addr, stall, err, function, datasize, value) mit
		// dem Datum von constructTelegram(BMXTelegram): 1/2/3, Fehler, externes Schreiben, 2 Byte
		double date = 1700000000.25;
		byte[] packet = new byte[34];
		packet[0] = 34;
		packet[2] = 4;
		packet[4] = 0x03;
		packet[5] = 0x0A;
		System.arraycopy(ByteConv.long2byte64(Double.doubleToLongBits(date)), 0, packet, 8, 8);
		packet[16] = (byte) (0x80 | 6 << 4 | 6);
		packet[17] = 0x40;
		packet[18] = 0x0C;
		packet[19] = 0x33;

		BMXTelegram telegram = new BMXTelegram(packet);
		assertEquals(0x0A03, telegram.getAddress());
		assertEquals(6, telegram.getStatusFunction());
		assertEquals("external write", telegram.getCompleteTypeString());
		assertEquals(6, telegram.getStatusDatasize());
		assertEquals(6, telegram.getSize());
		assertArrayEquals(Arrays.copyOfRange(packet, 18, 34), telegram.getValue());
		assertEquals(date, telegram.getDate(), 0);
		assertEquals(1700000000250L, telegram.getTimestamp());
	}
}
