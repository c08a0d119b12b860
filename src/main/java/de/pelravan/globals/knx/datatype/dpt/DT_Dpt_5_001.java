package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis6;

/**
 * Implements dpt 5.001 (percent [0%..100%]). This data type is an extension to
 * the {@link DT_Eis6 DT_EIS6} data type having a range from 0-255 which is
 * mapped to 0% - 100%.
 *
 */
public class DT_Dpt_5_001 extends DT_Eis6 {

    // properties.
    /**
     * The min allowed value for the data type.
     */
    public static final int MIN_VALUE = 0;
    /**
     * The max allowed value for the data type.
     */
    public static final int MAX_VALUE = 100;

    /**
     * Constructor calling the super constructor. The data is mapped to 0% -
     * 100%.
     * <p>
     */
    public DT_Dpt_5_001() {
        // The 0..100 constants describe the percent scale; range handling and conversion are
        // inherited from DT_Eis6 unchanged.
        super(DATATYPE_DPT_5_001, "DPT 5.001 (0%..100%)");
    }
}
