package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis14s;

/**
 * Implements dpt 6.010 (counter pulses [-128 - 127]). This one byte signed data
 * type implies the range -128 - 127 to be used.
 *
 */
public class DT_Dpt_6_010 extends DT_Eis14s {

    // properties.
    /**
     * The min allowed value for the data type.
     */
    public static final int MIN_VALUE = -128;
    /**
     * The max allowed value for the data type.
     */
    public static final int MAX_VALUE = 127;

    /**
     * Constructor calling the super constructor, identifying the data type by
     * the ID 6.010 (counter pulses [-128 - 127]).
     * <p>
     */
    public DT_Dpt_6_010() {
        // Nothing is overridden, so range and conversion come from DT_Eis14s; the -128..127
        // constants document the signed byte range.
        super(DATATYPE_DPT_6_010, "DPT 6.010 (-128..127)");
    }
}
