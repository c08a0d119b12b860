/*
 * Stores an operation code, a send mode, a filter value and a skip flag, together with an enable
 * object, an output object and a list of input objects, and converts them to and from BMXJobData.
 * setBMXJobData unpacks the one parameter byte into those four fields and takes the address
 * objects in the order enable, output, inputs. getJobData packs the same fields back into one byte
 * under LIBID_LOGIC and appends the objects in that same order. The setters change only the
 * in-memory fields, which appear in the next getJobData result.
 */
package de.pelravan.globals.jobdata.jobs.logic;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;

import java.util.ArrayList;
import java.util.List;

public class BMXLogicModel extends BMXJobModel {
	/**
	 * The eight operation codes 0 to 7 fit the three low bits that setBMXJobData keeps with the
	 * mask 0x7.
	 */
	public static final int OPERATION_AND = 0; 
	public static final int OPERATION_OR = 1; 
	public static final int OPERATION_XOR = 2; 
	public static final int OPERATION_OBJECT = 3; 
	public static final int OPERATION_NAND = 4; 
	public static final int OPERATION_NOR = 5; 
	public static final int OPERATION_NXOR = 6; 
	public static final int OPERATION_NOBJECT = 7;
	
	public static final int SEND_ON_CHANGE = 0;
	public static final int SEND_ALWAYS = 1;
	
	/**
	 * After parsing, the filter always lies in 0 to 2, because setBMXJobData reduces its two-bit
	 * field modulo 3.
	 */
	public static final int FILTER_NONE = 0;
	public static final int FILTER_ON = 1;
	public static final int FILTER_OFF = 2;

	private EIBAddressObject2 objEnable = new EIBAddressObject2("");
	private EIBAddressObject2 objOutput = new EIBAddressObject2("");
	/**
	 * Holds the inputs in the order of the address objects that follow enable and output.
	 */
	private ArrayList<EIBAddressObject2> objInputs = new ArrayList<EIBAddressObject2>();
	
	private boolean skipCalcOnEnable = false;
	private int operation;
	private int send;
	private int filter;

	public BMXLogicModel(BMXJobData data) {
		setBMXJobData(data);
	}

	public BMXLogicModel() {
	}

	public void setObjectEnable(EIBAddressObject2 objectEnable) {
		this.objEnable = objectEnable;
	}
	
	public EIBAddressObject2 getObjectEnable() {
		return this.objEnable;
	}

	public void setObjectOutput(EIBAddressObject2 objectOutput) {
		this.objOutput = objectOutput;
	}
	
	public EIBAddressObject2 getObjectOutput() {
		return this.objOutput;
	}

	/**
	 * Copies the elements into the existing list, so later changes to the caller's list do not
	 * reach this model.
	 */
	public void setInputs(List<EIBAddressObject2> list) {
		objInputs.clear();
		objInputs.addAll(list);
	}
	
	/**
	 * Returns the internal list itself, so changes the caller makes to it show up in the next
	 * getJobData.
	 */
	public ArrayList<EIBAddressObject2> getInputs() {
		return this.objInputs;
	}

	public boolean getSkipCalcOnEnable() {
		return this.skipCalcOnEnable;
	}
	
	public void setSkipCalcOnEnable(boolean skipCalcOnEnable) {
		this.skipCalcOnEnable = skipCalcOnEnable;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public int getOperation() {
		return this.operation;
	}

	public void setSend(int send) {
		this.send = send;
	}

	public int getSend() {
		return this.send;
	}
	
	public void setFilter(int filter) {
		this.filter = filter;
	}
	
	public int getFilter() {
		return this.filter;
	}

	@Override
	public void setBMXJobData(BMXJobData data) {
		super.setBMXJobData(data);
		
		// Object slot 0 is the enable object and slot 1 the output; every later slot is an input.
		objEnable = data.getEIBAddressObject2(0);
		objOutput = data.getEIBAddressObject2(1);
		
		// Worked example: a parameter byte of 0x95 gives operation 5 (NOR), send 1 (always), skip
		// false (bit 0x20 clear) and filter 2 (off).
		operation = data.getParam()[0] & 0x7;
		send = (data.getParam()[0] & 0x10) >> 4;
		skipCalcOnEnable = (data.getParam()[0] & 0x20) > 0; 
		filter = (data.getParam()[0] & 0xC0) >> 6;
		// A raw filter field of 3 becomes 0 (FILTER_NONE).
		filter %= 3;

		objInputs.clear();
		// With fewer than two address objects this goes negative, the loop does not run and the
		// input list stays empty.
		int inputCount = data.getAddressObjectCount() - 2;
		for (int n = 0; n < inputCount; n++) {
			objInputs.add(data.getEIBAddressObject2(n + 2));
		}
	}

	@Override
	public BMXJobData getJobData() {
		byte param = 0x0;
		
		// Packs the byte as the inverse of setBMXJobData: operation in the low bits, send in bit
		// 4, skip in bit 5 and filter in bits 6 and 7.
		param |= operation;
		param |= (send & 0x1) << 4;
		if (skipCalcOnEnable)
		 param |= 0x20;
		param |= (filter & 0x3) << 6;
		
		// Adds the objects in the same enable, output, inputs order that setBMXJobData reads them.
		BMXJobData jobdata = getJobData(BMXJobList.LIBID_LOGIC, new byte[]{param});
		jobdata.addEIBAddressObject2(objEnable);
		jobdata.addEIBAddressObject2(objOutput);

		for (EIBAddressObject2 object : objInputs) {
			jobdata.addEIBAddressObject2(object);
		}
		return jobdata;
	}
	
	@Override
	public String toString()
	{
		String s = System.getProperty("line.separator");
		String t = super.toString() + s;
		t += "Object Enable: " + objEnable.getAddressObjectAsString() + s;
		t += "Object Output: " + objOutput.getAddressObjectAsString() + s;
		t += "Operation: " + operation + s;
		t += "Send: " + send + s;
		t += "Filter: " + filter + s;
		t += "Inputs: " + objInputs.size() + s;
		for (EIBAddressObject2 object : objInputs) 
			t += "Input: " + object.getAddressObjectAsString() + s;
			
		return t;
	}
}
