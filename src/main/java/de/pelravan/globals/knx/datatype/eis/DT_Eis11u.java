/*
 * Handles unsigned 32-bit values, kept in a Long limited to 0..4294967295, as four big-endian
 * bytes. getData drops everything above bit 31, and getValue rebuilds the number without sign
 * extension. The scaled variants wrap these with (value - offset) / scale and raw * scale +
 * offset. Range methods intersect the unsigned limits with a caller's bounds. The text methods
 * rely on DecimalFormat patterns, with Long.parseLong as a fallback.
 */
package de.pelravan.globals.knx.datatype.eis;

import de.pelravan.globals.knx.datatype.DataType;

import java.text.DecimalFormat;
import java.text.ParseException;

public class DT_Eis11u extends DataType<Long>
{

    public static final long MIN_VALUE = 0;
    /**
     * This is 2^32 - 1, the largest value four bytes can carry.
     */
    public static final long MAX_VALUE = 4294967295L;


    public DT_Eis11u()
    {
        super(DATATYPE_EIS11u, "EIS 11u (4 Byte unsigned Value)"); //$NON-NLS-1$
    }


    protected DT_Eis11u(int mainNumber, String name)
    {
        super(mainNumber, name);
    }


    @Override
    public Double getDoubleValue(Long value)
    {
        return value.doubleValue();
    }


    @Override
    public Long getDataValue(Double doubleValue)
    {
        return doubleValue.longValue();
    }


    @Override
    public Long getMaxValue()
    {
        return MAX_VALUE;
    }


    @Override
    public Long getMinValue()
    {
        return MIN_VALUE;
    }


    @Override
    public Long getValueInRange(Long value, double compareOldValueMin, double compareOldValueMax)
    {
        return super.getValueInRange(value, compareOldValueMin, compareOldValueMax, MIN_VALUE, MAX_VALUE);
    }


    @Override
    public boolean isInRange(Long value, double rangeMin, double rangeMax)
    {
        return super.isInRange(value, rangeMin, rangeMax, MIN_VALUE, MAX_VALUE);
    }


    @Override
    public Long getValueInThisRange(Long value, double rangeMin, double rangeMax)
    {
        // Bounds are truncated to long before clamping: rangeMin -5 keeps min 0 and rangeMax 100.9
        // gives max 100, so 250 returns 100.
        long min = MIN_VALUE < rangeMin ? (long) rangeMin : MIN_VALUE;
        long max = MAX_VALUE > rangeMax ? (long) rangeMax : MAX_VALUE;
        long ret = value;
        if (value < min)
            ret = min;
        else if (value > max)
            ret = max;

        return ret;
    }


    @Override
    public boolean isInThisRange(Long value, double rangeMin, double rangeMax)
    {
        boolean inRange = false;
        // Math.max and Math.min take double arguments here, so the long limits are widened and
        // fractional bounds are compared without truncation.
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
    public byte[] getData(Long data)
    {
        // The long masks keep the top byte positive: 4294967295 encodes as four 0xFF bytes, while
        // 2^32 encodes as four 0x00 bytes.
        return new byte[] { (byte) ((data & 0xFF000000L) >> 24), (byte) ((data & 0xFF0000L) >> 16), (byte) ((data & 0xFF00L) >> 8), (byte) (data & 0xFF) };
    }


    @Override
    public byte[] getData(Long data, double scale, double offset)
    {
        // Example: data 1000, offset 0 and scale 2 give 500, encoded as 0x00, 0x00, 0x01, 0xF4.
        return getData((long) ((data - offset) / scale));
    }


    @Override
    public Long getValue(byte[] data)
    {
        int t0 = (data[0] & 0xFF);
        int t1 = (data[1] & 0xFF);
        int t2 = (data[2] & 0xFF);
        int t3 = (data[3] & 0xFF);
        // Widening the first byte to long before the shift keeps bit 31 from acting as a sign bit,
        // so four 0xFF bytes decode to 4294967295 instead of -1.
        return (t3 | (t2 << 8) | (t1 << 16) | (((long) t0) << 24));
    }


    @Override
    public Long getValue(byte[] data, double scale, double offset)
    {
        // Raw 500 with scale 2 and offset 0 gives 1000, which reverses the scaled getData example.
        return Double.valueOf(getValue(data) * scale + offset).longValue();
    }


    @Override
    public String getValueAsString(Long value)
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
        return "%u";
    }


    @Override
    public String formatValue(Long valueToFormat, String format)
    {
        DecimalFormat f = new DecimalFormat(format);
        // Stops a percent or per-mille pattern from multiplying the value.
        f.setMultiplier(1);
        return f.format(valueToFormat);
    }


    @Override
    public Long parseValue(String valueToParse) throws Exception
    {
        return Long.parseLong(valueToParse);
    }


    @Override
    public Long parseValue(String valueToParse, String format) throws Exception
    {
        try
        {
            // A null pattern returns null and skips the plain parse.
            if (format == null)
                return null;

            DecimalFormat f = new DecimalFormat(format);
            Number num = f.parse(valueToParse);
            // Fractions are dropped when the parsed Number is narrowed with longValue, so "9.9"
            // gives 9.
            return num.longValue();
        }
        catch (ParseException e)
        {
            // Falls back to Long.parseLong, which throws NumberFormatException for anything but a
            // plain integer.
            return Long.parseLong(valueToParse);
        }
    }


    /* (non-Javadoc)
     * @see de.pelravan.globals.knx.datatype.DataType#getBmxDataWidth()
     */
    @Override
    public int getBmxDataWidth()
    {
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
