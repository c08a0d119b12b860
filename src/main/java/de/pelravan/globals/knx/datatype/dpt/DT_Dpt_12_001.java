package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis11u;

/**
 * Implements dpt 12.001, an extension to {@link DT_Eis11u DT_Eis11U} for four
 * byte unsigned values.
 */
public class DT_Dpt_12_001 extends DT_Eis11u {

    /**
     * Constructor.
     * <p>
     */
    public DT_Dpt_12_001() {
        // Only the id and display name differ from DT_Eis11u; all conversion is inherited.
        super(DATATYPE_DPT_12_001, "DPT 12.001 (4 byte unsigned value)");
    }
}
