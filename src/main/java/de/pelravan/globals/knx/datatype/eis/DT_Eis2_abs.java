package de.pelravan.globals.knx.datatype.eis;

/**
 * KNX EIS 2 absolute data type (dimming value 0..100%, 1 byte, DPT 5.001).
 * {@link DT_Eis6 DT_EIS6} is an exact match by definition; this class only provides its own
 * data type id and name.
 */
public class DT_Eis2_abs extends DT_Eis6 {

	/**
	 * Creates a data type representing the KNX <code>EIS2 absolute (1 byte, 0..100%)</code>.
	 */
	public DT_Eis2_abs() {
		// Only id and name differ; encoding and range handling come from DT_Eis6.
		super(DATATYPE_EIS2_abs, "EIS 2 abs (1 Byte)");
	}
}
