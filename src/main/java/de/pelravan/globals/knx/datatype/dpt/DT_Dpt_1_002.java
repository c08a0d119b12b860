package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis1;

/**
 * Implements dpt 1.002, a one bit value for "true / false" control and status
 * info. {@link DT_Eis1 DT_EIS1} is an exact match by definition.
 */
public class DT_Dpt_1_002 extends DT_Eis1 {

    /**
     * Constructor calling the super constructor.
     * <p>
     */
    public DT_Dpt_1_002() {
        // Id and name are the only difference from DT_Eis1; the one bit encoding is inherited.
        super(DATATYPE_DPT_1_002, "DPT 1.002 (1 bit true/false)");
    }
}
