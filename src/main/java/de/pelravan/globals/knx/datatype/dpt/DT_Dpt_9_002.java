package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis5;

/**
 * Implements dpt 9.002, an extension to {@link DT_Eis5 DT_Eis5} for 2 byte
 * floating point representation.
 */
public class DT_Dpt_9_002 extends DT_Eis5 {

    /**
     * Constructor.
     * <p>
     */
    public DT_Dpt_9_002() {
        // Only the id and display name differ from DT_Eis5; all conversion is inherited.
        super(DATATYPE_DPT_9_002, "DPT 9.002 (2 byte floating point)");
    }
}
