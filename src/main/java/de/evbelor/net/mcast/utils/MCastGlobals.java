/*
 * Collects the constants of a multicast protocol: header lengths and payload limits, command
 * codes, device-type bit masks, status flag bits, codes for the config and control subcommands,
 * and the string keys that name header and body fields. Fields declared in an interface are
 * implicitly public static final, so every value here is a compile-time constant shared by all
 * code that references or implements the interface.
 */
package de.evbelor.net.mcast.utils;

public interface MCastGlobals {

    public int BMX_MAX_SYSNAME_LENGTH = 31;
    public int BMX_MAX_BUILDNAME_LENGTH = 63;

    /**
     * Reachability is three-valued, so an unknown state stays distinct from a definite false.
     */
    public int REACHABLE_FALSE = 0;
    public int REACHABLE_TRUE = 1;
    public int REACHABLE_UNKNOWN = 2;


    /**
     * Array indexes do not equal the type masks below; for the six masks from eibNode to
     * Java-Editor, index equals bit position plus one, e.g. BMX_MCAST_TYPE_VISU 0x0008 is bit 3
     * and maps to index 4, "Visualisierung".
     */
    public String[] BMX_MCAST_TYPE = {
    "Undefined",
    "eibNode",
    "evbeLor LAN",
    "evbeLor LAN/ISDN",
    "Visualisierung",
    "Java-Visualisierung",
    "Java-Editor",
    "ALL"};


    /**
     * Magic and version occupy one byte each, so both values must stay within the signed byte
     * range.
     */
    public byte BMX_MCAST_MAGIC = 0x03;
    public byte BMX_MCAST_VERSION = 0x02;

    /**
     * Header lengths in bytes for the two header versions.
     */
    public int BMX_MCAST_HEADER_VERSION1 = 12;
    public int BMX_MCAST_HEADER_VERSION2 = 22;

    /**
     * Payload limits are a total size minus the header: version 1 gives 122 - 12 = 110 bytes,
     * version 2 gives 214 - 22 = 192 bytes.
     */
    public int BMX_MCAST_MAX_PAYLOAD_VERSION1 = ( 122-BMX_MCAST_HEADER_VERSION1 );
    public int BMX_MCAST_MAX_PAYLOAD_VERSION2 = ( 214-BMX_MCAST_HEADER_VERSION2 );

    /**
     * Command codes are sequential values from 0 to 8, not bit masks, so only one command applies
     * per value.
     */
    public short BMX_MCAST_CMD_UNDEF = 0;
    public short BMX_MCAST_CMD_DISCOVER = 1;
    public short BMX_MCAST_CMD_BEACON = 2;
    public short BMX_MCAST_CMD_EIB_TELE = 3;
    public short BMX_MCAST_CMD_CONFIG = 4;
    public short BMX_MCAST_CMD_CONTROL = 5;
    public short BMX_MCAST_CMD_MESSAGE = 6; // broadcast for messages send via multicast
    public short BMX_MCAST_CMD_BEACON_URL = 7;
    public short BMX_MCAST_CMD_JSON = 8;



    /**
     * Each type is a single bit, so several types can be combined with OR and tested with AND.
     */
    public short BMX_MCAST_TYPE_UNDEF = 0x0000;
    public short BMX_MCAST_TYPE_EIBNODE = 0x0001;
    public short BMX_MCAST_TYPE_EP_LAN = 0x0002;
    public short BMX_MCAST_TYPE_EP_LAN_ISDN = 0x0004;
    public short BMX_MCAST_TYPE_VISU = 0x0008;
    public short BMX_MCAST_TYPE_JVISU = 0x0010;
    public short BMX_MCAST_TYPE_JEDITOR = 0x0020;
    public short BMX_MCAST_TYPE_CONFIG = 0x0040; // BMX Config_Application
    public short BMX_MCAST_TYPE_MANAGER = 0x0080; // BMX Manager
    public short BMX_MCAST_TYPE_KNXEASY = 0x0100; // KNX easy
    public short BMX_MCAST_TYPE_UPDATE_TOOL1 = 0x0200; // update-tool 1 (for BMX)
    public short BMX_MCAST_TYPE_DMX_GW1 = 0x0400; // DMX GW1
    public short BMX_MCAST_TYPE_EPV3       = 0x0800;        // evbeLor V3
    public short BMX_MCAST_TYPE_DATALOGGER = 0x1000;
    public short BMX_MCAST_TYPE_EXT_MODULE = 0x2000;
    /**
     * -1 as a short sets all 16 bits (0xFFFF), so ANDing it with any single type mask above gives
     * a nonzero result.
     */
    public short BMX_MCAST_TYPE_ALL = -1;


    /**
     * Status flags are single bits of an int, combined in one value and tested individually with
     * AND.
     */
    public int BMX_MCAST_FLAG_EIB_ONLINE = 0x00000001;
    public int BMX_MCAST_FLAG_BMX_MODE_ACTIVE =  0x00000002;
    public int BMX_MCAST_FLAG_IETS_MODE_ACTIVE = 0x00000004;
    public int BMX_MCAST_FLAG_BMX_CONNECTIONS_PRESENT = 0x00000008;
    public int BMX_MCAST_FLAG_DHCPCLIENT_ACTIVE = 0x00000010;
    public int BMX_MCAST_FLAG_DHCPSERVER_ACTIVE = 0x00000020;
    public int BMX_MCAST_FLAG_ISDN_DO_ACTIVE = 0x00000040;
    public int BMX_MCAST_FLAG_ISDN_DI_ACTIVE = 0x00000080;
    public int BMX_MCAST_FLAG_RESCUE_SYSTEM = 0x00000100;
    public int BMX_MCAST_FLAG_MCAST_CONFIGURATION = 0x00000200;
    public int BMX_MCAST_FLAG_ENOCEAN_ACTIVE = 0x00000400;


