package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;

/**
 * Implements dpt 232.600, a 3 byte RGB value.
 */
public class DT_Dpt_232_600 extends DataType<Integer> {

    /**
     * Constructor.
     * <p>
     */
    public DT_Dpt_232_600() {
        // Values are packed as 0xRRGGBB in an Integer; only the lower 24 bits carry the channels.
        super(DATATYPE_DPT_232_600, "DPT 232.600 (3 byte RGB)");
    }

    /**
     * Gets the double equivalent of the given value.
     * <p>
     * 
     * @param value input value.
     * @return double value.
     */
    @Override
    public Double getDoubleValue(Integer value) {
        // Unboxes the value, so a null Integer throws NullPointerException; the packed 0xRRGGBB
        // number is returned as is.
        return new Double(value);
    }

    /**
     * Gets the data value of the given double value.
     * <p>
     * 
     * @param number the double value to convert to {@link #getValue(byte[])}
     *            value.
     * @return the internal data value in the value range of the data type (not
     *         in given boundaries!).
     */
    @Override
    public Integer getDataValue(Double number) {
        // intValue truncates toward zero and maps NaN to 0, e.g. 1.9 gives 1; the result is not
        // masked to 24 bits.
        return number.intValue();
    }

    /**
     * Gets whether the min boundary is enabled or not.
     * <p>
     * 
     * @return true if the min boundary is enabled, otherwise false.
     */
    @Override
    public boolean getMinEnabled() {
        // RGB has no adjustable boundaries, offset or factor, so all four switches stay off.
        return false;
    }

    /**
     * Gets whether the max value is enabled or not.
     * <p>
     * 
     * @return true if the max value is enabled, otherwise false.
     */
    @Override
    public boolean getMaxEnabled() {
        return false;
    }

    /**
     * Gets whether an offset is available for the data type or not.
     * <p>
     * 
     * @return true if an offset is available, otherwise false.
     */
    @Override
    public boolean getOffsetEnabled() {
        return false;
    }

    /**
     * Gets whether the factor of the data type is accessible or fixed.
     * <p>
     * 
     * @return true if the factor can be changed, otherwise false.
     */
    @Override
    public boolean getFactorEnabled() {
        return false;
    }

    /**
     * Gets the maximum value of the data type.
     * <p>
     * 
     * @return the maximum value (inclusive). never null.
     */
    @Override
    public Integer getMaxValue() {
        // 16777215, i.e. 255 in each of the three 8 bit channels.
        return 0x00FFFFFF;
    }

    /**
     * Gets the minimum value of the data type.
     * <p>
     * 
     * @return the minimum value (inclusive). never null.
     */
    @Override
    public Integer getMinValue() {
        return 0x00000000;
    }

