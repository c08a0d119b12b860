/*
 * Converts a signed 32-bit Integer to and from four big-endian bytes covering the full int range,
 * and clamps, checks, formats and parses such values. getValue reverses getData. The scaled
 * variants subtract offset and divide by scale before encoding, and multiply by scale and add
 * offset after decoding. Because the limits are the int extremes, range work mostly comes down to
 * the caller's bounds.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

public class DT_Eis11s extends DataType<Integer>
{

    public static final int MIN_VALUE = Integer.MIN_VALUE;
    public static final int MAX_VALUE = Integer.MAX_VALUE;


    public DT_Eis11s()
    {
        super(DATATYPE_EIS11s, "EIS 11s (4 Byte Value)"); //$NON-NLS-1$
    }


    protected DT_Eis11s(int mainNumber, String name)
    {
        super(mainNumber, name);
    }


    @Override
    public Double getDoubleValue(Integer value)
    {
        return value.doubleValue();
    }


    @Override
    public Integer getDataValue(Double doubleValue)
    {
        return doubleValue.intValue();
    }


    @Override
    public Integer getMaxValue()
    {
        return MAX_VALUE;
    }


    @Override
    public Integer getMinValue()
    {
        return MIN_VALUE;
    }


    @Override
    public Integer getValueInRange(Integer value, double compareOldValueMin, double compareOldValueMax)
    {
        return super.getValueInRange(value, compareOldValueMin, compareOldValueMax, MIN_VALUE, MAX_VALUE);
    }


    @Override
    public boolean isInRange(Integer value, double rangeMin, double rangeMax)
    {
        return super.isInRange(value, rangeMin, rangeMax, MIN_VALUE, MAX_VALUE);
    }


    @Override
    public Integer getValueInThisRange(Integer value, double rangeMin, double rangeMax)
    {
        // Casting a double bound to int saturates and truncates toward zero: rangeMax 5e9 becomes
        // Integer.MAX_VALUE and rangeMin -2.9 becomes -2, so value -10 returns -2.
        int min = MIN_VALUE < rangeMin ? (int) rangeMin : MIN_VALUE;
        int max = MAX_VALUE > rangeMax ? (int) rangeMax : MAX_VALUE;
        int ret = value;
        if (value < min)
            ret = min;
        else if (value > max)
            ret = max;

        return ret;
    }


    @Override
    public boolean isInThisRange(Integer value, double rangeMin, double rangeMax)
    {
        boolean inRange = false;
        // The checks run in double, where every int is exact, so the caller's fractional bounds
        // apply as given.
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
    public byte[] getData(Integer data)
    {
        // The byte cast keeps only the low eight bits after each shift, so sign bits pulled in by
        // >> are discarded. For example, 0x12345678 encodes as 0x12, 0x34, 0x56, 0x78, and -1
        // encodes as four 0xFF bytes.
        return new byte[] { (byte) ((data & 0xFF000000) >> 24), (byte) ((data & 0xFF0000) >> 16), (byte) ((data & 0xFF00) >> 8), (byte) (data & 0xFF) };
    }


    @Override
    public byte[] getData(Integer data, double scale, double offset)
    {
        // A quotient beyond the int range saturates: data 2000000000 with offset -1e9 and scale 1
        // gives 3e9, which encodes as Integer.MAX_VALUE.
        return getData((int) ((data - offset) / scale));
    }


    @Override
    public Integer getValue(byte[] data)
    {
        int t0 = (data[0] & 0xFF);
        int t1 = (data[1] & 0xFF);
        int t2 = (data[2] & 0xFF);
        int t3 = (data[3] & 0xFF);
        // Shifting the first byte into bits 24..31 restores the sign, so four 0xFF bytes decode to
        // -1.
        return (t3 | (t2 << 8) | (t1 << 16) | (t0 << 24));
    }


    @Override
    public Integer getValue(byte[] data, double scale, double offset)
    {
        // The double result is truncated toward zero, so raw -7 with scale 0.5 and offset 0 gives
        // -3.5, returned as -3.
        return Double.valueOf(getValue(data) * scale + offset).intValue();
    }


    @Override
    public String getValueAsString(Integer value)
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
    public String formatValue(Integer valueToFormat, String format)
    {
        DecimalFormat f = new DecimalFormat(format);
        // Keeps percent and per-mille patterns from scaling the value before it is printed.
        f.setMultiplier(1);
        return f.format(valueToFormat);
    }


    @Override
    public Integer parseValue(String valueToParse) throws Exception
    {
        return Integer.parseInt(valueToParse);
    }


    @Override
    public Integer parseValue(String valueToParse, String format) throws Exception
    {
        try
        {
            // A null pattern gives null without trying Integer.parseInt.
            if (format == null)
                return null;

            DecimalFormat f = new DecimalFormat(format);
            Number num = f.parse(valueToParse);
            // A parsed value is narrowed by intValue, which drops fractions.
            return num.intValue();
        }
        catch (ParseException e)
        {
            // This runs when DecimalFormat finds no leading number. It throws
            // NumberFormatException too, unless the text is a plain int literal.
            return Integer.parseInt(valueToParse);
        }
    }


    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getBmxDataWidth()
     */
    @Override
    public int getBmxDataWidth()
    {
        // Reports the same width and index as DT_Eis11u.
        return 8;
    }


    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getBmxIndex()
     */
    @Override
    public byte getBmxIndex()
    {
        return 10;
    }

}
