/*
 * Converts between Float values and the four-byte KNX EIS 9 value, which is the IEEE 754
 * single-precision bit pattern sent most significant byte first. getData and getValue copy these
 * bits. Their scale/offset overloads convert display values in double arithmetic and then narrow
 * the result to float. The remaining methods clamp or test values against the full finite float
 * range, and format and parse the value.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * KNX EIS 9 data type (&plusmn;(2&#094;128&#45;1).<br>
 * <br>
 * The value is represented by a 4 byte floating point number.<br>
 * <br>
 * Extends the abstract generic data type with {@link Float}.
 */
@SuppressWarnings("boxing")
public class DT_Eis9 extends DataType<Float> {

	protected DT_Eis9(int id, String name) {
		super(id, name);
	}

	/**
	 * Creates a data type representing the KNX <code>EIS9 (4 byte float)</code>.
	 */
	public DT_Eis9() {
		this(DATATYPE_EIS9, "EIS 9 (4 Byte FP)");
	}

	@Override
	public Double getDoubleValue(Float value) {
		return value.doubleValue();
	}

	@Override
	public Float getDataValue(Double value) {
		return value.floatValue();
	}

	/**
	 * Float.MIN_VALUE is the smallest positive float, so the lower limit is the negated maximum.
	 */
	public static final float MIN_VALUE = -Float.MAX_VALUE;
	public static final float MAX_VALUE = Float.MAX_VALUE;

	@Override
	public Float getMaxValue() {
		return Float.MAX_VALUE;
	}

	@Override
	public Float getMinValue() {
		return MIN_VALUE;
	}

	@Override
	public Float getValueInRange(Float value, double minPerc, double maxPerc) {
		return super.getValueInRange(value, minPerc, maxPerc, getMinValue(), getMaxValue());
	}

	@Override
	public boolean isInRange(Float x, double minPerc, double maxPerc) {
		return super.isInRange(x, minPerc, maxPerc, getMinValue(), getMaxValue());
	}

	@Override
	public Float getValueInThisRange(Float value, double minPerc, double maxPerc) {

		final float min = (getMinValue() < minPerc) ? (float) minPerc : getMinValue();
		final float max = (getMaxValue() > maxPerc) ? (float) maxPerc : getMaxValue();

		// NaN fails both comparisons and is returned unchanged.
		return (value < min) ? min : (value > max) ? max : value;
	}

	@Override
	public boolean isInThisRange(Float value, double minPerc, double maxPerc) {
		return (
			(value >= Math.max(getMinValue(), minPerc)) &&
			(value <= Math.min(getMaxValue(), maxPerc))
		);
	}

	@Override
	public int compareTo(Object arg0) {
		return 0;
	}

	@Override
	public byte[] getData(Float value) {
		// The bytes are big-endian, e.g. 1.0f (0x3F800000) gives 3F 80 00 00. ByteConv.float2byte
		// writes the reverse order.
		final int bits = Float.floatToIntBits(value);
		byte[] raw = new byte[4];
		// The arithmetic shift keeps the sign bits above bit 7, but the byte cast discards them.
		raw[0] = (byte) ((bits & 0xFF000000) >> 24);
		raw[1] = (byte) ((bits & 0x00FF0000) >> 16);
		raw[2] = (byte) ((bits & 0x0000FF00) >> 8);
		raw[3] = (byte) ((bits & 0x000000FF) >> 0);
		return raw;
	}

	@Override
	public byte[] getData(Float value, double scale, double offset) {
		return getData((float) ((value - offset) / scale));
	}

	@Override
	public Float getValue(byte[] data) {
		// Masking each byte with 0xFF stops sign extension from setting the high bits of the int.
		final int bits = (
			(data[3] & 0xFF) << 0  |
			(data[2] & 0xFF) << 8  |
			(data[1] & 0xFF) << 16 |
			(data[0] & 0xFF) << 24
		);
		return Float.intBitsToFloat(bits);
	}

	@Override
	public Float getValue(byte[] data, double scale, double offset) {
		// The result is computed in double and then narrowed to float, so results beyond the float
		// range become infinity.
		return Double.valueOf((getValue(data) * scale) + offset).floatValue();
	}

	@Override
	public String getValueAsString(Float value) {
		return value.toString();
	}

	@Override
	public String getValuePostfix() {
		// no unit
		return "";
	}

	@Override
	public String getValuePrefix() {
		return "";
	}

	@Override
	public String getPrintfFormat() {
		return "%f";
	}

	@Override
	public String formatValue(Float value, String format) {
		DecimalFormat df = new DecimalFormat(format);
		df.setMultiplier(1);
		return df.format(value);
	}

	@Override
	public Float parseValue(String valueStr) throws Exception {
		return Float.parseFloat(valueStr);
	}

	@Override
	public Float parseValue(String valueStr, String format) throws Exception {
		try {
			// A null format yields null. On ParseException, plain float parsing is tried, and that
			// throws NumberFormatException for text it cannot read.
			if (format == null) {
				return null;
			}
			DecimalFormat df = new DecimalFormat(format);
			return df.parse(valueStr).floatValue();
		} catch (ParseException e) {
			return Float.parseFloat(valueStr);
		}
	}

	@Override
	public int getBmxDataWidth() {
		return 8;
	}

	@Override
	public byte getBmxIndex() {
		return 9;
	}

}
