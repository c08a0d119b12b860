package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * KNX EIS 4 data type (date, DPT 11.001).<br>
 * <br>
 * The value is the date (midnight, local time), represented by 3 bytes: day of month (1..31),
 * month (1..12) and year (0..99, values from 90 mean 1990..1999, the others 2000..2089).
 * Scale factor and offset do not apply to a date.<br>
 * Text is formatted and parsed with a {@link SimpleDateFormat} pattern, by default "dd.MM.yyyy".<br>
 * <br>
 * Extends the abstract generic data type with {@link Date}.
 */
public class DT_Eis4 extends DataType<Date> {

	private static final String FORMAT = "dd.MM.yyyy";

	/**
	 * Creates a data type representing the KNX <code>EIS4 (3 byte date)</code>.
	 */
	public DT_Eis4() {
		super(DATATYPE_EIS4, "EIS 4 (3 Byte Date)");
	}

	@Override
	public Double getDoubleValue(Date value) {
		// The numeric value is epoch milliseconds, so percent and range doubles are also in
		// milliseconds.
		return (double) value.getTime();
	}

	@Override
	public Date getDataValue(Double value) {
		return new Date(value.longValue());
	}

	@Override
	public Date getMaxValue() {
		return getDate(2089, 12, 31);
	}

	@Override
	public Date getMinValue() {
		return getDate(1990, 1, 1);
	}

	@Override
	public Date getValueInRange(Date value, double minPerc, double maxPerc) {
		// Percentages are ignored; the value is clamped to the fixed window 1990..2089.
		return getValueInThisRange(value, getMinValue().getTime(), getMaxValue().getTime());
	}

	@Override
	public boolean isInRange(Date value, double minPerc, double maxPerc) {
		return isInThisRange(value, getMinValue().getTime(), getMaxValue().getTime());
	}

	@Override
	public Date getValueInThisRange(Date value, double min, double max) {
		// Clamps to the overlap of that window and min..max, both in epoch milliseconds.
		return new Date((long) Math.min(Math.max(value.getTime(), Math.max(getMinValue().getTime(), min)),
				Math.min(getMaxValue().getTime(), max)));
	}

	@Override
	public boolean isInThisRange(Date value, double min, double max) {
		return (value.getTime() >= Math.max(getMinValue().getTime(), min))
				&& (value.getTime() <= Math.min(getMaxValue().getTime(), max));
	}

	@Override
	public int compareTo(Object arg0) {
		return 0;
	}

	@Override
	public byte[] getData(Date value) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(value);
		// Calendar months start at 0, hence the +1. The year keeps two digits, so 1995 gives 95. A
		// year outside 1990..2089 shifts by a century when read back: 2095 gives 95, which reads
		// as 1995.
		return new byte[] { (byte) cal.get(Calendar.DAY_OF_MONTH), (byte) (cal.get(Calendar.MONTH) + 1),
				(byte) (cal.get(Calendar.YEAR) % 100) };
	}

	@Override
	public byte[] getData(Date value, double scale, double offset) {
		return getData(value);
	}

	@Override
	public Date getValue(byte[] data) {
		final int year = data[2] & 0x7F;
		// Years below 90 fall in the 2000s, so 5 reads as 2005 and 95 as 1995. The masks drop the
		// upper bits of each byte.
		return getDate(year < 90 ? 2000 + year : 1900 + year, data[1] & 0x0F, data[0] & 0x1F);
	}

	@Override
	public Date getValue(byte[] data, double scale, double offset) {
		return getValue(data);
	}

	// midnight (local time) of the given day
	private static Date getDate(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// clear() resets the time fields, so the result is midnight and not the current time of
		// day.
		cal.clear();
		cal.set(year, month - 1, day);
		return cal.getTime();
	}

	@Override
	public String getValueAsString(Date value) {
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
		return "%s";
	}

	@Override
	public String formatValue(Date value, String format) {
		// Formats in the default time zone, the same zone getData and getDate use.
		return new SimpleDateFormat(format).format(value);
	}

	@Override
	public Date parseValue(String valueStr) throws Exception {
		return parseValue(valueStr, FORMAT);
	}

	@Override
	public Date parseValue(String valueStr, String format) throws Exception {
		// A null pattern gives null instead of an exception.
		if (format == null) {
			return null;
		}
		return new SimpleDateFormat(format).parse(valueStr);
	}

	@Override
	public int getBmxDataWidth() {
		return 7;
	}

	@Override
	public byte getBmxIndex() {
		return 8;
	}

}
