/*
 * Defines the base for typed value converters and keeps a static registry that maps integer type
 * indices to one shared converter instance each. Some keys are aliases that share an instance with
 * another key. The static block fills the registry and the EIS-to-DPT index table once, at class
 * load. Callers resolve a converter through getDataType, getBMXDataType or the typed accessors at
 * the end. Subclasses supply the conversions between raw bytes, typed values, doubles and strings.
 * The protected range helpers check or clamp a value after removing a linear factor/offset
 * scaling.
 */
package de.pelravan.globals.knx.datatype;

import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_12_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_13_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_14;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_1_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_1_002;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_232_600;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_29;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_5_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_5_003;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_5_010;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_6_010;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_7_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_8_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_9_001;
import de.pelravan.globals.knx.datatype.dpt.DT_Dpt_9_002;
import de.pelravan.globals.knx.datatype.dpt.DT_NonDpt_64;
import de.pelravan.globals.knx.datatype.eis.DT_Eis1;
import de.pelravan.globals.knx.datatype.eis.DT_Eis10s;
import de.pelravan.globals.knx.datatype.eis.DT_Eis10u;
import de.pelravan.globals.knx.datatype.eis.DT_Eis11s;
import de.pelravan.globals.knx.datatype.eis.DT_Eis11u;
import de.pelravan.globals.knx.datatype.eis.DT_Eis14s;
import de.pelravan.globals.knx.datatype.eis.DT_Eis14u;
import de.pelravan.globals.knx.datatype.eis.DT_Eis15;
import de.pelravan.globals.knx.datatype.eis.DT_Eis2_abs;
import de.pelravan.globals.knx.datatype.eis.DT_Eis2_rel;
import de.pelravan.globals.knx.datatype.eis.DT_Eis2_switch;
import de.pelravan.globals.knx.datatype.eis.DT_Eis3;
import de.pelravan.globals.knx.datatype.eis.DT_Eis4;
import de.pelravan.globals.knx.datatype.eis.DT_Eis5;
import de.pelravan.globals.knx.datatype.eis.DT_Eis6;
import de.pelravan.globals.knx.datatype.eis.DT_Eis9;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class DataType<T> implements Comparable {

	//
	// Global anwendbare Datentypen (z.B. fuer BMX Konfig).
	//
	public static final int DATATYPE_UNKNOWN = 0;
	/**
	 * No instance is registered under this index, so getDataType(DATATYPE_URL) returns null.
	 */
	public static final int DATATYPE_URL = 200;

	/**
	 * EIS indices are 10000000 plus ten times the EIS number plus a variant digit; for example
	 * EIS10u is 10000000 + 100 + 1 = 10000101. EIS7, EIS8, EIS12 and EIS13 have no registered
	 * instance, so looking them up yields null.
	 */
	public static final int DATATYPE_EIS1 = 10000010;
	public static final int DATATYPE_EIS2_switch = 10000020;
	public static final int DATATYPE_EIS2_rel = 10000021;
	public static final int DATATYPE_EIS2_abs = 10000022;
	public static final int DATATYPE_EIS3 = 10000030;
	public static final int DATATYPE_EIS4 = 10000040;
	public static final int DATATYPE_EIS5 = 10000050;
	public static final int DATATYPE_EIS6 = 10000060;
	public static final int DATATYPE_EIS7 = 10000070;
	public static final int DATATYPE_EIS8 = 10000080;
	public static final int DATATYPE_EIS9 = 10000090;
	public static final int DATATYPE_EIS10s = 10000100;
	public static final int DATATYPE_EIS10u = 10000101;
	public static final int DATATYPE_EIS11s = 10000110;
	public static final int DATATYPE_EIS11u = 10000111;
	public static final int DATATYPE_EIS12 = 10000120;
	public static final int DATATYPE_EIS13 = 10000130;
	public static final int DATATYPE_EIS14s = 10000140;
	public static final int DATATYPE_EIS14u = 10000141;
	public static final int DATATYPE_EIS15 = 10000150;

	//
	// Veraltete Datenpunkttyp-Identifikatoren.
	//
	public static final int DEPRECATED_DATATYPE_DPT6_010 = 1006010;
	/**
	 * Both legacy indices stay resolvable because the static block registers them under the same
	 * instances as DATATYPE_DPT_29 and DATATYPE_DPT_6_010.
	 */
	public static final int DEPRECATED_DATATYPE_DPT29 = 1029000;

	//
	// Spezifische Datentypen:
	// Hier werden spezifische Datenformate und Datenpunkttypen definiert.
	//
	// Interne Datentypen:
	public static final int DATATYPE_NON_DPT_64 = 600640001;
	// KNX-Datenpunkttypen beginnen bei "100000000" resp. "200000000":
	public static final int DATATYPE_DPT_1 = 100010000;
	/**
	 * Indices for a main type together with its subtype lie above 200000000, with the main number
	 * times 10000 added to the subtype. For example 232.600 gives 200000000 + 2320000 + 600 =
	 * 202320600. The 100000000-based constants such as DATATYPE_DPT_9 stand for a main type alone.
	 */
	public static final int DATATYPE_DPT_1_001 = 200010001;
	public static final int DATATYPE_DPT_1_002 = 200010002;
	public static final int DATATYPE_DPT_1_003 = 200010003;
	public static final int DATATYPE_DPT_1_006 = 200010006;
	public static final int DATATYPE_DPT_1_008 = 200010008;
	public static final int DATATYPE_DPT_1_009 = 200010009;
	public static final int DATATYPE_DPT_1_100 = 200011000;
	public static final int DATATYPE_DPT_2_001 = 200020001;
	public static final int DATATYPE_DPT_3_007 = 200030007;
	public static final int DATATYPE_DPT_4_001 = 200040001;
	public static final int DATATYPE_DPT_5_001 = 200050001;
	public static final int DATATYPE_DPT_5_003 = 200050003;
	public static final int DATATYPE_DPT_5_010 = 200050010;
	public static final int DATATYPE_DPT_6_010 = 200060010;
	public static final int DATATYPE_DPT_7_001 = 200070001;
	public static final int DATATYPE_DPT_8_001 = 200080001;
	public static final int DATATYPE_DPT_9 = 100090000;
	public static final int DATATYPE_DPT_9_001 = 200090001;
	public static final int DATATYPE_DPT_9_002 = 200090002;
	public static final int DATATYPE_DPT_10_001 = 200100001;
	public static final int DATATYPE_DPT_11_001 = 200110001;
	public static final int DATATYPE_DPT_232_600 = 202320600;
	public static final int DATATYPE_DPT_12_001 = 200120001;
	public static final int DATATYPE_DPT_13_001 = 200130001;
	public static final int DATATYPE_DPT_14 = 100140000;
	public static final int DATATYPE_DPT_14_000 = 200140000;
	public static final int DATATYPE_DPT_15_000 = 200150000;
	public static final int DATATYPE_DPT_16_000 = 200160000;
	public static final int DATATYPE_DPT_16_001 = 200160001;

	public static final int DATATYPE_DPT_29 = 100290000;
	public static final int DATATYPE_DPT_29_010 = 200290010;
	public static final int DATATYPE_DPT_29_011 = 200290011;
	public static final int DATATYPE_DPT_29_012 = 200290012;

	/**
	 * One instance per type; alias keys point at an existing instance rather than a new one, so
	 * values() can contain the same object more than once.
	 */
	private static HashMap<Integer, DataType<?>> DATATYPE_MAP = new HashMap<Integer, DataType<?>>();
	// Enthaelt die EIS-zu-DPT-Zuordnung der EIS-Typen
	public static final HashMap<Integer, Integer> EIS_TO_DPT = new HashMap<Integer, Integer>();

	/**
	 * Order matters here, because the alias entries read the DPT 29 and DPT 6.010 instances back
	 * out of the map. Moving those two puts above the registrations would store null under the
	 * legacy keys.
	 */
	static
	{
		DATATYPE_MAP.put(DATATYPE_UNKNOWN, new DT_Unknown());

		DATATYPE_MAP.put(DATATYPE_NON_DPT_64, new DT_NonDpt_64());

		// Eis-Datentypen:
		DATATYPE_MAP.put(DATATYPE_EIS1, new DT_Eis1());
		DATATYPE_MAP.put(DATATYPE_EIS2_switch, new DT_Eis2_switch());
		DATATYPE_MAP.put(DATATYPE_EIS2_rel, new DT_Eis2_rel());
		DATATYPE_MAP.put(DATATYPE_EIS2_abs, new DT_Eis2_abs());
		DATATYPE_MAP.put(DATATYPE_EIS3, new DT_Eis3());
		DATATYPE_MAP.put(DATATYPE_EIS4, new DT_Eis4());
		DATATYPE_MAP.put(DATATYPE_EIS5, new DT_Eis5());
		DATATYPE_MAP.put(DATATYPE_EIS6, new DT_Eis6());
		DATATYPE_MAP.put(DATATYPE_EIS9, new DT_Eis9());
		DATATYPE_MAP.put(DATATYPE_EIS10s, new DT_Eis10s());
		DATATYPE_MAP.put(DATATYPE_EIS10u, new DT_Eis10u());
		DATATYPE_MAP.put(DATATYPE_EIS11s, new DT_Eis11s());
		DATATYPE_MAP.put(DATATYPE_EIS11u, new DT_Eis11u());
		DATATYPE_MAP.put(DATATYPE_EIS14s, new DT_Eis14s());
		DATATYPE_MAP.put(DATATYPE_EIS14u, new DT_Eis14u());
		DATATYPE_MAP.put(DATATYPE_EIS15, new DT_Eis15());

		// KNX-Datenpunkttypen:
		DATATYPE_MAP.put(DATATYPE_DPT_1_001, new DT_Dpt_1_001());
		DATATYPE_MAP.put(DATATYPE_DPT_1_002, new DT_Dpt_1_002());
		DATATYPE_MAP.put(DATATYPE_DPT_5_001, new DT_Dpt_5_001());
		DATATYPE_MAP.put(DATATYPE_DPT_5_003, new DT_Dpt_5_003());
		DATATYPE_MAP.put(DATATYPE_DPT_5_010, new DT_Dpt_5_010());
		DATATYPE_MAP.put(DATATYPE_DPT_6_010, new DT_Dpt_6_010());
		DATATYPE_MAP.put(DATATYPE_DPT_7_001, new DT_Dpt_7_001());
		DATATYPE_MAP.put(DATATYPE_DPT_8_001, new DT_Dpt_8_001());
		DATATYPE_MAP.put(DATATYPE_DPT_9_001, new DT_Dpt_9_001());
		DATATYPE_MAP.put(DATATYPE_DPT_9_002, new DT_Dpt_9_002());
		DATATYPE_MAP.put(DATATYPE_DPT_12_001, new DT_Dpt_12_001());
		DATATYPE_MAP.put(DATATYPE_DPT_13_001, new DT_Dpt_13_001());
		DATATYPE_MAP.put(DATATYPE_DPT_14, new DT_Dpt_14());
		DATATYPE_MAP.put(DATATYPE_DPT_29, new DT_Dpt_29());

		// Reuses the existing object instead of creating a second instance, so a lookup by old and
		// new index returns the identical converter.
		DATATYPE_MAP.put(DEPRECATED_DATATYPE_DPT29, DATATYPE_MAP.get(DATATYPE_DPT_29));
		DATATYPE_MAP.put(DEPRECATED_DATATYPE_DPT6_010, DATATYPE_MAP.get(DATATYPE_DPT_6_010));
		DATATYPE_MAP.put(DATATYPE_DPT_232_600, new DT_Dpt_232_600());

		//
		// Beziehe die EIS-Typen auf die plausibelsten Datentypen:
		// 
		EIS_TO_DPT.put(DataType.DATATYPE_EIS1, DataType.DATATYPE_DPT_1_001);
		// Several target indices here, for example DPT_3_007, DPT_9 and DPT_16_000, have no entry
		// in DATATYPE_MAP, so resolving a mapped value with getDataType can return null. EIS7,
		// EIS8, EIS12 and EIS13 are mapped even though they have no EIS instance.
		EIS_TO_DPT.put(DataType.DATATYPE_EIS2_rel, DataType.DATATYPE_DPT_3_007);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS2_switch, DataType.DATATYPE_DPT_1_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS2_abs, DataType.DATATYPE_DPT_5_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS3, DataType.DATATYPE_DPT_10_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS4, DataType.DATATYPE_DPT_11_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS5, DataType.DATATYPE_DPT_9);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS6, DataType.DATATYPE_DPT_5_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS7, DataType.DATATYPE_DPT_1_008);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS8, DataType.DATATYPE_DPT_2_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS9, DataType.DATATYPE_DPT_14);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS10s, DataType.DATATYPE_DPT_8_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS10u, DataType.DATATYPE_DPT_7_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS11s, DataType.DATATYPE_DPT_13_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS11u, DataType.DATATYPE_DPT_12_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS12, DataType.DATATYPE_DPT_15_000);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS13, DataType.DATATYPE_DPT_4_001);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS14s, DataType.DATATYPE_DPT_6_010);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS14u, DataType.DATATYPE_DPT_5_010);
		EIS_TO_DPT.put(DataType.DATATYPE_EIS15, DataType.DATATYPE_DPT_16_000);
	}

	/**
	 * Per-instance formatter for subclasses. formatDoubleValue does not use it; it builds its own
	 * formatter.
	 */
	protected DecimalFormat df = new DecimalFormat();

	private int typeIndex;
	private String title;

	/**
	 * Only this constructor sets the multiplier explicitly. It leaves typeIndex at 0 and title at
	 * null, so toString on such an instance returns null.
	 */
	public DataType()
	{
		df.setMultiplier(1);
	}

	/**
	 * Returns each registered converter once. Alias keys map to the very same object, so
	 * list.contains finds it already added and skips the duplicate. The order follows HashMap
	 * iteration and is not defined.
	 */
	public static final DataType<?>[] getDataTypes()
	{
		ArrayList<DataType<?>> list = new ArrayList<DataType<?>>();

		for (Iterator<DataType<?>> iterator = DATATYPE_MAP.values().iterator(); iterator.hasNext(); )
		{
			DataType<?> dataType = iterator.next();

			if (!list.contains(dataType))
				list.add(dataType);
		}

		return list.toArray(new DataType<?>[list.size()]);
	}

	/**
	 * Returns null for any index without a registered instance, including many declared constants.
	 */
	public static final DataType<?> getDataType(int typeIndex)
	{
		return DATATYPE_MAP.get(typeIndex);
	}

	public static final DataType<?> getBMXDataType(int bmxDataType)
	{
		return getBMXDataType(bmxDataType, false);
	}

	/**
	 * Translates a BMX type code in the range 1 to 12 to an EIS index; any other code falls
	 * through to DATATYPE_UNKNOWN and returns the DT_Unknown instance. The signed flag only
	 * affects codes 6, 10 and 11, e.g. (11, true) yields DT_Eis14s and (11, false) yields
	 * DT_Eis14u. Code 2 maps to EIS8, which has no instance, so the result is null.
	 */
	public static final DataType<?> getBMXDataType(int bmxDataType, boolean signed)
	{
		int dataType = DATATYPE_UNKNOWN;
		switch (bmxDataType)
		{
		case 1:
			dataType = DATATYPE_EIS1;
			break;
		case 2:
			dataType = DATATYPE_EIS8;
			break;
		case 3:
			dataType = DATATYPE_EIS2_rel;
			break;
		case 4:
			dataType = DATATYPE_EIS6;
			break;
		case 5:
			dataType = DATATYPE_EIS5;
			break;
		case 6:
			dataType = signed ? DATATYPE_EIS10s : DATATYPE_EIS10u;
			break;
		case 7:
			dataType = DATATYPE_EIS3;
			break;
		case 8:
			dataType = DATATYPE_EIS4;
			break;
		case 9:
			dataType = DATATYPE_EIS9;
			break;
		case 10:
			dataType = signed ? DATATYPE_EIS11s : DATATYPE_EIS11u;
			break;
		case 11:
			dataType = signed ? DATATYPE_EIS14s : DATATYPE_EIS14u;
			break;
		case 12:
			dataType = DATATYPE_EIS15;
			break;
		}

		return DATATYPE_MAP.get(dataType);
	}

	/**
	 * Does not chain to the no-arg constructor, so its setMultiplier call is not run for instances
	 * created this way.
	 */
	protected DataType(int index, String title)
	{
		typeIndex = index;
		this.title = title;
	}

	public int getTypeIndex()
	{
		return typeIndex;
	}

	public String toString()
	{
		return title;
	}

	/**
	 * These capability flags and the printf format are defaults that a subclass can override to
	 * disable individual settings for its type.
	 */
	public boolean getFactorEnabled()
	{
		return true;
	}

	public boolean getOffsetEnabled()
	{
		return true;
	}

	public boolean getMinEnabled()
	{
		return true;
	}

	public boolean getMaxEnabled()
	{
		return true;
	}

	public boolean getFormatEnabled()
	{
		return true;
	}

	public String getPrintfFormat()
	{
		return "%f";
	}

	public abstract T getMinValue();

	public abstract T getMaxValue();

	public abstract boolean isInRange(T value, double factor, double offset);

	public abstract boolean isInThisRange(T value, double factor, double offset);

	public abstract T getValueInRange(T value, double factor, double offset);

	public abstract T getValueInThisRange(T value, double factor, double offset);

	public abstract byte[] getData(T value);

	public abstract byte[] getData(T value, double factor, double offset);

	public abstract T getValue(byte[] data);

	public abstract T getValue(byte[] data, double factor, double offset);

	public abstract Double getDoubleValue(T value);

	public abstract T getDataValue(Double doubleValue);

	/**
	 * Decodes the bytes with the subclass getValue, converts to a double and applies value *
	 * factor + offset. For example raw 20 with factor 0.5 and offset 10 gives 20.0. A null from
	 * getDoubleValue makes the unboxing throw a NullPointerException.
	 */
	public Double getDoubleValue(byte[] data, double factor, double offset)
	{
		Double value = getDoubleValue(getValue(data));
		
		return (value.doubleValue() * factor) + offset;
	}

	/**
	 * Builds a fresh DecimalFormat from the given pattern on every call. An invalid pattern makes
	 * the constructor throw IllegalArgumentException. For example 3.14159 with "0.00" gives
	 * "3.14".
	 */
	public String formatDoubleValue(double value, String format)
	{
		DecimalFormat df = new DecimalFormat(format);
		df.setMultiplier(1);
		
		return df.format(value);
	}

	public abstract String getValueAsString(T value);

	public abstract String getValuePrefix();

	public abstract String getValuePostfix();

	public abstract String formatValue(T value, String format);

	public abstract T parseValue(String str) throws Exception;

	public abstract T parseValue(String str, String format) throws Exception;

	/**
	 * Ueberprueft, ob der uebergebene Wert innerhalb des uebergebenen Bereichs (Min/Max) liegt.
	 * Ggf. wird der Wert auf den Min- bzw, Max-Wert innerhalb des Bereichs gesetzt und zurueckgegeben.
	 */
	protected Short getValueInRange(Short value, double factor, double offset, short min, short max)
	{
		// Scales the value back to raw units and truncates toward zero, then clamps to [min, max]
		// and scales forward again. Example: value 300, factor 2, offset 0, max 100 gives raw 150,
		// which is clamped to 100 and returned as 200. Narrowing with shortValue can wrap if the
		// scaled result exceeds the short range. A factor of 0 yields Infinity or NaN, which
		// intValue turns into Integer.MAX_VALUE, MIN_VALUE or 0.
		double factorValue = (value - offset) / factor; 
		Integer roValue = ((Double)factorValue).intValue(); // Read/Only-Wert
		roValue = roValue < min ? min : (roValue > max ? max : roValue);
		
		// Virtualisierten Wert wieder zurueckgeben:
		return ((Double)((roValue * factor) + offset)).shortValue();
	}

	protected boolean isInRange(Short value, double factor, double offset, short min, short max)
	{
		// The truncation makes the check lenient for fractions: value 201 with factor 2 gives
		// 100.5, which truncates to 100 and passes a max of 100.
		double factorValue = (value - offset) / factor; 
		Integer roValue = ((Double)factorValue).intValue(); // Read/Only-Wert
		
		return roValue >= min && roValue <= max;
	}

	protected Integer getValueInRange(Integer value, double factor, double offset, int min, int max)
	{
		// Same steps as the Short variant, but the result is narrowed with intValue, so it
		// saturates at the int limits instead of wrapping.
		double factorValue = (value - offset) / factor; 
		Integer roValue = ((Double)factorValue).intValue(); // Read/Only-Wert
		roValue = roValue < min ? min : (roValue > max ? max : roValue);
		
		// Virtualisierten Wert wieder zurueckgeben:
		return ((Double)((roValue * factor) + offset)).intValue();
	}

	protected boolean isInRange(Integer value, double factor, double offset, int min, int max)
	{
		double factorValue = (value - offset) / factor; 
		Integer roValue = ((Double)factorValue).intValue(); // Read/Only-Wert
		
		return roValue >= min && roValue <= max;
	}

	protected Long getValueInRange(Long value, double factor, double offset, long min, long max)
	{
		// The long is converted to double for the arithmetic, so values beyond 2^53 lose precision
		// before truncation and clamping.
		double factorValue = (value - offset) / factor; 
		Long roValue = ((Double)factorValue).longValue(); // Read/Only-Wert
		roValue = roValue < min ? min : (roValue > max ? max : roValue);
		
		// Virtualisierten Wert wieder zurueckgeben:
		return ((Double)((roValue * factor) + offset)).longValue();
	}

	protected boolean isInRange(Long value, double factor, double offset, long min, long max)
	{
		double factorValue = (value - offset) / factor; 
		Long roValue = ((Double)factorValue).longValue(); // Read/Only-Wert
		
		return roValue >= min && roValue <= max;
	}

	protected Float getValueInRange(Float value, double factor, double offset, float min, float max)
	{
		// Computed in double and narrowed to float both for the raw value and for the result, so
		// the returned value can differ slightly from the exact scaled bound.
		double factorValue = (value - offset) / factor; 
		Float roValue = ((Double)factorValue).floatValue(); // Read/Only-Wert
		roValue = roValue < min ? min : (roValue > max ? max : roValue);
		
		// Virtualisierten Wert wieder zurueckgeben:
		return ((Double)((roValue * factor) + offset)).floatValue();
	}

	protected boolean isInRange(Float value, double factor, double offset, float min, float max)
	{
		double factorValue = (value - offset) / factor; 
		Float roValue = ((Double)factorValue).floatValue(); // Read/Only-Wert
		
		return roValue >= min && roValue <= max;
	}

	protected Double getValueInRange(Double value, double factor, double offset, double min, double max)
	{
		// No truncation here: value 201 with factor 2 gives 100.5, which is clamped to 100 and
		// returned as 200.0.
		double factorValue = (value - offset) / factor; 
		Double roValue = factorValue;
		roValue = roValue < min ? min : (roValue > max ? max : roValue);
		
		// Virtualisierten Wert wieder zurueckgeben:
		return (roValue * factor) + offset;
	}

	protected boolean isInRange(Double value, double factor, double offset, double min, double max)
	{
		// Unlike the integer variants, 100.5 is reported out of range for a max of 100, since the
		// fractional raw value is compared as is.
		double factorValue = (value - offset) / factor; 
		double roValue = factorValue;
		
		return roValue >= min && roValue <= max;
	}

	/**
	 * Implemented by each subclass for its own BMX data width.
	 */
	public abstract int getBmxDataWidth();

	/**
	 * Default BMX index for types that do not override it.
	 */
	public byte getBmxIndex()
	{
		return 0;
	}

	//
	// Ein paar Public-Statics zum einfachen Zugriff:
	//
	public static final DT_Unknown getUnknown()
	{
		// Each accessor casts the shared registry instance; the static block registers exactly
		// these classes under these keys, so the casts match.
		return (DT_Unknown)DATATYPE_MAP.get(DATATYPE_UNKNOWN);
	}

	public static final DT_Eis1 getEis1()
	{
		return (DT_Eis1)DATATYPE_MAP.get(DATATYPE_EIS1);
	}

	public static final DT_Eis3 getEis3()
	{
		return (DT_Eis3)DATATYPE_MAP.get(DATATYPE_EIS3);
	}

	public static final DT_Eis4 getEis4()
	{
		return (DT_Eis4)DATATYPE_MAP.get(DATATYPE_EIS4);
	}

	public static final DT_Eis5 getEis5()
	{
		return (DT_Eis5)DATATYPE_MAP.get(DATATYPE_EIS5);
	}

	public static final DT_Eis6 getEis6()
	{
		return (DT_Eis6)DATATYPE_MAP.get(DATATYPE_EIS6);
	}

	public static final DT_Eis9 getEis9()
	{
		return (DT_Eis9)DATATYPE_MAP.get(DATATYPE_EIS9);
	}

	public static final DT_Eis10s getEis10s()
	{
		return (DT_Eis10s)DATATYPE_MAP.get(DATATYPE_EIS10s);
	}

	public static final DT_Eis10u getEis10u()
	{
		return (DT_Eis10u)DATATYPE_MAP.get(DATATYPE_EIS10u);
	}

	public static final DT_Eis11s getEis11s()
	{
		return (DT_Eis11s)DATATYPE_MAP.get(DATATYPE_EIS11s);
	}

	public static final DT_Eis11u getEis11u()
	{
		return (DT_Eis11u)DATATYPE_MAP.get(DATATYPE_EIS11u);
	}

	public static final DT_Eis14s getEis14s()
	{
		return (DT_Eis14s)DATATYPE_MAP.get(DATATYPE_EIS14s);
	}

	public static final DT_Eis14u getEis14u()
	{
		return (DT_Eis14u)DATATYPE_MAP.get(DATATYPE_EIS14u);
	}

	public static final DT_Eis15 getEis15()
	{
		return (DT_Eis15)DATATYPE_MAP.get(DATATYPE_EIS15);
	}

	public static final DT_Dpt_6_010 getDpt6_010()
	{
		return (DT_Dpt_6_010)DATATYPE_MAP.get(DATATYPE_DPT_6_010);
	}

	public static final DT_Dpt_29 getDpt29()
	{
		// Returns the same object that is registered under DEPRECATED_DATATYPE_DPT29.
		return (DT_Dpt_29)DATATYPE_MAP.get(DATATYPE_DPT_29);
	}

	public static final DT_Dpt_232_600 getDpt232_600()
	{
		return (DT_Dpt_232_600)DATATYPE_MAP.get(DATATYPE_DPT_232_600);
	}
}
