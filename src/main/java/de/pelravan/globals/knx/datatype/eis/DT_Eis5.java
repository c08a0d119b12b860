/*
 * Converts between Double values and the KNX EIS 5 two-byte float, which is a sign bit, a 4-bit
 * exponent and an 11-bit two's-complement mantissa in hundredths, so value = 0.01 * mantissa *
 * 2^exponent. getData encodes and getValue decodes. Their scale/offset overloads map a display
 * value to a raw one as (display - offset) / scale, and back again. The remaining methods clamp or
 * test values against the encodable limits, and format and parse the value.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;

/**
 * KNX EIS 5 data type (&plusmn;671088.64).<br>
 * <br>
 * The value is represented by a 2 byte floating point number.<br>
 * For further details see KNX Specification.<br>
 * <br>
 * Extends the abstract generic data type with {@link Double}.
 */
@SuppressWarnings("boxing")
public class DT_Eis5 extends DataType<Double> {

	protected DT_Eis5(int id, String name) {
		super(id, name);
	}

	/**
	 * Creates a data type representing the KNX <code>EIS5 (2 byte floating point)</code>.
	 */
	public DT_Eis5() {
		this(DATATYPE_EIS5, "EIS 5 (2 Byte FP)");
	}

	@Override
	public Double getDoubleValue(Double value) {
		return value;
	}

	@Override
	public Double getDataValue(Double value) {
		return value;
	}

	/**
	 * The limits are the mantissa extremes of -2048 and 2047 hundredths times 2^15, the largest
	 * exponent: -20.48 * 32768 and 20.47 * 32768.
	 */
	public static final double MIN_VALUE = -671088.64d;
	public static final double MAX_VALUE = 670760.96d;

	@Override
	public Double getMaxValue() {
		return MAX_VALUE;
	}

	@Override
	public Double getMinValue() {
		return MIN_VALUE;
	}

	@Override
	public Double getValueInRange(Double value, double minPerc, double maxPerc) {
		return super.getValueInRange(value, minPerc, maxPerc, getMinValue(), getMaxValue());
	}

	@Override
	public boolean isInRange(Double x, double minPerc, double maxPerc) {
		return super.isInRange(x, minPerc, maxPerc, getMinValue(), getMaxValue());
	}

	@Override
	public Double getValueInThisRange(Double value, double minPerc, double maxPerc) {

		// minPerc and maxPerc act as absolute bounds that narrow the type range, e.g. value 30
		// with bounds 0 and 25 returns 25.
		final double min = (getMinValue() < minPerc) ? minPerc : getMinValue();
		final double max = (getMaxValue() > maxPerc) ? maxPerc : getMaxValue();

		return (value < min) ? min : (value > max) ? max : value;
	}

	@Override
	public boolean isInThisRange(Double value, double minPerc, double maxPerc) {
		return ((value >= Math.max(getMinValue(), minPerc)) && (value <= Math.min(getMaxValue(), maxPerc)));
	}

	@Override
	public int compareTo(Object arg0) {
		return 0;
	}

	@Override
	public byte[] getData(Double value) {
		final byte data[] = new byte[2];

		int sign = 0;
		int mantissa = 0;
		int exponent = 0;

		if (value < 0) {
			sign = 1;
			value *= (-1);
		}

		// halve the value until it fits into the 11 bit mantissa
		if (sign == 1) {
			// A negative mantissa reaches -2048 hundredths, so -20.48 still fits, while a positive
			// one stops at 2047. For example, 25.0 is halved once to 12.5, giving exponent 1.
			while ((value > 20.48d) && (exponent < 16)) {
				value /= 2.0d;
				++exponent;
			}
		} else {
			while ((value > 20.47d) && (exponent < 16)) {
				value /= 2.0d;
				++exponent;
			}
		}

		// The magnitude is still too large after 15 halvings, so the code saturates to 0x7FFF or
		// 0xF800, which decode to MAX_VALUE and MIN_VALUE.
		if (exponent > 15) {
			if (sign == 1) {
				data[0] = (byte) 0xF8;
				data[1] = (byte) 0x00;
			} else {
				data[0] = (byte) 0x7F;
				data[1] = (byte) 0xFF;
			}
		} else {
			if (sign == 1) {
				// two's complement of the 11 bit mantissa
				mantissa = (~((int) Math.round(value * 100.0d)) & 0x07FF) + 1;
			} else {
				mantissa = (int) Math.round(value * 100.0d);
			}

			// The high byte holds the sign, the exponent and the top 3 mantissa bits. For example,
			// 25.0 (exponent 1, mantissa 1250 = 0x4E2) gives 0x0C 0xE2, and -1.0 (mantissa 1948 =
			// 0x79C) gives 0x87 0x9C.
			data[0] = (byte) (sign << 7);
			data[0] |= (byte) ((exponent & 0x0F) << 3);
			data[0] |= (byte) ((mantissa & 0x0700) >> 8);
			data[1] = (byte) (mantissa & 0x00FF);
		}
		return data;
	}

	@Override
	public byte[] getData(Double element, double scale, double offset) {
		return getData((element - offset) / scale);
	}

	@Override
	public Double getValue(byte[] data) {
		double value = 0.0d;
		int sign = 0;
		int mantissa = 0;
		int exponent = 0;

		sign = (data[0] & 0x80) >> 7;
		exponent = (data[0] & 0x78) >> 3;
		mantissa = ((data[0] & 0x07) << 8) | (data[1] & 0xFF);

		// Negating the two's-complement mantissa gives its magnitude, e.g. 0x87 0x9C yields 1948,
		// which becomes 100, so the result is -1.0.
		if (sign == 1) {
			mantissa = (~mantissa & 0x07FF) + 1;
		}

		value = 0.01d * mantissa * Math.pow(2, exponent);

		if (sign == 1) {
			value *= -1;
		}
		return value;
	}

	@Override
	public Double getValue(byte[] data, double scale, double offset) {
		return this.getValue(data) * scale + offset;
	}

	@Override
	public String getValueAsString(Double value) {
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
	public String formatValue(Double value, String format) {
		df.applyPattern(format);
		return df.format(value);
	}

	@Override
	public Double parseValue(String valueStr) throws Exception {
		return Double.parseDouble(valueStr);
	}

	@Override
	public Double parseValue(String valueStr, String format) throws Exception {
		// DecimalFormat.parse ignores trailing text and throws ParseException if the text does not
		// start with a number.
		return new DecimalFormat(format).parse(valueStr).doubleValue();
	}

	@Override
	public int getBmxDataWidth() {
		return 6;
	}

	@Override
	public byte getBmxIndex() {
		return 5;
	}

}
