package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis10s;

/**
 * Implements dpt 8.001, an extension to {@link DT_Eis10s DT_Eis10S} for two
 * byte signed values.
 */
public class DT_Dpt_8_001 extends DT_Eis10s {

    /**
     * Constructor.
     * <p>
     */
    public DT_Dpt_8_001() {
        // Only the id and display name differ from DT_Eis10s; all conversion is inherited.
        super(DATATYPE_DPT_8_001, "DPT 8.001 (2 byte signed value)");
    }
}