    public int BMX_MCAST_CONFIGSYS_NONE = 0x00;
    public int BMX_MCAST_CONFIGSYS_ETS_PHP = 0x01;



    /**
     * Version of the config subcommand layout, separate from the header version.
     */
    public byte BMX_MCAST_CONFIG_VERSION =            1; // current version of subcommand config

    public byte BMX_MCAST_CONFIG_TYPE_CHANGED =       0;
    public byte BMX_MCAST_CONFIG_TYPE_PRE_BACKUP = 1;
    public byte BMX_MCAST_CONFIG_TYPE_POST_BACKUP = 2;
    public byte BMX_MCAST_CONFIG_TYPE_PRE_RESTORE = 3;
    public byte BMX_MCAST_CONFIG_TYPE_POST_RESTORE = 4;
    public byte BMX_MCAST_CONFIG_TYPE_GET = 5;
    public byte BMX_MCAST_CONFIG_TYPE_SET = 6;
    public byte BMX_MCAST_CONFIG_TYPE_MESSAGE = 7; // send a message


    public char BMX_MCAST_CONFIG_CHANGED_DELIMITER = '|';
    public String  BMX_MCAST_CONFIG_CHANGED_USERDATA_CONFIG = "configUserData";
    public String  BMX_MCAST_CONFIG_CHANGED_VISU_DATA = "visuData";
    public String  BMX_MCAST_CONFIG_CHANGED_TOPO_DATA = "topoData";



    /**
     * Version of the control subcommand layout.
     */
    public byte BMX_MCAST_CONTROL_VERSION =      1; // current version of subcommand control

    public byte BMX_MCAST_CONTROL_TYPE_DATAEXCHANGE = 0;
    public byte BMX_MCAST_CONTROL_TYPE_SYSTEM = 1;
    public byte BMX_MCAST_CONTROL_TYPE_FACTORYDEFAULTS = 2;
    // unspecified
    public byte BMX_MCAST_CONTROL_TYPE_XX = 3;

    /**
     * Action values restart at 0x0000 for each control type, so an action value is only meaningful
     * together with the control type it belongs to: 0x0001 is POSTLOADING under DATAEXCHANGE,
     * COLDSTART under SYSTEM, and LAN under FACTORYDEFAULTS.
     */
    public short BODY_CONTROL_DATAEXCHANGE_PRELOADING        = 0x0000;
    public short BODY_CONTROL_DATAEXCHANGE_POSTLOADING       = 0x0001;
    public short BODY_CONTROL_DATAEXCHANGE_PRESAVING         = 0x0002;
    public short BODY_CONTROL_DATAEXCHANGE_POSTSAVING        = 0x0003;

    public short BODY_CONTROL_SYSTEM_LEDTEST = 0x0000;
    public short BODY_CONTROL_SYSTEM_COLDSTART = 0x0001;
    public short BODY_CONTROL_SYSTEM_WARMSTART = 0x0002;
    public short BODY_CONTROL_SYSTEM_BCURESET = 0x0003;

    public short BODY_CONTROL_FACTORYDEFAULTS_ALL = 0x0000;    // reset every parameter
    public short BODY_CONTROL_FACTORYDEFAULTS_LAN = 0x0001;    // reset every LAN parameter



    /**
     * Equals BMX_MCAST_HEADER_VERSION2 but is a separate literal, so changing one does not update
     * the other.
     */
    public int HEADER_DATA_LENGTH = 22; // this is the size for a headerversion2


    /**
     * Header field keys start with "h" and body field keys with "b", keeping them distinct when
     * both are held under one set of names.
     */
    public String HEADER_MAGIC = "hMagic";
    public String HEADER_VERSION = "hVersion";
    public String HEADER_COMMAND = "hCommand";
    public String HEADER_MAC = "hMac";
    public String HEADER_TYPE = "hType";
    public String HEADER_IP = "hIP";
    public String HEADER_NETMASK = "hNetmask";

    public String BODY_BEACON_SERIALNR = "bSernr";
    public String BODY_BEACON_SYSID = "bSysid";
    public String BODY_BEACON_ADDRESS = "bAddress";
    public String BODY_BEACON_NAME = "bName";
    public String BODY_BEACON_VERSION = "bVersion";
    public String BODY_BEACON_BUILD = "bBuild";
    public String BODY_BEACON_TIME = "bTime";
    public String BODY_BEACON_PORT_SSH = "bPortSsh";
    public String BODY_BEACON_PORT_HTTP = "bPortHttp";
    public String BODY_BEACON_PORT_BMX_TCP = "bPortBmx";
    public String BODY_BEACON_PORT_BMX_UDP = "bPortUdp";
    public String BODY_BEACON_FLAGS = "bFlags";
    public String BODY_BEACON_FLASH_USED = "bFlashUsed";
    public String BODY_BEACON_FLASH_FREE = "bFlashFree";
    public String BODY_BEACON_CONF_SYS = "bConfigureSystem";
    public String BODY_BEACON_TTL_ORIG = "bTtlOrig";


    public String BODY_CONFIG_VERSION = "configVersion";
    /**
     * The constant name says type while its key string is "configMessage"; code must use the
     * string as it stands.
     */
    public String BODY_CONFIG_TYPE = "configMessage";
    public String BODY_CONFIG_CHANGED_KEYS = "configChangedString";


    public String BODY_CONTROL_VERSION = "controlVersion";
    public String BODY_CONTROL_TYPE = "controlType";
    public String BODY_CONTROL_ACTION = "controlAction";


    /**
     * Key for the body of a BMX_MCAST_CMD_JSON command.
     */
    public String BODY_JSON_DATA = "jsonData";
}
