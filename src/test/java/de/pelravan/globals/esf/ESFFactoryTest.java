/*
 * Writes ESF exports to temporary files and parses them into ESFData. It checks group names,
 * element order, address lookup and data types for the three-level and two-level address formats.
 * It also checks that the ESFX bytes from getEsfxData parse back with names and data types intact.
 * The address format is static state, so switching it depends on the reset after each test.
 */
package de.pelravan.globals.esf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.pelravan.globals.knx.address.EIBAddressFormat;
import de.pelravan.globals.knx.datatype.DataType;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.Charset;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ESFFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void resetFormat() {
		// Restores the three-level format after esfTextInThreeAndTwoLevelFormat switches to
		// two-level; without this, later tests would parse addresses as two-level.
		EIBAddressFormat.setAddressFormat(3);
	}

	private URL file(byte[] content) throws Exception {
		File f = folder.newFile();
		FileOutputStream out = new FileOutputStream(f);
		out.write(content);
		out.close();
		return f.toURI().toURL();
	}

	private ESFData parse(String text, Charset charset) throws Exception {
		ESFData data = new ESFData();
		// A successful parse must return 0; an export holding only the header line returns -1, as
		// checked at the end.
		assertEquals(0, ESFFactory.parseData(file(text.getBytes(charset)), data, charset));
		return data;
	}

	@Test
	public void esfTextInThreeAndTwoLevelFormat() throws Exception {
		Charset cp1252 = Charset.forName("windows-1252");
		ESFData data = parse("ESF Export\r\n"
				+ "Zentral.Licht.0/0/1\tAlles aus\tEIS 1 'Switching' (1 Bit)\tLow\r\n"
				+ "Erd.geschoss.Licht.1/0/1\tK\u00fcche\tEIS 5 'Value' (2 Byte)\tLow\r\n"
				+ "Erd.geschoss.Heizung.1/3/7\tSollwert\tUncertain (2 Byte)\tLow\r\n"
				+ "kaputt\r\n"
				+ "Erd.geschoss.Licht.1/0/2\tFlur\tEIS 1 'Switching' (1 Bit)\tLow\r\n", cp1252);

		// Everything before the last two dots is the main name, so "Erd.geschoss.Licht.1/0/1"
		// gives main "Erd.geschoss" and middle "Licht". The malformed line "kaputt" adds nothing.
		assertEquals("[Zentral, Erd.geschoss]", data.getFilledMainGroups().toString());
		assertEquals("[Licht, Heizung]", data.getFilledMiddleGroups(1).toString());
		assertEquals("[K\u00fcche, Flur]", data.getElementsInGroup(1, 0).toString());
		// 1/3/7 is (1 << 11) | (3 << 8) | 7 = 0x0B07.
		ESFElement element = data.getElementByAddress(0x0B07);
		assertEquals("Sollwert", element.getTitle());
		assertEquals("1/3/7", element.getAddress().getStrAddress());
		// A type text without an EIS number maps to the shared unknown data type.
		assertSame(DataType.getUnknown(), element.getDataType());
		assertSame(DataType.getEis5(), data.getElementByAddress(0x0801).getDataType());
		assertEquals("Heizung", data.getMiddleName(element));
		// 0x0803 (1/0/3) does not appear in the export.
		assertNull(data.getElementByAddress(0x0803));

		// In two-level form the second part is an 11-bit sub address: 1/515 is 0x0800 + 515 =
		// 0x0A03, and 1/3 is 0x0803.
		EIBAddressFormat.setAddressFormat(2);
		data = parse("ESF Export\r\nZentral.0/1\tAus\tEIS 1\tLow\r\nHaus.1/515\tA\tEIS 1\tLow\r\nHaus.1/3\tB\tEIS 1\tLow\r\n",
				cp1252);
		assertEquals("[Zentral, Haus]", data.getFilledMainGroups().toString());
		assertEquals(1, data.getFilledMiddleGroups(1).size());
		// Both addresses fall into group (1, 0) and are listed by address. So B (0x0803) comes
		// before A (0x0A03), although A comes first in the file.
		assertEquals("[B, A]", data.getElementsInGroup(1, 0).toString());
		assertEquals("Haus", data.getMainName(data.getElementByAddress(0x0A03)));
	}

	@Test
	public void esfxWrittenAndReadBackWithDataTypes() throws Exception {
		ESFData data = parse("ESF Export\n"
				+ "Haus.Licht.1/0/1\tK\u00fcche <1>\tEIS 1 'Switching' (1 Bit)\tLow\n"
				+ "Haus.Heizung.1/2/0\tIst \"T\"\tEIS 5 'Value' (2 Byte)\tLow\n"
				+ "Garten.Licht.31/7/255\tWeg\tEIS 1 'Switching' (1 Bit)\tLow\n", Charset.forName("UTF-8"));
		// 0x0A00 is 1/2/0 and 0xFFFF is 31/7/255, the highest three-level address.
		data.getElementByAddress(0x0A00).setDataType(DataType.getDataType(DataType.DATATYPE_DPT_9_001));
		data.getElementByAddress(0xFFFF).setDataType(DataType.getDpt232_600());

		ESFData back = new ESFData();
		// A null charset is passed for the ESFX bytes. Names with angle brackets and quotes, and
		// the data types set above, must come back unchanged.
		assertEquals(0, ESFFactory.parseData(file(ESFFactory.getEsfxData(data)), back, null));
		assertEquals("[Haus, Garten]", back.getFilledMainGroups().toString());
		assertEquals("[Licht, Heizung]", back.getFilledMiddleGroups(1).toString());
		assertEquals("K\u00fcche <1>", back.getSubName(0x0801));
		assertEquals("Ist \"T\"", back.getSubName(0x0A00));
		assertSame(DataType.getEis1(), back.getElementByAddress(0x0801).getDataType());
		assertSame(DataType.getDataType(DataType.DATATYPE_DPT_9_001), back.getElementByAddress(0x0A00).getDataType());
		assertSame(DataType.getDpt232_600(), back.getElementByAddress(0xFFFF).getDataType());

		assertEquals(-1, ESFFactory.parseData(file("ESF Export\n".getBytes("UTF-8")), back, null));
	}
}
