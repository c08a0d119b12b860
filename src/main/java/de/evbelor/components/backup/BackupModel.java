/*
 * Declares an empty public class in the backup package with no members.
 */
package de.evbelor.components.backup;

public class BackupModel  {

}
