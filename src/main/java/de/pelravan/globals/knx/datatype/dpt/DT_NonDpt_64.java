package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Implements a standard 64 bit (8 byte) signed value. The byte order is big
 * endian.
 *
 */
public class DT_NonDpt_64 extends DataType<Long> {

    /**
     * The min allowed value of a signed 8 byte value, {@value #MIN_VALUE}.
     */
    public static final long MIN_VALUE = -9223372036854775808L;
    /**
     * The max allowed value of a signed 8 byte value, {@value #MAX_VALUE}.
     */
    public static final long MAX_VALUE = 9223372036854775807L;

    /**
     * Constructor.
     * <p>
     */
    public DT_NonDpt_64() {
        super(DATATYPE_NON_DPT_64, "NON DPT 64 (8 Byte)");
    }

    /**
     * Constructor for derived data types with their own id and name.
     * <p>
     *
     * @param id the data type id.
     * @param name the name of the data type.
     */
    protected DT_NonDpt_64(int id, String name) {
        // Lets subclasses reuse the 8 byte big endian conversion under their own id and name.
        super(id, name);
    }

    /**
     * Gets the double equivalent of the given value.
     * <p>
     *
     * @param value input value.
     * @return double value.
     */
    @Override
    public Double getDoubleValue(Long value) {
        // Longs beyond 2^53 lose precision in the double, e.g. 2^53 + 1 becomes 2^53.
        return value.doubleValue();
    }

    /**
     * Gets the data value of the given double value.
     * <p>
     *
     * @param number the double value to convert to {@link #getValue(byte[])}
     * value.
     * @return the internal data value in the value range of the data type (not
     * in given boundaries!).
     */
    @Override
    public Long getDataValue(Double number) {
        // Truncates toward zero; doubles outside the long range saturate at MIN_VALUE or
        // MAX_VALUE, and NaN gives 0.
        return number.longValue();
    }

    /**
     * Gets the maximum value of the data type.
     * <p>
     *
     * @return the maximum value (inclusive). never null.
     */
    @Override
    public Long getMaxValue() {
        return DT_NonDpt_64.MAX_VALUE;
    }

    /**
     * Gets the minimum value of the data type.
     * <p>
     *
     * @return the minimum value (inclusive). never null.
     */
    @Override
    public Long getMinValue() {
        return DT_NonDpt_64.MIN_VALUE;
    }

    /**
     * Gets the value within the given boundaries. If value is out of boundary
     * then it returns the max possible value inside the given boundaries.
     * <p>
     *
     * @param value the value to use in range from given min to max value.
     * @param min the value which is minimum allowed.
     * @param max the value which is maximum allowed.
     * @return the value that will be in range from given min to max value.
     */
    @Override
    public Long getValueInRange(Long value, double min, double max) {
        // Passes the full signed 64 bit limits as the type range to the shared implementation.
        return super.getValueInRange(value, min, max, DT_NonDpt_64.MIN_VALUE, DT_NonDpt_64.MAX_VALUE);
    }

    /**
     * Checks whether the given value fits into the given range.
     * <p>
     *
     * @param value the value to check.
     * @param min the value which is minimum allowed (inclusive).
     * @param max the value which is maximum allowed (inclusive).
     * @return true if the value is inside the given range, otherwise false.
     */
    @Override
    public boolean isInRange(Long value, double min, double max) {
        return super.isInRange(value, min, max, DT_NonDpt_64.MIN_VALUE, DT_NonDpt_64.MAX_VALUE);
    }

    /**
     * Gets the value within the given boundaries. If value is out of boundary
     * then it returns the nearest possible value inside the given boundaries.
     * <p>
     *
     * @param value the value to use in range from given min to max value.
     * @param min the value which is minimum allowed (inclusive).
     * @param max the value which is maximum allowed (inclusive).
     * @return the value that will be in range from given min to max value.
     */
    @Override
    public Long getValueInThisRange(Long value, double min, double max) {
        // The casts truncate toward zero, so min -5.7 gives realmin -5 and max 9.9 gives 9; bounds
        // beyond the long range fall back to the type limits.
        long realmin = (long) (DT_NonDpt_64.MIN_VALUE < min ? min : DT_NonDpt_64.MIN_VALUE);
        long realmax = (long) (DT_NonDpt_64.MAX_VALUE > max ? max : DT_NonDpt_64.MAX_VALUE);
        // If realmin exceeds realmax, values below realmin still return realmin and all others
        // return realmax.
        return (value < realmin ? realmin : (value > realmax ? realmax : value));
    }

