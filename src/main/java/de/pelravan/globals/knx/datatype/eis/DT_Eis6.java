/*
 * Converts between a percentage from 0 to 100 and the one-byte KNX EIS 6 value, scaling by 2.55 so
 * that 100% maps to 255. getData encodes and getValue decodes, and their scale/offset overloads
 * truncate display values to int. The remaining methods clamp or test values against the 0..100
 * limits, and format and parse the value.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * KNX EIS 6 data type (0..100%).<br>
 * <br>
 * The value is represented by a 1 byte integer number.<br>
 * The unit is %.<br>
 * <br>
 * Extends the abstract generic data type with {@link Integer}.
 */
@SuppressWarnings("boxing")
public class DT_Eis6 extends DataType<Integer> {

	protected DT_Eis6(int id, String name) {
		super(id, name);
	}

	/**
	 * Creates a data type representing the KNX <code>EIS6 (1 byte, 0..100%)</code>.
	 */
	public DT_Eis6() {
		this(DATATYPE_EIS6, "EIS 6 (1 Byte)");
	}

	@Override
	public Double getDoubleValue(Integer value) {
		return value.doubleValue();
	}

	@Override
	public Integer getDataValue(Double value) {
		return value.intValue();
	}

	public static final int MIN_VALUE = 0;
	public static final int MAX_VALUE = 100;

	@Override
	public Integer getMaxValue() {
		return MAX_VALUE;
	}

	@Override
	public Integer getMinValue() {
		return MIN_VALUE;
	}

	@Override
	public Integer getValueInRange(Integer value, double minPerc, double maxPerc) {
		return super.getValueInRange(value, minPerc, maxPerc, getMinValue(), getMaxValue());
	}

	@Override
	public boolean isInRange(Integer x, double minPerc, double maxPerc) {
		return super.isInRange(x, minPerc, maxPerc, getMinValue(), getMaxValue());
	}

	@Override
	public Integer getValueInThisRange(Integer value, double minPerc, double maxPerc) {

		// The casts truncate fractional bounds, e.g. minPerc 10.7 gives a lower limit of 10.
		final int min = (getMinValue() < minPerc) ? (int) minPerc : getMinValue();
		final int max = (getMaxValue() > maxPerc) ? (int) maxPerc : getMaxValue();

		return (value < min) ? min : (value > max) ? max : value;
	}

	@Override
	public boolean isInThisRange(Integer value, double minPerc, double maxPerc) {
		return ((value >= Math.max(getMinValue(), minPerc)) && (value <= Math.min(getMaxValue(), maxPerc)));
	}

	@Override
	public int compareTo(Object arg0) {
		return 0;
	}

	@Override
	public byte[] getData(Integer value) {
		final byte[] bytes = new byte[1];
		// Math.round rounds half up, so 50 becomes 127.5 and then 128 (0x80). Inputs above 100 do
		// not fit in a byte, and only their low 8 bits are kept.
		bytes[0] = (byte) Math.round(value.intValue() * 2.55d);
		return bytes;
	}

	@Override
	public byte[] getData(Integer display, double scale, double offset) {
		// The cast truncates toward zero, e.g. display 51 with scale 2 and offset 0 gives 25.
		return getData((int) ((display - offset) / scale));
	}

	@Override
	public Integer getValue(byte[] data) {
		// Masking reads the byte as unsigned 0..255. For example, 0x80 gives 128 / 2.55 = 50.2,
		// which rounds to 50, so 50 survives a round trip.
		return (int) Math.round((data[0] & 0xFF) / 2.55d);
	}

	@Override
	public Integer getValue(byte[] data, double scale, double offset) {
		return Double.valueOf((getValue(data) * scale) + offset).intValue();
	}

	@Override
	public String getValueAsString(Integer value) {
		return value.toString();
	}

	@Override
	public String getValuePostfix() {
		return "%";
	}

	@Override
	public String getValuePrefix() {
		return "";
	}

	@Override
	public String getPrintfFormat() {
		return "%d";
	}

	@Override
	public String formatValue(Integer value, String format) {
		DecimalFormat df = new DecimalFormat(format);
		// A pattern containing % would otherwise multiply the value by 100; a multiplier of 1
		// prints the stored percentage as is.
		df.setMultiplier(1);
		return df.format(value);
	}

	@Override
	public Integer parseValue(String valueStr) throws Exception {
		return Integer.parseInt(valueStr);
	}

	@Override
	public Integer parseValue(String valueStr, String format) throws Exception {
		try {
			// A null format yields null. If DecimalFormat cannot parse the text, plain integer
			// parsing is tried, and that may throw NumberFormatException.
			if (format == null) {
				return null;
			}
			DecimalFormat df = new DecimalFormat(format);
			return df.parse(valueStr).intValue();
		} catch (ParseException e) {
			return Integer.parseInt(valueStr);
		}
	}

	@Override
	public int getBmxDataWidth() {
		return 5;
	}

	@Override
	public byte getBmxIndex() {
		return 4;
	}

}
