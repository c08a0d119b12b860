/*
 * Defines a listener for backup events: start, finish, failure with a reason code, group changes
 * and increments, and file progress.
 */
package de.evbelor.components.backup;

import java.util.EventListener;

public interface BackupProcessListener extends EventListener{
	public static final int ERROR_UNKNOWN 				= 1;
	public static final int ERROR_UNABLE_TO_VALIDATE 	= 2;
	public static final int ERROR_UNABLE_TO_BACKUP 		= 3;
		
	public void backupStarted();
	public void backupFinished();
	/**
	 * The interface declares ERROR_ constants as reason codes.
	 */
	public void backupFailed(int reason);
	
	public void backupGroupChanged(String title, int groupCount);
	public void backupGroupIncrement();
	
	/**
	 * Passing done and max as longs lets counts exceed the int range.
	 */
	public void backupFileProgress(long done, long max);
}
