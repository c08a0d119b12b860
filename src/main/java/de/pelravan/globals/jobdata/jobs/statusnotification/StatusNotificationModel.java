/*
 * Holds the settings of a status notification job: which condition counts as a fault, with a
 * timeout and comparison value, a confirm fallback time, status and log texts, camera access
 * details, and per-slot confirm texts and value descriptions. initComObjects registers with the
 * parent model the gate, a status input, the status and text outputs, and the multi-slot confirm
 * and value inputs. The slot counts come from the same constants that size the confirmInfo and
 * valueInfo arrays. The constructor fills both arrays, so the index getters hand out existing slot
 * objects that callers edit in place.
 */
package de.pelravan.globals.jobdata.jobs.statusnotification;

import de.pelravan.globals.jobdata.jobs.ServletJobModel;

public class StatusNotificationModel extends ServletJobModel {
	/**
	 * Keys under which initComObjects registers the communication objects.
	 */
	public static final String KNXIO_INPUT_STATUS = "in_status";
	public static final String KNXIO_INPUT_CONFIRM = "in_confirm";
	public static final String KNXIO_OUTPUT_STATUS = "out_status";
	public static final String KNXIO_OUTPUT_STATUS_TEXT = "out_status_text";
	public static final String KNXIO_OUTPUT_CONFIRM_TEXT = "out_confirm_text";
	public static final String KNXIO_INPUT_VALUE = "in_value";

	/**
	 * The first two constants set both the array sizes and the slot counts passed to addComObject,
	 * so changing one keeps the arrays and the registered slots in step.
	 */
	public static final int MAX_CONFIRMATION_INPUT 			= 5;
	public static final int MAX_VALUE_OBJECTS 				= 5;
	public static final int MAX_LOG_LENGTH 					= 100;

	
	public static final int STATE_OK = 0;
	public static final int STATE_FAULT = 1;
	public static final int STATE_FAULT_CONFIRMED = 2;
	public static final int STATE_FAULT_GONE_UNCONFIRMED = 3;
	
	/**
	 * Codes for faultCondition; they start at 1, so 0 matches none of them.
	 */
	public static final int CONDITION_ON = 1;
	public static final int CONDITION_RAISING_EDGE = 2;
	public static final int CONDITION_OFF = 3;
	public static final int CONDITION_FALLING_EDGE = 4;
	public static final int CONDITION_VALUE = 5;
	public static final int CONDITION_VALUE_CHANGED = 6;
	public static final int CONDITION_TIMEOUT = 7;
	
	/**
	 * Defaults apply until a setter is called; the string fields start empty rather than null.
	 */
	private int faultCondition = CONDITION_ON;	
	private int faultConditionTimeout = 5;
	private int faultConditionValue = 0;
	private boolean initStatus = false;
	private int confirmFallbackTime = 30;
	/**
	 * Every slot is filled in the constructor and never replaced, only edited through the returned
	 * object.
	 */
	private ConfirmInfo[] confirmInfo = new StatusNotificationModel.ConfirmInfo[MAX_CONFIRMATION_INPUT];
	private String statusText = "";
	private String logComment = "";
	private String cameraURL = "";
	private String cameraUsername = "";
	private String cameraPassword = "";
	private ValueInfo[] valueInfo = new StatusNotificationModel.ValueInfo[MAX_VALUE_OBJECTS];
	
	/**
	 * KNXIO_GATE is inherited from ServletJobModel; the confirm and value inputs are registered
	 * with a slot count rather than singly.
	 */
	@Override
	protected void initComObjects() {
		addComObject(KNXIO_GATE);
		addComObject(StatusNotificationModel.KNXIO_INPUT_STATUS);
		addComObject(StatusNotificationModel.KNXIO_INPUT_CONFIRM, MAX_CONFIRMATION_INPUT);
		addComObject(StatusNotificationModel.KNXIO_OUTPUT_STATUS);
		addComObject(StatusNotificationModel.KNXIO_OUTPUT_STATUS_TEXT);
		addComObject(StatusNotificationModel.KNXIO_OUTPUT_CONFIRM_TEXT);
		addComObject(StatusNotificationModel.KNXIO_INPUT_VALUE, MAX_VALUE_OBJECTS);
	}


	/**
	 * Filling each slot means getConfirmInfo and getValueInfo return a non-null object for indices
	 * 0 to 4; index 5 or more throws ArrayIndexOutOfBoundsException.
	 */
	public StatusNotificationModel() {
		for(int i = 0; i < confirmInfo.length; i++) {
			confirmInfo[i] = new ConfirmInfo();
		}
		for(int i = 0; i < valueInfo.length; i++) {
			valueInfo[i] = new ValueInfo();
		}
	}

	public boolean getInitStatus() {
		return initStatus;
	}

	public void setInitStatus(boolean initStatus) {
		this.initStatus = initStatus;
	}

	public int getFaultCondition() {
		return faultCondition;
	}

	public void setFaultCondition(int faultCondition) {
		this.faultCondition = faultCondition;
	}

	public int getFaultConditionTimeout() {
		return faultConditionTimeout;
	}

	public void setFaultConditionTimeout(int faultConditionTimeout) {
		this.faultConditionTimeout = faultConditionTimeout;
	}

	public int getFaultConditionValue() {
		return faultConditionValue;
	}

	public void setFaultConditionValue(int faultConditionValue) {
		this.faultConditionValue = faultConditionValue;
	}
	
	public int getConfirmFallbackTime() {
		return confirmFallbackTime;
	}

	public void setConfirmFallbackTime(int confirmFallbackTime) {
		this.confirmFallbackTime = confirmFallbackTime;
	}
	
	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getLogComment() {
		return logComment;
	}

	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}
	
	public String getCameraURL() {
		return cameraURL;
	}

	public void setCameraURL(String cameraURLString) {
		this.cameraURL = cameraURLString;
	}

	public String getCameraUsername() {
		return cameraUsername;
	}

	public void setCameraUsername(String cameraUsername) {
		this.cameraUsername = cameraUsername;
	}

	public String getCameraPassword() {
		return cameraPassword;
	}

	public void setCameraPassword(String cameraPassword) {
		this.cameraPassword = cameraPassword;
	}

	/**
	 * Returns the stored object itself, so setConfirmText on it changes this model.
	 */
	public ConfirmInfo getConfirmInfo(int i) {
		return confirmInfo[i];
	}

	/**
	 * Also the stored object, and subject to the same 0 to 4 index range.
	 */
	public ValueInfo getValueInfo(int i) {
		return valueInfo[i];
	}


	/**
	 * A non-static inner class, so each instance belongs to the model that created it; title
	 * starts null and datatype 0 until set.
	 */
	public class ValueInfo {
		private String title;
		private int datatype;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getDatatype() {
			return datatype;
		}

		public void setDatatype(int datatype) {
			this.datatype = datatype;
		}
		
	}
	
	/**
	 * confirmText starts null, unlike the outer string fields, which start empty.
	 */
	public class ConfirmInfo {
		private String confirmText;

		public String getConfirmText() {
			return confirmText;
		}

		public void setConfirmText(String confirmText) {
			this.confirmText = confirmText;
		}
	}
}
