/*
 * Treats data of an unknown type as opaque raw bytes: the value is the data array itself, passed
 * through unchanged in both directions, and it is shown and parsed as hex through HexUtils.
 * Numeric conversions yield 0 or an empty array, and every range check passes, so callers that
 * expect a number or a range still get a usable answer.
 */
package de.pelravan.globals.knx.datatype;

import de.pelravan.globals.HexUtils;

/**
 * Data type of unknown data.<br>
 * <br>
 * The value is the raw data itself; it has no numeric value and no range.<br>
 * <br>
 * Extends the abstract generic data type with byte arrays.
 */
public class DT_Unknown extends DataType<byte[]> {

	/**
	 * Creates the data type for unknown data.
	 */
	public DT_Unknown() {
		super(DATATYPE_UNKNOWN, "Unknown");
	}

	@Override
	public Double getDoubleValue(byte[] value) {
		// Any unknown value, even an empty or null array, counts as 0 for numeric consumers.
		return 0d;
	}

	@Override
	public byte[] getDataValue(Double value) {
		return new byte[0];
	}

	@Override
	public byte[] getMaxValue() {
		return new byte[0];
	}

	@Override
	public byte[] getMinValue() {
		return new byte[0];
	}

	@Override
	public byte[] getValueInRange(byte[] value, double min, double max) {
		// With no range to clamp to, min and max are ignored and the same array comes back.
		return value;
	}

	@Override
	public boolean isInRange(byte[] value, double min, double max) {
		return true;
	}

	@Override
	public byte[] getValueInThisRange(byte[] value, double min, double max) {
		return value;
	}

	@Override
	public boolean isInThisRange(byte[] value, double min, double max) {
		return true;
	}

	@Override
	public int compareTo(Object arg0) {
		return 0;
	}

	@Override
	public byte[] getData(byte[] value) {
		// The same array object is returned, so a change made to it by the caller also changes the
		// value.
		return value;
	}

	@Override
	public byte[] getData(byte[] value, double scale, double offset) {
		return value;
	}

	@Override
	public byte[] getValue(byte[] data) {
		return data;
	}

	@Override
	public byte[] getValue(byte[] data, double scale, double offset) {
		return data;
	}

	@Override
	public String getValueAsString(byte[] value) {
		return HexUtils.getHex(value);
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
	public String formatValue(byte[] value, String format) {
		// The format string is ignored; the text is always hex, as from getValueAsString.
		return getValueAsString(value);
	}

	@Override
	public byte[] parseValue(String valueStr) throws Exception {
		return HexUtils.hexToBytes(valueStr);
	}

	@Override
	public byte[] parseValue(String valueStr, String format) throws Exception {
		return parseValue(valueStr);
	}

	@Override
	public int getBmxDataWidth() {
		// A width of 0 is returned, unlike the fixed widths of the typed EIS classes.
		return 0;
	}

}
