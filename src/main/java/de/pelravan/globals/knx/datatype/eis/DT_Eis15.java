package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.globals.utils.ByteConv;

/**
 * KNX EIS 15 data type (text, DPT 16.000).<br>
 * <br>
 * The value is a text of up to 14 characters, represented by 14 bytes (ISO 8859-1), filled up
 * with 0. A longer text is cut to 14 characters. The numeric value of a text is the number it
 * holds (0 if it holds none).<br>
 * <br>
 * Extends the abstract generic data type with {@link String}.
 */
public class DT_Eis15 extends DataType<String> {

	public static final int LENGTH = 14;

	/**
	 * Creates a data type representing the KNX <code>EIS15 (14 byte text)</code>.
	 */
	public DT_Eis15() {
		super(DATATYPE_EIS15, "EIS 15 (14 Byte Text)");
	}

	@Override
	public Double getDoubleValue(String value) {
		try {
			// Trimming lets " 12 " count as 12; text that is not a number counts as 0.
			return Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return 0d;
		}
	}

	@Override
	public String getDataValue(Double value) {
		// The number becomes its Double text, so 5 gives "5.0".
		return value.toString();
	}

	@Override
	public String getMaxValue() {
		return "";
	}

	@Override
	public String getMinValue() {
		return "";
	}

	@Override
	public String getValueInRange(String value, double minPerc, double maxPerc) {
		// Percentages are ignored; only the length is limited. A 20-character text keeps its first
		// 14.
		return (value.length() > LENGTH) ? value.substring(0, LENGTH) : value;
	}

	@Override
	public boolean isInRange(String value, double minPerc, double maxPerc) {
		// Only the length decides; min and max play no part.
		return value.length() <= LENGTH;
	}

	@Override
	public String getValueInThisRange(String value, double min, double max) {
		return getValueInRange(value, min, max);
	}

	@Override
	public boolean isInThisRange(String value, double min, double max) {
		return isInRange(value, min, max);
	}

	@Override
	public int compareTo(Object arg0) {
		return 0;
	}

	@Override
	public byte[] getData(String value) {
		// The result is always 14 bytes. "abc" gives 3 text bytes followed by 11 zero bytes, and
		// text beyond 14 bytes is dropped.
		final byte[] data = new byte[LENGTH];
		final byte[] text = value.getBytes(ByteConv.iso88591);
		System.arraycopy(text, 0, data, 0, Math.min(text.length, LENGTH));
		return data;
	}

	@Override
	public byte[] getData(String value, double scale, double offset) {
		return getData(value);
	}

	@Override
	public String getValue(byte[] data) {
		// Only the first 14 bytes are read, even from longer data.
		return ByteConv.byte2string(data, 0, Math.min(data.length, LENGTH));
	}

	@Override
	public String getValue(byte[] data, double scale, double offset) {
		return getValue(data);
	}

	@Override
	public String getValueAsString(String value) {
		return value;
	}

	@Override
	public String getValuePostfix() {
		return "";
	}

	@Override
	public String getValuePrefix() {
		return "";
	}

	@Override
	public String getPrintfFormat() {
		return "%s";
	}

	@Override
	public String formatValue(String value, String format) {
		return value;
	}

	@Override
	public String parseValue(String valueStr) throws Exception {
		return valueStr;
	}

	@Override
	public String parseValue(String valueStr, String format) throws Exception {
		return valueStr;
	}

	@Override
	public int getBmxDataWidth() {
		return 15;
	}

	@Override
	public byte getBmxIndex() {
		return 12;
	}

}
