/*
 * Holds the string constants for the user file: its location, the root and user element names, the
 * user attribute names that EpSystemUser reads and writes, and the element names of permission
 * areas. Fields in an interface are implicitly public, static and final, so classes use them as
 * Globals.NAME.
 */
package de.evbelor.login.model;

public interface Globals {

	// Installation path for user file
    public static final String FILE_BT1_USER = "/home/bt1/config/users.xml";
    /**
     * Prefixes the chroot directory, which gives "/config/chroot/home/bt1/config/users.xml".
     */
    public static final String FILE_ROOT_USER = "/config/chroot" + FILE_BT1_USER;
    public static final String STRING_OBJECTS = "config/stobject.xml";

    // USER CONFIGURATION
    public static final String USERS_ROOT = "ep2users";
    /**
     * EpSystemUser compares the username attribute with this value to grant full access and level
     * 100 and to ignore permission writes.
     */
    public static final String USERS_ADMIN = "admin";
    // User tag
    public static final String USERS_USER_TAG = "user";
    // User attributes
    public static final String USERS_USER_ATTR_ID = "id";
    public static final String USERS_USER_ATTR_NAME = "name";
    public static final String USERS_USER_ATTR_USERNAME = "username";
    /**
     * Plain-text password, which matchLogin consults only while no pwsec attribute exists.
     */
    public static final String USERS_USER_ATTR_PASSWORD = "password";
    public static final String USERS_USER_ATTR_PW_SCORE = "pwscore";
    /**
     * Username-keyed hash written by setPassword.
     */
    public static final String USERS_USER_ATTR_PW_SEC = "pwsec";
    /**
     * Read as a boolean; an absent or unparseable value counts as false.
     */
    public static final String USERS_USER_ATTR_CHANGEPW = "changepw";
    public static final String USERS_USER_ATTR_EXPIREPW = "expirepw";
    public static final String USERS_USER_ATTR_VISIBLE = "visible";
    public static final String USERS_USER_ATTR_ACCESS = "access";
    /**
     * Integer permission level; setLevel also derives access from it, true when above 0.
     */
    public static final String USERS_USER_ATTR_LEVEL = "level";
    // ABB-KNX Tag
    public static final String USERS_ABBKNX_TAG = "abbknx";
    // KNX
    public static final String USERS_KNX_TAG = "knx";
    // Visualization
    public static final String USERS_VISU_TAG = "visualization";
    // User-Admin
    public static final String USERS_USERADMIN_TAG = "useradmin";
    // VPN-Admin
    public static final String USERS_VPNADMIN_TAG = "vpnadmin";
    // Database
    public static final String USERS_DATABASE_TAG = "database";
    // Startpage
    public static final String USERS_STARTPAGE_TAG = "startpage";
    // Backup / Restore
    public static final String USERS_BACKUP_RESTORE_TAG = "backup_restore";
    public static final String USERS_BACKUP_TAG = "backup";
    public static final String USERS_RESTORE_TAG = "restore";
    // Control
    public static final String USERS_CONTROL_TAG = "control";
    /**
     * The four tags after the Control heading name individual control actions listed under it.
     */
    public static final String USERS_COLDSTART_TAG = "coldstart";
    public static final String USERS_WARMSTART_TAG = "warmstart";
    public static final String USERS_LED_TEST_TAG = "led_test";
    public static final String USERS_BCU_RESET_TAG = "bcu_reset";
    // Filetransfer
    public static final String USERS_FILETRANSFER_TAG = "filetransfer";
    // Config
    public static final String USERS_CONFIG_TAG = "config";
    // Licencing
    public static final String USERS_LICENCE_TAG = "licence";

}
