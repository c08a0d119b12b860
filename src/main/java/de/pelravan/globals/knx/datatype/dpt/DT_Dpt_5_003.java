package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis14u;

/**
 * Implements dpt 5.003 (angle degree [0-360]). This data type is a direct
 * extension to the {@link DT_Eis14u DT_EIS14U} data type, mapping the one byte
 * KNX value to an angle in degrees.
 *
 */
public class DT_Dpt_5_003 extends DT_Eis14u {

    // properties.
    /**
     * The min allowed value for the data type.
     */
    public static final int MIN_VALUE = 0;
    /**
     * The max allowed value for the data type.
     */
    public static final int MAX_VALUE = 360;

    /**
     * Constructor calling the super constructor, identifying the data type by
     * the ID 5.003 (angle degree [0-360]°). In opposite to {@link DT_Eis14u}, the
     * degree data is in the range 0-360 and not 0 - 255.
     * <p>
     */
    public DT_Dpt_5_003() {
        super(DATATYPE_DPT_5_003, "DPT 5.003 (0°..360°)");
    }
    /* (non-Javadoc) returns the max allowed value for this data type. */

    @Override
    public Integer getMaxValue() {
        return DT_Dpt_5_003.MAX_VALUE;
    }
    /* (non-Javadoc) returns the min allowed value (inclusive) for this data type. */

    @Override
    public Integer getMinValue() {
        return DT_Dpt_5_003.MIN_VALUE;
    }
    /* (non-Javadoc) returns the unit postfix of this data type. */

    @Override
    public String getValuePostfix() {
        return "°";
    }
    /* (non-Javadoc) converts from the degrees angle data to the KNX byte equivalent. */

    @Override
    public byte[] getData(Integer value) {
        // Scales 0..360 to 0..255 and rounds: 180 gives 127.5, sent as 128. Above 360 the byte
        // cast wraps, e.g. 361 gives 256, sent as 0.
        int degrees = (int) Math.round(value * (255.0 / 360.0));
        return new byte[]{(byte) degrees};
    }
    /* (non-Javadoc) converts from the KNX byte data to the angle degrees equivalent. */

    @Override
    public Integer getValue(byte[] data) {
        // Masking reads the byte as unsigned 0..255 before scaling back.
        int knxData = (data[0] & 0xFF);
        // 255 maps back to exactly 360, but rounding makes round trips inexact: 180 is sent as 128
        // and read as 181.
        return (int) Math.round(knxData * (360.0 / 255.0));
    }
}
