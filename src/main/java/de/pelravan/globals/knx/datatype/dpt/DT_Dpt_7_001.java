package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis10u;

/**
 * Implements dpt 7.001, an extension to {@link DT_Eis10u DT_Eis10U} for two
 * byte unsigned values.
 */
public class DT_Dpt_7_001 extends DT_Eis10u {

    /**
     * Constructor.
     * <p>
     */
    public DT_Dpt_7_001() {
        // Only the id and display name differ from DT_Eis10u; all conversion is inherited.
        super(DATATYPE_DPT_7_001, "DPT 7.001 (2 byte unsigned value)");
    }
}
