/*
 * Gives the seven UpdateListener callbacks shown empty bodies, so a subclass overrides only the
 * events it reacts to and the others do nothing.
 */
package de.pelravan.updatetool;

/**
 * empty UpdateListener; override the methods needed
 */
public abstract class UpdateListenerAdapter implements UpdateListener {

	@Override
	public void updateConnecting() {
	}

	@Override
	public void updateTransferring() {
	}

	@Override
	public void updateUploadStarted(long max) {
	}

	@Override
	public void updateUploadProgress(long count, long total) {
	}

	@Override
	public void updateUploadFinished() {
	}

	@Override
	public void updateRebooting() {
	}

	@Override
	public void updateError(String msg) {
	}
}
