package de.pelravan.globals.esf;

import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.datatype.DataType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Liest und schreibt ESF-Daten.<br>
 * <br>
 * ESF ist der Text-Export der ETS: nach einer Kopfzeile eine Zeile je Gruppenadresse
 * "Haupt.Mittel.1/2/3&lt;TAB&gt;Name&lt;TAB&gt;Typ&lt;TAB&gt;Low" (zweistufig "Haupt.1/515...");
 * vom Typ wird nur der EIS-Typ uebernommen. ESFx ist XML mit den Gruppennamen und je
 * Gruppenadresse Adresse, Name und Datentyp (Typindex des DataType).
 */
public class ESFFactory {

	// EIS-Nummer am Anfang der Typspalte einer ESF-Zeile, z.B. "EIS 1 'Switching' (1 Bit)"
	private static final Pattern EIS_TYPE = Pattern.compile("EIS (\\d+)\\b");

	/**
	 * Liest ESF- oder ESFx-Daten und fuegt sie den ESF-Daten hinzu.
	 * 
	 * @param url
	 *            Ort der Datei.
	 * @param esfData
	 *            ESF-Daten, die die Gruppenadressen aufnehmen.
	 * @param charset
	 *            Zeichensatz einer ESF-Datei, null fuer eine ESFx-Datei.
	 * @return 0 bei Erfolg, -1 wenn die Datei nicht gelesen werden konnte.
	 */
	public static int parseData(URL url, ESFData esfData, Charset charset) {
		InputStream in = null;
		try {
			in = url.openStream();
			if (charset == null)
				parseEsfx(in, esfData);
			else
				parseEsf(new BufferedReader(new InputStreamReader(in, charset)), esfData);
			return 0;
		} catch (IOException e) {
			System.err.println("ESFFactory: " + url + ": " + e);
		} catch (JDOMException e) {
			System.err.println("ESFFactory: " + url + ": " + e);
		} finally {
			try { in.close(); } catch (Exception e) { /* do nothing */ }
			esfData.fireDataChanged();
		}
		return -1;
	}

	private static void parseEsf(BufferedReader reader, ESFData esfData) throws IOException {
		// Kopfzeile ueberspringen
		reader.readLine();

		String line;
		while ((line = reader.readLine()) != null) {
			String[] columns = line.split("\t");
			int dot = columns[0].lastIndexOf('.');
			String strAddress = columns[0].substring(dot + 1);
			int address = EIBAddress2.getValidAddress(strAddress);
			if (dot == -1 || address == -1) {
				if (line.length() > 0)
					System.err.println("ESFFactory: line ignored: " + line);
				continue;
			}

			ESFElement element = new ESFElement();
			element.setAddress(address);
			if (columns.length > 1)
				element.setTitle(columns[1]);
			if (columns.length > 2) {
				Matcher matcher = EIS_TYPE.matcher(columns[2]);
				if (matcher.lookingAt()) {
					// DATATYPE_EISn = 10000000 + n * 10 (bei Varianten die erste)
					DataType<?> dataType = DataType.getDataType(10000000 + 10 * Integer.parseInt(matcher.group(1)));
					if (dataType != null)
						element.setDataType(dataType);
				}
			}
			esfData.addElement(element, false);

			// "Haupt.Mittel" dreistufig, "Haupt" zweistufig
			String groups = columns[0].substring(0, dot);
			if (strAddress.indexOf('/') != strAddress.lastIndexOf('/') && groups.indexOf('.') != -1) {
				esfData.setMiddleName(element, groups.substring(groups.lastIndexOf('.') + 1), false);
				groups = groups.substring(0, groups.lastIndexOf('.'));
			}
			esfData.setMainName(element, groups, false);
		}
	}

	private static void parseEsfx(InputStream in, ESFData esfData) throws IOException, JDOMException {
		Element root = new SAXBuilder().build(in).getRootElement();
		for (Element main : (List<Element>) root.getChildren("main")) {
			MainGroup mainGroup = esfData.mainGroup[main.getAttribute("index").getIntValue()];
			mainGroup.title = main.getAttributeValue("title");
			for (Element middle : (List<Element>) main.getChildren("middle")) {
				mainGroup.middleGroup[middle.getAttribute("index").getIntValue()].title = middle.getAttributeValue("title");
				for (Element e : (List<Element>) middle.getChildren("element")) {
					ESFElement element = new ESFElement();
					element.setAddress(EIBAddress2.getValidAddress(e.getAttributeValue("address")));
					element.setTitle(e.getAttributeValue("title"));
					DataType<?> dataType = DataType.getDataType(e.getAttribute("datatype").getIntValue());
					if (dataType != null)
						element.setDataType(dataType);
					esfData.addElement(element, false);
				}
			}
		}
	}

	/**
	 * Liefert die ESF-Daten als ESFx (XML).
	 * 
	 * @return ESFx-Daten, null wenn sie nicht erzeugt werden konnten.
	 */
	public static byte[] getEsfxData(ESFData esfData) {
		Element root = new Element("esfx");
		for (MainGroup mainGroup : esfData.getFilledMainGroups()) {
			Element main = new Element("main");
			main.setAttribute("index", String.valueOf(mainGroup.index));
			main.setAttribute("title", mainGroup.title);
			root.addContent(main);
			for (MiddleGroup middleGroup : esfData.getFilledMiddleGroups(mainGroup.index)) {
				Element middle = new Element("middle");
				middle.setAttribute("index", String.valueOf(middleGroup.index));
				middle.setAttribute("title", middleGroup.title);
				main.addContent(middle);
				for (ESFElement element : esfData.getElementsInGroup(mainGroup.index, middleGroup.index)) {
					Element e = new Element("element");
					e.setAttribute("address", element.getAddress().getStrAddress());
					e.setAttribute("title", element.getTitle());
					e.setAttribute("datatype", String.valueOf(element.getDataType().getTypeIndex()));
					middle.addContent(e);
				}
			}
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
		} catch (IOException e) {
			System.err.println("ESFFactory: " + e);
			return null;
		}
		return out.toByteArray();
	}
}
