package de.pelravan.globals.knx.datatype.eis;

/**
 * KNX EIS 2 relative data type (dimming step, 4 bit, DPT 3.007).<br>
 * <br>
 * The value is the signed step code -7..7: positive values dim up (bit 3 set), negative values
 * dim down, the amount is the step code (bits 2-0), 0 stops. The range handling is the one of
 * {@link DT_Eis6 DT_EIS6} with this range.
 */
@SuppressWarnings("boxing")
public class DT_Eis2_rel extends DT_Eis6 {

	public static final int MIN_VALUE = -7;
	public static final int MAX_VALUE = 7;

	/**
	 * Creates a data type representing the KNX <code>EIS2 relative (4 bit)</code>.
	 */
	public DT_Eis2_rel() {
		super(DATATYPE_EIS2_rel, "EIS 2 rel (4 Bit)");
	}

	@Override
	public Integer getMaxValue() {
		return MAX_VALUE;
	}

	@Override
	public Integer getMinValue() {
		return MIN_VALUE;
	}

	@Override
	public byte[] getData(Integer value) {
		if (value > 0) {
			// Sets the direction bit 0x08 plus the step, so 3 gives 0x0B. Only the low three bits
			// are kept, so 9 gives 0x09.
			return new byte[] { (byte) (0x08 | (value & 0x07)) };
		}
		// Zero and negative values leave the direction bit clear: -3 gives 0x03, 0 gives 0x00.
		return new byte[] { (byte) (-value & 0x07) };
	}

	@Override
	public Integer getValue(byte[] data) {
		final int step = data[0] & 0x07;
		// The upper bits are ignored: 0x0B reads as 3, 0x03 as -3, and 0x08 as 0.
		return ((data[0] & 0x08) != 0) ? step : -step;
	}

	@Override
	public String getValuePostfix() {
		return "";
	}

	@Override
	public int getBmxDataWidth() {
		return 4;
	}

	@Override
	public byte getBmxIndex() {
		return 3;
	}

}