    /**
     * Gets the value reduced to the 24 bit RGB range. The given boundaries are
     * ignored.
     * <p>
     * 
     * @param value the value to reduce.
     * @param min not used.
     * @param max not used.
     * @return the lower 24 bit of the value.
     */
    @Override
    public Integer getValueInRange(Integer value, double min, double max) {
        // Adding 0 unboxes the Integer into a working int; a null value throws here.
        int val = value + 0;
        // keep only lower 24 bit
        val &= 0x00FFFFFF;
        // Examples: 0x01123456 becomes 0x123456 and -1 becomes 0xFFFFFF, so the result always lies
        // in 0..0xFFFFFF.
        return val;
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
    public Integer getValueInThisRange(Integer value, double min, double max) {
        // Clamps in double arithmetic against the given bounds only; unlike getValueInRange, bits
        // above 24 are not removed.
        return (int) Math.min(Math.max(value, min), max);
    }

    /**
     * Checks whether the given value fits into the given range. Every value is
     * accepted for RGB data.
     * <p>
     * 
     * @param value the value to check.
     * @param min not used.
     * @param max not used.
     * @return always true.
     */
    @Override
    public boolean isInRange(Integer value, double min, double max) {
        // Accepts any Integer; getValueInRange and getData both keep only the lower 24 bits.
        return true;
    }

    /**
     * Checks whether a value is strictly between the given boundaries.
     * <p>
     * 
     * @param value the value to check.
     * @param min the lower boundary (exclusive).
     * @param max the upper boundary (exclusive).
     * @return true if the given value is in min / max value boundaries.
     */
    @Override
    public boolean isInThisRange(Integer value, double min, double max) {
        // Both bounds are exclusive here: a value equal to min or max returns false.
        return ((value > min) && (value < max));
    }

    /**
     * Compares this object with the specified object for order.
     * <p>
     * 
     * @param o the object to be compared.
     * @return a negative integer, zero, or a positive integer as this object is
     *         less than, equal to, or greater than the specified object. For
     *         RGB data, comparing has no meaningful sense and thus always 0 is
     *         returned.
     */
    @Override
    public int compareTo(Object o) {
        // Packed colors have no natural order, so every pair counts as equal.
        return 0;
    }

    /**
     * Gets the data (byte array) to use for sending KNX/IP KNX messages from
     * given value.
     * <p>
     * 
     * @param value the value to use to send as KNX/IP KNX message.
     * @return the bytes to use in TCP/UDP message to send data for this data
     *         type as KNX message. The number of used bytes is of length 3.
     */
    @Override
    public byte[] getData(Integer value) {
        byte[] b = new byte[3];
        // Big endian red, green, blue: 0x123456 gives {0x12, 0x34, 0x56}; bits above 24 are
        // dropped.
        b[0] = (byte) ((value >> 16) & 0xFF);
        b[1] = (byte) ((value >> 8) & 0xFF);
        b[2] = (byte) ((value >> 0) & 0xff);
        return b;
    }

    /**
     * Gets the data (byte array) to use for sending KNX/IP KNX messages from
     * given value. Scale factor and offset are ignored.
     * <p>
     * 
     * @param value the value to use to send as KNX/IP KNX message.
     * @param scalefactor not used.
     * @param offset not used.
     * @return the bytes to use in TCP/UDP message to send data for this data
     *         type as KNX message. The number of used bytes is of length 3.
     */
    @Override
    public byte[] getData(Integer value, double scalefactor, double offset) {
        // Scaling does not apply to RGB, so the plain 3 byte encoding is used.
        return getData(value);
    }

    /**
     * Gets the value as internal data type representation this data type uses
     * from a data byte array.
     * <p>
     * 
     * @param data the bytes referring to the value this type represents.
     * @return internal value this data type represents.
     */
    @Override
    public Integer getValue(byte[] data) {
        // Needs at least 3 bytes, else ArrayIndexOutOfBoundsException; the & 0xFF stops sign
        // extension, so byte 0xFF adds 255, not -1.
        return ((data[0] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | ((data[2] & 0xFF) << 0);
    }

    /**
     * Gets the value as internal data type representation this data type uses
     * from a data byte array. Scale factor and offset are ignored.
     * <p>
     * 
     * @param data the bytes referring to the value this type represents.
     * @param scalefactor not used.
     * @param offset not used.
     * @return internal value the value as the internal value of this data type.
     */
    @Override
    public Integer getValue(byte[] data, double scalefactor, double offset) {
        return getValue(data);
    }

    /**
     * Gets the given data value as string in the form "r/g/b".
     * <p>
     * 
     * @param value the value to convert.
     * @return the string representation of the given internal value.
     */
    @Override
    public String getValueAsString(Integer value) {
        int val = value;
        // 0xFF8000 gives "255/128/0"; each channel is shown in decimal.
        return ((val >> 16) & 0xFF) + "/" + ((val >> 8) & 0xFF) + "/" + ((val >> 0) & 0xFF);
    }

    /**
     * Gets the postfix of the value (used for QIconView labels to indicate unit
     * of value).
     * <p>
     * 
     * @return the postfix for the value (may be an empty string or null if no
     *         postfix is available).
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
        return "%d";
    }

    /**
     * Gets the prefix of the value (used for QIconView labels to indicate unit
     * of value).
     * <p>
     * 
     * @return the prefix for the value (may be an empty string or null if no
     *         prefix is available).
     */
    @Override
    public String getValuePrefix() {
        return "";
    }

    /**
     * Formats the given value and returns it as formatted value. This is used
     * with data types in combination with the
     * dataviews.lookup.StandardLookupTable to get a label for the table cell
     * with given formatting.
     * <p>
     * 
     * @param value the value to convert into label using the decimalformat.
     * @param format the format string to apply on the value.
     * @return the formatted value string.
     */
    @Override
    public String formatValue(Integer value, String format) {
        // Formats the packed integer, not the r/g/b form; an invalid pattern throws
        // IllegalArgumentException.
        DecimalFormat df = new DecimalFormat(format);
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
    public Integer parseValue(String value) throws Exception {
        // Accepts only a plain decimal integer such as "16711680", not the "r/g/b" text from
        // getValueAsString; otherwise NumberFormatException.
        return Integer.parseInt(value);
    }

    /**
     * Parses a given string and deduces a data value from it. The string must
     * not have a pre- or postfix.
     * <p>
     * 
     * @param value the string to parse.
     * @param format not used; the default decimal format is used for parsing.
     * @return the parsed value.
     * @throws Exception thrown in case of parsing error.
     */
    @Override
    public Integer parseValue(String value, String format) throws Exception {
        // Uses the default locale's pattern, so grouping separators are accepted; parsing stops at
        // the first unusable character.
        DecimalFormat df = new DecimalFormat();
        // A fractional result is truncated by intValue, e.g. "12.7" gives 12.
        return df.parse(value).intValue();
    }

    /**
     * Returns the BMX data width of this data type.
     * <p>
     *
     * @return the BMX data width.
     */
    @Override
    public int getBmxDataWidth() {
        return 7;
    }

    /**
     * Returns the index of this data type for BMX communication using S7 PLC's.
     * <p>
     *
     * @return the index of the data type representing this value if used with
     *         BMX communication.
     */
    @Override
    public byte getBmxIndex() {
        return 7;
    }
}
