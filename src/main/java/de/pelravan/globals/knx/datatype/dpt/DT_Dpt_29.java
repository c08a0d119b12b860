package de.pelravan.globals.knx.datatype.dpt;

/**
 * Implements dpt 29.*, an 8 byte signed value. {@link DT_NonDpt_64 DT_NonDpt_64}
 * is an exact match by definition; this class only provides its own data type
 * id and name.
 */
public class DT_Dpt_29 extends DT_NonDpt_64 {

    /**
     * Constructor.
     * <p>
     */
    public DT_Dpt_29() {
        // Only id and name differ; everything else comes from DT_NonDpt_64.
        super(DATATYPE_DPT_29, "DPT 29 (8 byte signed value)");
    }
}
