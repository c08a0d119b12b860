package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis1;

/**
 * Implements dpt 1.001, a one bit value for "on / off" control and status
 * info. {@link DT_Eis1 DT_EIS1} is an exact match by definition; this class
 * only provides its own data type id and name.
 */
public class DT_Dpt_1_001 extends DT_Eis1 {

    /**
     * Constructor calling the super constructor.
     * <p>
     */
    public DT_Dpt_1_001() {
        // Id and name are the only difference from DT_Eis1; the one bit encoding is inherited
        // unchanged.
        super(DATATYPE_DPT_1_001, "DPT 1.001 (1 bit on/off)");
    }
}