    /**
     * Checks whether a value is in the given boundaries.
     * <p>
     *
     * @param value the value to check.
     * @param min the lower boundary (inclusive).
     * @param max the upper boundary (inclusive).
     * @return true if the given value is in min / max value boundaries.
     */
    @Override
    public boolean isInThisRange(Long value, double min, double max) {
        // Compared as doubles, so near the long limits neighbouring values can round to the same
        // double and compare equal.
        return ((value >= Math.max((double) DT_NonDpt_64.MIN_VALUE, min)) && (value <= Math.min((double) DT_NonDpt_64.MAX_VALUE, max)));
    }

    /**
     * Compares this object with the specified object for order.
     * <p>
     *
     * @param o the object to be compared.
     * @return always 0, as no order is defined for this data type.
     */
    @Override
    public int compareTo(Object o) {
        // No order is defined, so every pair compares as equal.
        return 0;
    }

    /**
     * Gets the data (byte array) to use for sending KNX/IP KNX messages from
     * given value. Big endian format is used, which means the bytes will be:
     * <code><pre>
     *
     * 0: most significant byte (msb) of 64 bit number
     * ...
     * 7: least significant byte (lsb) of 64 bit number.
     * </pre></code>
     * <p>
     *
     * @param value the value to use to send as KNX/IP message.
     * @return the bytes to use in TCP/UDP message to send data for this data
     * type as KNX message.
     */
    @Override
    public byte[] getData(Long value) {
        byte[] b = new byte[8];
        // The mask keeps one byte in place and the byte cast discards the sign-extended bits of
        // the shift. Example: 0x0102030405060708L gives {1, ..., 8}, and -1 gives eight 0xFF
        // bytes.
        b[0] = (byte) ((value & 0xFF00000000000000L) >> 56);
        b[1] = (byte) ((value & 0x00FF000000000000L) >> 48);
        b[2] = (byte) ((value & 0x0000FF0000000000L) >> 40);
        b[3] = (byte) ((value & 0x000000FF00000000L) >> 32);
        b[4] = (byte) ((value & 0x00000000FF000000L) >> 24);
        b[5] = (byte) ((value & 0x0000000000FF0000L) >> 16);
        b[6] = (byte) ((value & 0x000000000000FF00L) >> 8);
        b[7] = (byte) (value & 0x00000000000000FFL);
        return b;
    }

    /**
     * Gets the data (byte array) to use for sending KNX/IP KNX messages from
     * given value. Big endian format is used, which means the bytes will be:
     * <code><pre>
     *
     * 0: most significant byte (msb) of 64 bit number
     * ...
     * 7: least significant byte (lsb) of 64 bit number.
     * </pre></code>
     * <p>
     *
     * @param value the value to use to send as KNX/IP KNX message.
     * @param scalefactor the scale factor to map value from range [0-internal
     * max value] to [offset-(factor + offset)] of this data type.
     * @param offset the offset to add to the value (after the scale factor is
     * applied) to map the value to real range in the KNX device.
     * @return the bytes to use in TCP/UDP message to send data for this data
     * type as KNX message. The number of used bytes is of length 8.
     */
    @Override
    public byte[] getData(Long value, double scalefactor, double offset) {
        // remove the offset and divide by the scale factor to get the raw value.
        return getData((long) ((value - offset) / scalefactor));
    }

    /**
     * Gets the value as internal data type representation this data type uses
     * from a data byte array. Big endian format is used, which means the bytes
     * will be: <code><pre>
     *
     * 0: most significant byte (msb) of 64 bit number
     * ...
     * 7: least significant byte (lsb) of 64 bit number.
     * </pre></code>
     * <p>
     *
     * @param data the bytes referring to the value this type represents.
     * @return internal value this data type represents.
     */
    @Override
    public Long getValue(byte[] data) {
        // Needs at least 8 bytes. The 0xFFL mask stops sign extension and widens to long; with an
        // int mask, shifts of 32 or more would wrap within 32 bits.
        return ((data[7] & 0xFFL)
                | ((data[6] & 0xFFL) << 8)
                | ((data[5] & 0xFFL) << 16)
                | ((data[4] & 0xFFL) << 24))
                | ((data[3] & 0xFFL) << 32)
                | ((data[2] & 0xFFL) << 40)
                | ((data[1] & 0xFFL) << 48)
                | ((data[0] & 0xFFL) << 56);
    }

