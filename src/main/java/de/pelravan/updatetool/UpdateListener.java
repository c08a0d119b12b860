package de.pelravan.updatetool;

import java.util.EventListener;

/**
 * listener informed about the course of a firmware update
 */
public interface UpdateListener extends EventListener {

	/**
	 * connecting to the device
	 */
	public void updateConnecting();

	/**
	 * the firmware transfer begins
	 */
	public void updateTransferring();

	/**
	 * the upload of the firmware starts
	 * 
	 * @param max
	 *            size of the firmware in bytes
	 */
	public void updateUploadStarted(long max);

	/**
	 * upload progress
	 * 
	 * @param count
	 *            bytes uploaded so far
	 * @param total
	 *            size of the firmware in bytes
	 */
	public void updateUploadProgress(long count, long total);

	/**
	 * the firmware is on the device
	 */
	public void updateUploadFinished();

	/**
	 * the device installs the firmware and reboots
	 */
	public void updateRebooting();

	/**
	 * the update failed
	 * 
	 * @param msg
	 *            description of the error
	 */
	public void updateError(String msg);
}
