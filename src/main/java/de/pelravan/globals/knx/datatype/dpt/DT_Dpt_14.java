package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis9;

/**
 * Implements dpt 14.*, 4 byte floating point representation.
 */
public class DT_Dpt_14 extends DT_Eis9 {

    /**
     * Constructor.
     * <p>
     */
    public DT_Dpt_14() {
        // The four byte float encoding is inherited from DT_Eis9 unchanged.
        super(DATATYPE_DPT_14, "DPT 14 (4 byte floating point)");
    }
}