    /**
     * Gets the value as internal data type representation this data type uses
     * from a data byte array. Big endian format is used, which means the bytes
     * will be: <code><pre>
     *
     * 0: most significant byte (msb) of 64 bit number
     * ...
     * 7: least significant byte (lsb) of 64 bit number.
     * </pre></code>
     * <p>
     *
     * @param data the bytes referring to the value this type represents.
     * @param scalefactor the scale factor to map value from range [0-internal
     * max value] to [offset-(factor + offset)] of this data type.
     * @param offset the offset to add to the value (after the scale factor is
     * applied) to map the value to real range in the KNX device.
     * @return value the value as the internal value of this data type.
     */
    @Override
    public Long getValue(byte[] data, double scalefactor, double offset) {
        // Computed in double: raw 10 with factor 0.5 and offset 3 gives 8; raw values beyond 2^53
        // lose precision before the cast truncates.
        return (long) (getValue(data).longValue() * scalefactor + offset);
    }

    /**
     * Gets the given data value as string. The string may have a prefix and
     * postfix to include information about the unit of the value etc.
     * <p>
     *
     * @param value the value to convert.
     * @return the string representation of the given internal value.
     */
    @Override
    public String getValueAsString(Long value) {
        // Plain decimal form with a leading minus sign; no prefix or postfix is added.
        return value.toString();
    }

    /**
     * Gets the postfix of the value (used for QIconView labels to indicate unit
     * of value).
     * <p>
     *
     * @return the postfix for the value (may be an empty string or null if no
     * postfix is available).
     */
    @Override
    public String getValuePostfix() {
        return "";
    }

    /**
     * Gets the printf format used for the value.
     * <p>
     *
     * @return the printf format string.
     */
    @Override
    public String getPrintfFormat() {
        return "%ld";
    }

    /**
     * Gets the prefix of the value (used for QIconView labels to indicate unit
     * of value).
     * <p>
     *
     * @return the prefix for the value (may be an empty string or null if no
     * prefix is available).
     */
    @Override
    public String getValuePrefix() {
        return "";
    }

    /**
     * Formats the given value and returns it as formatted value. This is used
     * with data types in combination with the
     * dataviews.lookup.StandardLookupTable to get a label for the table
     * cell with given formatting.
     * <p>
     *
     * @param value the value to convert into label using the decimalformat.
     * @param format the decimal format pattern to apply on the value.
     * @return the formatted value string.
     */
    @Override
    public String formatValue(Long value, String format) {
        // An invalid pattern throws IllegalArgumentException.
        DecimalFormat df = new DecimalFormat(format);
        // A pattern with % or the per mille sign sets the multiplier to 100 or 1000; resetting it
        // to 1 shows 5 as "5%", not "500%".
        df.setMultiplier(1);
        return df.format(value);
    }

    /**
     * Parses a given string and deduces a data value from it. The string must
     * not have a pre- or postfix.
     * <p>
     *
     * @param value the string to parse.
     * @return the parsed value.
     * @throws Exception thrown in case of parsing error.
     */
    @Override
    public Long parseValue(String value) throws Exception {
        // Only a plain decimal long is accepted; anything else, including grouping separators,
        // throws NumberFormatException.
        return Long.parseLong(value);
    }

    /**
     * Parses a given string and deduces a data value from it. The string must
     * not have a pre- or postfix. If the format cannot parse the string, it is
     * parsed as a plain long.
     * <p>
     *
     * @param value the string to parse.
     * @param format the format to use for parsing.
     * @return the parsed value, or null if no format is given.
     * @throws Exception thrown in case of parsing error.
     */
    @Override
    public Long parseValue(String value, String format) throws Exception {
        try {
            if (format == null) {
                // Without a format nothing is parsed and null is returned, even for a valid
                // number.
                return null;
            } else {
                DecimalFormat df = new DecimalFormat(format);
                // Parsing stops at the first unusable character; fractions and values beyond the
                // long range come back as Double and are truncated or saturated by longValue.
                return df.parse(value).longValue();
            }
        } catch (ParseException e) {
            // Falls back to a plain long when the pattern fails, e.g. a format with prefix "$"
            // rejects "5", which parseLong accepts.
            return Long.parseLong(value);
        }
    }

    /**
     * Returns the BMX data width of this data type.
     * <p>
     *
     * @return the BMX data width.
     */
    @Override
    public int getBmxDataWidth() {
        return 12;
    }

    /**
     * Returns the index of this data type for BMX communication using S7 PLC's.
     * <p>
     *
     * @return the index of the data type representing this value if used with
     * BMX communication.
     */
    @Override
    public byte getBmxIndex() {
        return 0;
    }
}
