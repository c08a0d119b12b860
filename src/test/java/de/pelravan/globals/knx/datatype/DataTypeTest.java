/*
 * Tests DataType conversions between values and KNX bytes for a single bit, two-byte floats,
 * relative dimming, time, date and 14-byte text, then the clamping of out-of-range values, and
 * finally that every registered type turns an eight-byte slot into a Double and back into at most
 * 14 bytes.
 */
package de.pelravan.globals.knx.datatype;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class DataTypeTest {

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	@Test
	public void valuesToKnxBytesAndBack() throws Exception {
		DataType bit = DataType.getDataType(DataType.DATATYPE_DPT_1_001);
		assertArrayEquals(bytes(0x01), bit.getData(1));
		assertEquals(0, bit.getValue(bytes(0x00)));
		assertEquals(DataType.DATATYPE_DPT_1_002, DataType.getDataType(DataType.DATATYPE_DPT_1_002).getTypeIndex());

		DataType temperature = DataType.getDataType(DataType.DATATYPE_DPT_9_001);
		// The two-byte float is 0.01 * M * 2^E with a signed 11-bit mantissa: 2150 hundredths
		// exceed 2047, so E is 1 and M is 1075, giving 0x0800 | 0x433 = 0x0C33; -30.0 gives M =
		// -1500, stored as the sign bit plus 0x224 with E = 1, so 0x8A24.
		assertArrayEquals(bytes(0x0C, 0x33), temperature.getData(21.5));
		assertArrayEquals(bytes(0x8A, 0x24), temperature.getData(-30.0));
		assertEquals(21.5, (Double) temperature.getValue(bytes(0x0C, 0x33)), 0.001);
		// die Mantisse wird gerundet, nicht abgeschnitten: 0.29 * 100 ist 28.999...
		assertEquals(0.29, (Double) temperature.getValue(temperature.getData(0.29)), 0.001);

		DataType dimming = DataType.getDataType(DataType.DATATYPE_EIS2_rel);
		// Bit 3 holds the direction and the low three bits the step: 3 gives 0x08 | 3 = 0x0B, -3
		// gives 0x03, and 0x07 reads back as -7.
		assertArrayEquals(bytes(0x0B), dimming.getData(3));
		assertArrayEquals(bytes(0x03), dimming.getData(-3));
		assertEquals(-7, dimming.getValue(bytes(0x07)));

		// Montag 12:34:56: der Wochentag wird gelesen, aber nicht behalten
		DataType time = DataType.getDataType(DataType.DATATYPE_EIS3);
		// The first byte's top three bits carry the weekday and its low five the hour: 0x2C is day
		// 1, hour 12, so 12 * 3600 + 34 * 60 + 56 = 45296 seconds.
		assertEquals(45296, time.getValue(bytes(0x2C, 0x22, 0x38)));
		assertEquals("12:34:56", time.getValueAsString(45296));
		assertArrayEquals(bytes(0x0C, 0x22, 0x38), time.getData(time.parseValue("12:34:56")));

		DataType date = DataType.getDataType(DataType.DATATYPE_EIS4);
		assertEquals("15.03.2024", date.getValueAsString(date.getValue(bytes(0x0F, 0x03, 0x18))));
		// The year byte has two digits: 0x18 (24) reads as 2024 and 0x63 (99) as 1999, so the
		// covered span runs from 1990 to 2089.
		assertEquals("31.12.1999", date.getValueAsString(date.getValue(bytes(0x1F, 0x0C, 0x63))));
		assertArrayEquals(bytes(0x1F, 0x0C, 0x59), date.getData(date.parseValue("31.12.2089")));

		DataType text = DataType.getDataType(DataType.DATATYPE_EIS15);
		// Text uses ISO-8859-1, one byte per character (0xE4 for the umlaut), padded with zeros to
		// 14 bytes.
		byte[] knx = bytes('K', 'N', 'X', ' ', 0xE4, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		assertArrayEquals(knx, text.getData("KNX \u00e4"));
		assertEquals("KNX \u00e4", text.getValue(knx));
	}

	@Test
	public void outOfRangeValues() throws Exception {
		DataType percent = DataType.getDataType(DataType.DATATYPE_DPT_5_001);
		assertFalse(percent.isInRange(150, 1, 0));
		assertEquals(100, percent.getValueInRange(150, 1, 0));

		DataType float16 = DataType.getDataType(DataType.DATATYPE_DPT_9_002);
		// The largest encodable float is 0.01 * 2047 * 2^15, about 670761, so 1e7 lies outside and
		// the expected bytes are 0x7FFF.
		assertArrayEquals(bytes(0x7F, 0xFF), float16.getData(1e7));

		DataType time = DataType.getDataType(DataType.DATATYPE_EIS3);
		assertFalse(time.isInRange(86400, 1, 0));
		// Time covers seconds 0 to 86399 of one day: 86400 is already outside, and 90000 clamps to
		// the last second.
		assertEquals(86399, time.getValueInRange(90000, 1, 0));

		DataType date = DataType.getDataType(DataType.DATATYPE_EIS4);
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(1989, Calendar.DECEMBER, 31);
		assertFalse(date.isInRange(cal.getTime(), 1, 0));
		// The earliest date, 1 January 1990, is what 31 December 1989 clamps to.
		assertEquals("01.01.1990", date.getValueAsString(date.getValueInRange(cal.getTime(), 1, 0)));

		DataType text = DataType.getDataType(DataType.DATATYPE_EIS15);
		assertFalse(text.isInRange("fifteen letters", 1, 0));
		assertEquals("fifteen letter", text.getValue(text.getData("fifteen letters")));
	}

	@Test
	public void everyTypeAnswersTheDoubleValueOfAnEightByteSlot() {
		// so liest und schreibt BMXScene die Werte seiner Ausgaenge, fuer jeden Typ
		byte[] slot = bytes(0, 0, 0, 0, 0, 0, 0, 1);
		for (DataType type : DataType.getDataTypes()) {
			Double value = type.getDoubleValue(slot, 1.0, 0.0);
			assertNotNull(type.toString(), value);
			assertTrue(type.toString(), type.getData(type.getDataValue(value)).length <= 14);
		}
	}
}
