package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis5;

/**
 * Implements dpt 9.001 (2 byte temperature value in °C). This data type is a
 * direct extension to the {@link DT_Eis5 DT_EIS5} data type with a minimum
 * value of -273 °C.
 *
 */
public class DT_Dpt_9_001 extends DT_Eis5 {

    // the min value for the temperature.
    public static final double MIN_VALUE = -273.0;

    /**
     * Constructor calling the super constructor, identifying the data type by
     * the ID 9.001
     * <p>
     */
    public DT_Dpt_9_001() {
        super(DATATYPE_DPT_9_001, "DPT 9.001 (2 byte temperature)");
    }

    /**
     * Raises the lower limit to -273 °C, near absolute zero; maximum and conversion stay those of
     * DT_Eis5.
     */
    @Override
    public Double getMinValue() {
        return DT_Dpt_9_001.MIN_VALUE;
    }
}
