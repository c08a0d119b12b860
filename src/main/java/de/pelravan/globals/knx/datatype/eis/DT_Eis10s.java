/*
 * Converts a signed 16-bit Short to and from two big-endian bytes, and clamps, formats and parses
 * it within Short.MIN_VALUE..Short.MAX_VALUE. getData and getValue are inverses of each other. The
 * scaled versions subtract offset and divide by scale before encoding, and multiply and add after
 * decoding. The range checks narrow the full Short range to a caller's bounds. The only fields are
 * the two boxed limit constants.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

public class DT_Eis10s extends DataType<Short>
{

    public static final Short MIN_VALUE = Short.MIN_VALUE;
    public static final Short MAX_VALUE = Short.MAX_VALUE;


    public DT_Eis10s()
    {
        super(DATATYPE_EIS10s, "EIS 10s (2 Byte Value)"); //$NON-NLS-1$
    }


    protected DT_Eis10s(int mainNumber, String name)
    {
        super(mainNumber, name);
    }


    @Override
    public Double getDoubleValue(Short value)
    {
        return value.doubleValue();
    }


    @Override
    public Short getDataValue(Double doubleValue)
    {
        return doubleValue.shortValue();
    }


    @Override
    public Short getMaxValue()
    {
        return MAX_VALUE;
    }


    @Override
    public Short getMinValue()
    {
        return MIN_VALUE;
    }


    @Override
    public Short getValueInRange(Short value, double compareOldValueMin, double compareOldValueMax)
    {
        return super.getValueInRange(value, compareOldValueMin, compareOldValueMax, MIN_VALUE.shortValue(), MAX_VALUE.shortValue());
    }


    @Override
    public boolean isInRange(Short value, double rangeMin, double rangeMax)
    {
        return super.isInRange(value, rangeMin, rangeMax, MIN_VALUE.shortValue(), MAX_VALUE.shortValue());
    }


    @Override
    public Short getValueInThisRange(Short value, double rangeMin, double rangeMax)
    {
        // The bounds are cut toward zero before use: rangeMin -3.7 gives min -3 and rangeMax 99.9
        // gives max 99, after which value 150 returns 99.
        short min = (short) (MIN_VALUE < rangeMin ? (int) rangeMin : MIN_VALUE);
        short max = (short) (MAX_VALUE > rangeMax ? (int) rangeMax : MAX_VALUE);
        int ret = value;
        if (value < min)
            ret = min;
        else if (value > max)
            ret = max;

        return (short) ret;
    }


    @Override
    public boolean isInThisRange(Short value, double rangeMin, double rangeMax)
    {
        boolean inRange = false;
        // The comparison happens in double, so value 99 with rangeMax 99.9 counts as in range
        // while 100 does not.
        if ((value >= Math.max(MIN_VALUE, rangeMin)) && (value <= Math.min(MAX_VALUE, rangeMax)))
        {
            inRange = true;
        }
        return inRange;
    }


    @Override
    public int compareTo(Object o)
    {
        return 0;
    }


    @Override
    public byte[] getData(Short data)
    {
        // The high byte goes first. The Short is sign-extended to int and then masked, so -2
        // (0xFFFE) encodes as 0xFF, 0xFE and 258 as 0x01, 0x02.
        return new byte[] { (byte) ((data & 0xFF00) >> 8), (byte) (data & 0xFF) };
    }


    @Override
    public byte[] getData(Short data, double scale, double offset)
    {
        // The double result is truncated toward zero before encoding: data 25, offset 0 and scale
        // 10 give 2.5, sent as 2.
        return getData((short) ((data - offset) / scale));
    }


    @Override
    public Short getValue(byte[] data)
    {
        int t0 = (data[0] & 0xFF);
        int t1 = (data[1] & 0xFF);
        // The final cast to short restores the sign from bit 15, so bytes 0xFF, 0xFE decode to -2.
        return (short) (t1 | (t0 << 8));
    }


    @Override
    public Short getValue(byte[] data, double scale, double offset)
    {
        // Raw 2 with scale 10 and offset 0.5 gives 20.5, returned as 20.
        return Double.valueOf(getValue(data) * scale + offset).shortValue();
    }


    @Override
    public String getValueAsString(Short value)
    {
        return value.toString();
    }


    @Override
    public String getValuePostfix()
    {
        return ""; //$NON-NLS-1$
    }


    @Override
    public String getValuePrefix()
    {
        return ""; //$NON-NLS-1$
    }


    @Override
    public String getPrintfFormat()
    {
        return "%d";
    }


    @Override
    public String formatValue(Short valueToFormat, String format)
    {
        DecimalFormat f = new DecimalFormat(format);
        // Without this reset, a percent pattern would print 5 as "500%".
        f.setMultiplier(1);
        return f.format(valueToFormat);
    }


    @Override
    public Short parseValue(String valueToParse) throws Exception
    {
        return Short.parseShort(valueToParse);
    }


    @Override
    public Short parseValue(String valueToParse, String format) throws Exception
    {
        try
        {
            // With no pattern, the method returns null instead of trying Short.parseShort.
            if (format == null)
                return null;

            DecimalFormat f = new DecimalFormat(format);
            Number num = f.parse(valueToParse);
            // Fractional input is truncated, so "12.9" with pattern "#.#" yields 12.
            return num.shortValue();
        }
        catch (ParseException e)
        {
            // This runs only when DecimalFormat finds no number at the start. Short.parseShort
            // then throws NumberFormatException for the same text unless it is a plain short
            // literal.
            return Short.parseShort(valueToParse);
        }
    }


    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getBmxDataWidth()
     */
    @Override
    public int getBmxDataWidth()
    {
        // Reports the same width and index as DT_Eis10u.
        return 6;
    }


    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getBmxIndex()
     */
    @Override
    public byte getBmxIndex()
    {
        return 6;
    }

}
