/*
 * Converts a scene job between its packed parameter bytes with an address-object list and a set of
 * editable fields. The fields cover up to 28 outputs, each with a group address, a data type and a
 * value, plus enable, start and save objects, start and save values, a stoppable flag and a delay.
 * setBMXJobData decodes the bytes into the fields, the accessors edit them, and getJobData packs
 * them into a new job. Both directions share one layout: a 7-byte header, then 10 bytes per
 * output, with address objects ordered enable, start, save, then one per output.
 */
package de.pelravan.globals.jobdata.jobs.scene;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;

public class BMXScene extends BMXJobModel{

	private EIBAddressObject2 objEnable;
	private EIBAddressObject2 objStart;
	private EIBAddressObject2 objSave;
	/**
	 * Fixed at 28 slots, matching the 28 ten-byte output records that getJobData always reserves;
	 * only the first outputs entries are read or written.
	 */
	private ValueObject[] valueObject = new ValueObject[28];
	
	private int flags;
	private int startValue;
	private boolean stoppable;
	private int saveValue;
	private int delay;
	private int outputs;
	
	public BMXScene(BMXJobData bjd) {
		this();
		setBMXJobData(bjd);
	}
	
	/**
	 * Fills every slot up front so the per-output setters work on a model that never loaded job
	 * data.
	 */
	public BMXScene() {
		for(int i = 0; i < valueObject.length; i++)
			valueObject[i] = new ValueObject();
	}
	
	public void setBMXJobData(BMXJobData bjd){
		super.setBMXJobData(bjd);
		
		byte[] param = bjd.getParam();
		
		// Byte 6, read unsigned, is the output count; it decides how many 10-byte records and
		// output address objects are decoded.
		outputs = param[6] & 0xFF;
		for(int i = 0; i < outputs; i++){
			valueObject[i] = new ValueObject();
			// Output addresses follow the three control objects, so output i uses address index i
			// + 3, e.g. output 2 uses index 5.
			valueObject[i].ga = bjd.getEIBAddressObject2(i + 3);
			// Record i starts at 7 + i*10: its first byte is the data type index, the next byte is
			// skipped, and the 8 bytes from 9 + i*10 hold the value, e.g. output 2 has its type at
			// 27 and its value at 29 to 36.
			valueObject[i].dt = DataType.getBMXDataType(param[7 + (i * 10)]);
			byte[] b = new byte[8];
			System.arraycopy(param, 9 + (i * 10), b, 0, 8);
			valueObject[i].value = valueObject[i].dt.getDoubleValue(b, 1.0, 0.0);
		}
		
		// Bit 0 is the start value, bit 1 stoppable and bit 2 the save value.
		flags = param[0];
		startValue = flags & 1;
		stoppable = (flags & 2) != 0;
		saveValue = (flags & 4) >> 2;
		
		// Delay is a 16-bit little-endian value in bytes 1 and 2, e.g. byte 1 = 0x2C and byte 2 =
		// 0x01 give 300.
		delay = ((param[2]& 0xFF) << 8) | (param[1]& 0xFF);
		
		objEnable = bjd.getEIBAddressObject2(0);
		objStart = bjd.getEIBAddressObject2(1);
		objSave = bjd.getEIBAddressObject2(2);
	}
	
	public BMXJobData getJobData(){
		// Always 287 bytes so all 28 output slots are present; slots past outputs and bytes 3 to 5
		// stay zero.
		byte[] param = new byte[7 + (28 * 10)];
		
		param[0] |= (startValue & 1);
		param[0] |= (stoppable  ? 2 : 0); 
		param[0] |= (saveValue & 1) << 2;
		param[0] |= 1 << 5; // don't know why but bmx sets also this
		
		// Low byte first, mirroring the read in setBMXJobData; bits above the lowest 16 are
		// dropped.
		param[1] = (byte)(delay & 0xFF);
		param[2] = (byte)((delay & 0xFF00) >> 8);
		
		param[6] = (byte)outputs;
		
		for(int i = 0; i < outputs; i++){
			param[7 + (i * 10)] = valueObject[i].dt.getBmxIndex();
			// The double is turned back into the type's own value and then into bytes, copied at
			// the same 9 + i*10 offset the reader uses.
			Object o = valueObject[i].dt.getDataValue(valueObject[i].value);
			byte[] b = valueObject[i].dt.getData(o);
			System.arraycopy(b, 0, param, 9 + (i * 10), b.length);
		}
		
		BMXJobData bjd = getJobData(BMXJobList.LIBID_SCENE, param);
		
		// Order must match setBMXJobData's indices: enable 0, start 1, save 2, then the outputs
		// from 3.
		bjd.addEIBAddressObject2(objEnable);
		bjd.addEIBAddressObject2(objStart);
		bjd.addEIBAddressObject2(objSave);
		
		for(int i = 0; i < outputs; i++)
			bjd.addEIBAddressObject2(valueObject[i].ga);
		
		return bjd;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjStart() {
		return objStart;
	}

	public void setObjStart(EIBAddressObject2 objStart) {
		this.objStart = objStart;
	}

	public EIBAddressObject2 getObjSave() {
		return objSave;
	}

	public void setObjSave(EIBAddressObject2 objSave) {
		this.objSave = objSave;
	}

	public int getStartValue() {
		return startValue;
	}

	public void setStartValue(int startValue) {
		this.startValue = startValue;
	}

	public int getSaveValue() {
		return saveValue;
	}

	public void setSaveValue(int saveValue) {
		this.saveValue = saveValue;
	}

	public boolean isStoppable() {
		return stoppable;
	}

	public void setStoppable(boolean stoppable) {
		this.stoppable = stoppable;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getOutputCount() {
		return outputs;
	}

	/**
	 * Only changes how many output records and addresses getJobData emits; slots are not reset, so
	 * lowering and then raising the count brings back earlier entries.
	 */
	public void setOutputCount(int outputs) {
		this.outputs = outputs;
	}

	public EIBAddressObject2 getOutputGA(int num) {
		return valueObject[num].ga;
	}

	public void setOutputGA(int num, EIBAddressObject2 ga) {
		valueObject[num].ga = ga;
	}

	public DataType<?> getOutputDataType(int num) {
		return valueObject[num].dt;
	}

	public void setOutputDataType(int num, DataType<?> type) {
		valueObject[num].dt = type;
	}

	public double getOutputValue(int num) {
		return valueObject[num].value;
	}

	public void setOutputValue(int num, double value) {
		this.valueObject[num].value = value;
	}



	/**
	 * Per-output state: group address, data type, and a value kept as a double that the data type
	 * converts to and from bytes.
	 */
	class ValueObject{
		EIBAddressObject2 ga;
		DataType dt;
		double value;
	}

}
