package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis14u;

/**
 * Implements dpt 5.010 (counter pulses [0..255]). This one byte unsigned data
 * type implies the range 0 - 255 to be used.
 *
 */
public class DT_Dpt_5_010 extends DT_Eis14u {

    // properties.
    /**
     * The min allowed value for the data type.
     */
    public static final int MIN_VALUE = 0;
    /**
     * The max allowed value for the data type.
     */
    public static final int MAX_VALUE = 255;

    /**
     * Constructor calling the super constructor, identifying the data type by
     * the ID 5.010 (counter pulses [0..255]).
     * <p>
     */
    public DT_Dpt_5_010() {
        // Nothing is overridden, so range and conversion come from DT_Eis14u; the 0..255 constants
        // document the one byte range.
        super(DATATYPE_DPT_5_010, "DPT 5.010 (0..255)");
    }
}
