package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * KNX EIS 3 data type (time of day, DPT 10.001).<br>
 * <br>
 * The value is the time of day in seconds since midnight (0..86399), represented by 3 bytes:
 * hour (bits 4-0 of the first byte), minutes and seconds. The day of week (bits 7-5 of the first
 * byte) is written as 0 ("no day") and ignored when read.<br>
 * Text is formatted and parsed with a {@link SimpleDateFormat} pattern, by default "HH:mm:ss".<br>
 * <br>
 * Extends the abstract generic data type with {@link Integer}.
 */
@SuppressWarnings("boxing")
public class DT_Eis3 extends DataType<Integer> {

	public static final int MIN_VALUE = 0;
	public static final int MAX_VALUE = 86399;

	private static final String FORMAT = "HH:mm:ss";

	/**
	 * Creates a data type representing the KNX <code>EIS3 (3 byte time)</code>.
	 */
	public DT_Eis3() {
		super(DATATYPE_EIS3, "EIS 3 (3 Byte Time)");
	}

	@Override
	public Double getDoubleValue(Integer value) {
		return value.doubleValue();
	}

	@Override
	public Integer getDataValue(Double value) {
		// intValue drops the fraction, so 3.9 becomes 3.
		return value.intValue();
	}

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
		return super.getValueInRange(value, minPerc, maxPerc, MIN_VALUE, MAX_VALUE);
	}

	@Override
	public boolean isInRange(Integer value, double minPerc, double maxPerc) {
		return super.isInRange(value, minPerc, maxPerc, MIN_VALUE, MAX_VALUE);
	}

	@Override
	public Integer getValueInThisRange(Integer value, double min, double max) {
		// Clamps to the overlap of 0..86399 and min..max. With min 3600 and max 7200, the value
		// 9000 gives 7200.
		return (int) Math.min(Math.max(value, Math.max(MIN_VALUE, min)), Math.min(MAX_VALUE, max));
	}

	@Override
	public boolean isInThisRange(Integer value, double min, double max) {
		return (value >= Math.max(MIN_VALUE, min)) && (value <= Math.min(MAX_VALUE, max));
	}

	@Override
	public int compareTo(Object arg0) {
		return 0;
	}

	@Override
	public byte[] getData(Integer value) {
		// 45296 gives {12, 34, 56}. Hours 0..23 fit in bits 4-0, so the day bits stay 0.
		return new byte[] { (byte) (value / 3600), (byte) (value / 60 % 60), (byte) (value % 60) };
	}

	@Override
	public byte[] getData(Integer value, double scale, double offset) {
		// Undoes the read scaling, raw = (value - offset) / scale, and the cast truncates.
		return getData((int) ((value - offset) / scale));
	}

	@Override
	public Integer getValue(byte[] data) {
		// The masks drop the day of week, so a first byte of 0x4C reads as hour 12.
		return (data[0] & 0x1F) * 3600 + (data[1] & 0x3F) * 60 + (data[2] & 0x3F);
	}

	@Override
	public Integer getValue(byte[] data, double scale, double offset) {
		// Scales the raw seconds and truncates the result to an int.
		return Double.valueOf(getValue(data) * scale + offset).intValue();
	}

	@Override
	public String getValueAsString(Integer value) {
		return formatValue(value, FORMAT);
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
		return "%d";
	}

	@Override
	public String formatValue(Integer value, String format) {
		// Multiplying by 1000L keeps the milliseconds in a long. In UTC, 3600 formats as
		// "01:00:00".
		return getFormat(format).format(new Date(value * 1000L));
	}

	@Override
	public Integer parseValue(String valueStr) throws Exception {
		return parseValue(valueStr, FORMAT);
	}

	@Override
	public Integer parseValue(String valueStr, String format) throws Exception {
		// A null pattern gives null instead of an exception.
		if (format == null) {
			return null;
		}
		// "01:00:00" parses to 3600000 ms in UTC, which is 3600 seconds.
		return (int) (getFormat(format).parse(valueStr).getTime() / 1000);
	}

	// the time of day is counted from midnight UTC, so no time zone shifts it
	private static SimpleDateFormat getFormat(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}

	@Override
	public int getBmxDataWidth() {
		return 7;
	}

	@Override
	public byte getBmxIndex() {
		return 7;
	}

}
