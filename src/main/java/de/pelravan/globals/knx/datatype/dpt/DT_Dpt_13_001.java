package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis11s;

/**
 * Implements dpt 13.001, an extension to {@link DT_Eis11s DT_Eis11S} for four
 * byte signed values.
 */
public class DT_Dpt_13_001 extends DT_Eis11s {

    /**
     * Constructor.
     * <p>
     */
    public DT_Dpt_13_001() {
        // Only the id and display name differ from DT_Eis11s; all conversion is inherited.
        super(DATATYPE_DPT_13_001, "DPT 13.001 (4 byte signed value)");
    }
}
