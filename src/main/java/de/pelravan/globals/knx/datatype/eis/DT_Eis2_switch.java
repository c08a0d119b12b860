package de.pelravan.globals.knx.datatype.eis;

/**
 * KNX EIS 2 switch data type (dimming on/off, 1 bit). {@link DT_Eis1 DT_EIS1} is an exact
 * match by definition; this class only provides its own data type id and name.
 */
public class DT_Eis2_switch extends DT_Eis1 {

	/**
	 * Creates a data type representing the KNX <code>EIS2 switch (1 bit)</code>.
	 */
	public DT_Eis2_switch() {
		// Only id and name differ; encoding comes from DT_Eis1.
		super(DATATYPE_EIS2_switch, "EIS 2 switch (1 Bit)");
	}
}
