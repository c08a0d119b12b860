/*
 * Builds the byte arrays sent for each BMX request and holds the code tables used to build and
 * read them. Every packet starts with a four-byte header: the total length, low byte first, in
 * bytes 0–1, then the command code in bytes 2–3, followed by command-specific fields. The telegram
 * builders chain together: the BMXTelegram overload calls the four-argument form, which defers to
 * the status-packing form, which in turn calls the raw form; the BMXTelegram overload then writes
 * the date into bytes 8–15. All members are static, and the class keeps no mutable state, so
 * builders can be called in any order.
 */
package de.pelravan.globals.bmx;

import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.utils.ByteConv;

import java.nio.charset.Charset;
import java.util.Random;

public class BMXPackets 
{
	/**
	 * Command codes, written into header bytes 2–3 with the low byte first; codes above 127 do not
	 * fit a signed byte, so the builders that use them mask and split the value into two bytes.
	 */
	public static final int BMX_Identification	= 0;
	public static final int BMX_Connect 		= 1;
	public static final int BMX_Disconnect		= 2;
	public static final int BMX_Telegram		= 4;
	public static final int BMX_GetTeleTable	= 6;
	public static final int BMX_BusOnline		= 8;
	public static final int BMX_BusOffline		= 9;
	public static final int BMX_Ping			= 10;
	public static final int BMX_Pong			= 11;
	public static final int BMX_GetSystem	    = 30;
	public static final int BMX_SetSystem	    = 31;
	public static final int BMX_ServerConnections = 40;
	public static final int BMX_ServerProtokoll	  = 41;
	public static final int BMX_DriverProtokoll	  = 42;
	public static final int BMX_TraceListe	    = 43;
	public static final int BMX_Config		    = 53;
	public static final int BMX_AutoPossibility	= 100;
	public static final int BMX_AutoListe		= 101;
	public static final int BMX_GetAutoItem		= 102;
	public static final int BMX_StoreAutoItem	= 103;
	public static final int BMX_AddAutoItem		= 104;
	public static final int BMX_DeleteAutoItem  = 105;
	public static final int BMX_ChangeAutoItem	= 110;
	public static final int BMX_GetProviderList	= 120;
	public static final int BMX_GetProviderItem	= 121;
	public static final int BMX_SetProviderItem	= 122;
	public static final int BMX_Crypto			= 123;
	public static final int BMX_TraceListeFiltered = 124;
	public static final int BMX_RAPdata			= 125;
	public static final int BMX_AstroFunction  	= 126;
	public static final int BMX_GetParameter	= 127;
	public static final int BMX_EnOcean			= 129;
	public static final int BMX_Authentication  = 130;
	public static final int BMX_OneWire  		= 131;
	public static final int BMX_UDPMonitor		= 132;
	
	/**
	 * Request codes placed in byte 4 by constructRapData (1 and 2), together with the response
	 * codes a reply may carry.
	 */
	public static final int BMX_RAPdata_request_lock		= 1;
	public static final int BMX_RAPdata_request_unlock	    = 2;
	public static final int BMX_RAPdata_response_success	= 16;
	public static final int BMX_RAPdata_response_invalid	= 17;
	public static final int BMX_RAPdata_response_locked	= 18;

							
	/**
	 * Parameter codes for constructSetSystem, placed in byte 4; the trailing notes describe the
	 * value string each one expects.
	 */
	public static final int BMX_SetSystem_EP_TIME 			= 1;											//UINT32 UNIX_Timestamp
	public static final int BMX_SetSystem_CLEAR_STATETABLE 	= 2;										                        //no data
	public static final int BMX_SetSystem_CLEAR_HISTORY    			    = 3;										                                //no data
	public static final int BMX_SetSystem_START_RESCUE     		    = 6;											                                //no data
	public static final int BMX_SetSystem_ENOCEAN_LOCK      		= 7;										    	                        //no data
	public static final int BMX_SetSystem_ENOCEAN_UNLOCK       		= 8;								    			                        //no data
	public static final int BMX_SetSystem_LOGIN_ID           		= 9;											                        //8 char ASCII - LoginId
	
	/**
	 * Parameter codes for constructGetSystem, placed in byte 4 of the request.
	 */
	public static final int BMX_GetSystem_EP_TIME     				= 1;
	public static final int BMX_GetSystem_STATE_TABLE_STAT   		= 2; //BYTE Flag 0x01 => StateList valid
	public static final int BMX_GetSystem_SERNR  					= 3;
	public static final int BMX_GetSystem_FLASH_STAT   				= 4;
	public static final int BMX_GetSystem_NETWORK   				= 5; //4 * UINT32 - IP, MASK, GATEWAY, Flag
	public static final int BMX_GetSystem_EIB_PHYS_ADR  			= 6;
	public static final int BMX_GetSystem_DNS_SERVER  				= 7; //4 * UINT32
	public static final int BMX_GetSystem_NTP_SERVER  				= 8; //4 * UINT32
	public static final int BMX_GetSystem_UPTIME  					= 9; // UINT32 - cicles since cold-boot
	public static final int BMX_GetSystem_CPU_LOAD  				= 10;// WORD - 0-1000 entspricht 0-100%
	public static final int BMX_GetSystem_KNXNI_ROUTING  			= 11; // UINT8 0 = deactivated, 1 = activated
	public static final int BMX_GetSystem_KNXNI_TUNNELING  			= 12; // UINT8 0 = deactivated, 1 = activated
	public static final int BMX_GetSystem_ABBNI 					= 13;
	public static final int BMX_GetSystem_RAM_STAT 					= 14;
	public static final int BMX_GetSystem_GET_ENOCEAN_INFO	 		= 15;
	public static final int BMX_GetSystem_VALIDATE_SSH_TOKEN	 	= 16;

	/**
	 * BMX_Config_Version is written into byte 4 of every packet from buildConfig.
	 */
	public static final int BMX_Config_Version					= 2;
	public static final int BMX_Config_Type_nw					= 1;
	public static final int BMX_Config_Max_Data_Version2		= 100;
	
	/**
	 * Indexed by the server's return code from 0 to 5; each entry after the first repeats its own
	 * index in hex, so index 3 reads "(0x0003)".
	 */
	public static final String BMXINDEX_RETURN[] = {"action successfully performed",
													"invalid packet-length (0x0001)",
													"server cannot find the job (0x0002)",
													"a job with this name already exists (0x0003)",
													"this job is not supported by this server-version (0x0004)",
													"the server does not have enouth memory to perform this action (0x0005)",
													};
	
	/**
	 * Parameter codes for constructBMXIdentification, placed in byte 4.
	 */
	public static final byte IDENTIFICATION_NAME 			= 0;
	public static final byte IDENTIFICATION_VERSION 		= 1;
	public static final byte IDENTIFICATION_PROTOCOL		= 2;
	public static final byte IDENTIFICATION_PROTOCOLVERSION	= 3;

	/**
	 * EnOcean subtypes placed in byte 4; constructEnOceanData always uses RAW_TO_ENOCEAN.
	 */
	public static final int BMX_EnOcean_RAW_FROM_ENOCEAN = 1;
	public static final int BMX_EnOcean_RAW_TO_ENOCEAN   = 2;
	public static final int BMX_EnOcean_RAW_CONNECT      = 3;
	public static final int BMX_EnOcean_RAW_DISCONNECT   = 4;
	
	/**
	 * BMX_UDP_MONITOR_MAX_UDP_LEN fixes the payload area of every constructUDPMonitor packet, so
	 * the data passed in must be no longer than 1500 bytes.
	 */
	public static final int BMX_UDPMonitor_TYPE_START_LISTENING	= 1;
	public static final int BMX_UDPMonitor_TYPE_STOP_LISTENING	= 2;
	public static final int BMX_UDPMonitor_TYPE_LIVE_DATA		= 3;
	public static final int BMX_UDP_MONITOR_MAX_UDP_LEN			= 1500;

	public static final int BMX_OneWire_QUERY_DEVICES			= 1;
	
	/**
	 * Values for the 3-bit function field, bits 4–6 of status byte 0; because all eight codes fit
	 * in three bits, the mask with 0x07 never drops any of them.
	 */
	public static final int STATUS_TYPE_INT_FRAGE		= 0;
	public static final int STATUS_TYPE_INT_ANTWORT		= 1;
	public static final int STATUS_TYPE_INT_SCHALT		= 2;
	public static final int STATUS_TYPE_INT_EX_FRAGE	= 3;
	public static final int STATUS_TYPE_EXT_FRAGE		= 4;
	public static final int STATUS_TYPE_EXT_ANTWORT		= 5;
	public static final int STATUS_TYPE_EXT_SCHALT		= 6;
	public static final int STATUS_TYPE_EXT_FEHLER		= 7;
	   
	/**
	 * Values for the 4-bit data size field, the low nibble of status byte 0; each one is also an
	 * index into BMX_DATASIZE_LENGTH.
	 */
	public static final int STATUS_DATASIZE_NONE		= 0;
	public static final int STATUS_DATASIZE_1BIT		= 1;
	public static final int STATUS_DATASIZE_2BIT		= 2;
	public static final int STATUS_DATASIZE_3BIT		= 3;
	public static final int STATUS_DATASIZE_4BIT		= 4;
	public static final int STATUS_DATASIZE_1BYTE		= 5;
	public static final int STATUS_DATASIZE_2BYTE		= 6;
	public static final int STATUS_DATASIZE_3BYTE		= 7;
	public static final int STATUS_DATASIZE_4BYTE		= 8;
	public static final int STATUS_DATASIZE_5BYTE		= 9;
	public static final int STATUS_DATASIZE_6BYTE		= 10;
	public static final int STATUS_DATASIZE_7BYTE		= 11;
	public static final int STATUS_DATASIZE_8BYTE		= 12;
	public static final int STATUS_DATASIZE_10BYTE		= 13;
	public static final int STATUS_DATASIZE_12BYTE		= 14;
	public static final int STATUS_DATASIZE_16BYTE		= 15;
	
	//extern-Commands
	public static final byte STATUS_1BIT_EXTERN_SWITCH[] = {	(byte)0x61,(byte)0x00	};
	/**
	 * Each array equals the status bytes that constructTelegram builds for STATUS_TYPE_EXT_SCHALT
	 * (6) with the matching size code, with no error or stall bit: here (6 << 4) | 2 = 0x62, and
	 * the second byte is 0.
	 */
	public static final byte STATUS_2BIT_EXTERN_SWITCH[] = {	(byte)0x62,(byte)0x00	};
	public static final byte STATUS_3BIT_EXTERN_SWITCH[] = {	(byte)0x63,(byte)0x00	};
	public static final byte STATUS_4BIT_EXTERN_SWITCH[] = {	(byte)0x64,(byte)0x00	};
	public static final byte STATUS_1BYTE_EXTERN[] 		 = {	(byte)0x65,(byte)0x00	};
	public static final byte STATUS_2BYTE_EXTERN[] 		 = {	(byte)0x66,(byte)0x00	};
	public static final byte STATUS_3BYTE_EXTERN[] 		 = {	(byte)0x67,(byte)0x00	};
	public static final byte STATUS_4BYTE_EXTERN[] 		 = {	(byte)0x68,(byte)0x00	};
	/**
	 * With size code 15 the same rule gives (6 << 4) | 15 = 0x6F.
	 */
	public static final byte STATUS_16BYTE_EXTERN[]  	 = {	(byte)0x6f,(byte)0x00	};

	/**
	 * Maps a STATUS_DATASIZE_* code to its value length in bytes; the four sub-byte sizes (codes
	 * 1–4) still take one byte, and STATUS_DATASIZE_10BYTE (13) maps to 10.
	 */
	public static final int BMX_DATASIZE_LENGTH[] = {	0,
														1,
														1,
														1,
														1,
														1,
														2,
														3,
														4,
														5,
														6,
														7,
														8,
														10,
														12,
														16};

	/**
	 * Values for the low nibble of byte 6 in constructTraceListeFiltered.
	 */
	public static final byte TRACE_LISTE_FILTERED_MODUS_OLDEST  = 0;
	public static final byte TRACE_LISTE_FILTERED_MODUS_NEWEST  = 1;
	public static final byte TRACE_LISTE_FILTERED_MODUS_AFTER   = 2;
	public static final byte TRACE_LISTE_FILTERED_MODUS_BEFORE  = 3;
	public static final byte TRACE_LISTE_FILTERED_MODUS_BETWEEN = 4;
	
	/**
	 * Values for the high nibble of byte 6 in constructTraceListeFiltered, shifted left by 4.
	 */
	public static final byte TRACE_LISTE_FILTERED_ADDR_WILDCARD = 0;
	public static final byte TRACE_LISTE_FILTERED_ADDR_GRP = 1;
	public static final byte TRACE_LISTE_FILTERED_ADDR_PHYS = 2;
	public static final byte TRACE_LISTE_FILTERED_ADDR_GRP_AND_PHYS = 3;
	public static final byte TRACE_LISTE_FILTERED_ADDR_GRP_OR_PHYS = 4;
	public static final byte TRACE_LISTE_FILTERED_ADDR_GRP_NAND_PHYS = 5;
	public static final byte TRACE_LISTE_FILTERED_ADDR_GRP_NOR_PHYS = 6;
	public static final byte TRACE_LISTE_FILTERED_ADDR_GRP_XOR_PHYS = 7;
	
	/**
	 * The first two are function codes written into byte 4 by the astro builders; the remaining
	 * three are result codes.
	 */
	public static final int BMX_AstroCalcSunHeigth = 1;
	public static final int BMX_AstroCalcSunTimes = 2;
	public static final int BMX_AstroFunction_Success = 16;
	public static final int BMX_AstroFunction_Invalid = 17;
	public static final int BMX_AstroFunction_OutOfRange = 18;
	
	/**
	 * Layout: header, then typ at byte 4, then the login id as ISO-8859-1 bytes from byte 5, with
	 * no terminating zero. Only the low length byte is set, so the header is exact only for ids up
	 * to 250 bytes.
	 */
	public static byte[] constructAuthPacket(int typ, String loginId) {
		byte[] loginId_public = loginId.getBytes(Charset.forName("ISO-8859-1"));
		int length  = 4 + 1 + loginId_public.length;
		byte[] data = new byte[length];
		int i = 0;
		data[i++] = (byte) data.length;
		data[i++] = 0;
		// BMX_Authentication (130) is split into two bytes: 0x82 and 0x00.
		data[i++] = (byte)(BMX_Authentication & 0xFF);
		data[i++] = (byte)((BMX_Authentication & 0xFF00) >> 8);
		data[i++] = (byte) typ;
		System.arraycopy(loginId_public, 0, data, 5, loginId_public.length);
		
		if (loginId != null)
			System.out.println("BMX Auth with loginId");
		
		return data;
	}
	
	/**
	 * Layout: header, protocol version 1 in bytes 4–5, two reserved bytes, the identification
	 * text, and a closing zero byte. The copy length is the char count, so the text is expected to
	 * encode to one byte per char.
	 */
	public static byte[] constructOnlinePacket(String identification)
	{
		byte[] data = new byte[9 + identification.length()];
		// Only the low length byte is written, so the header is exact for identifications of up to
		// 246 chars.
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_Connect;
		data[3] = 0;
		
		data[4] = 1;//VERSION
		data[5] = 0;
		data[6] = 0;//RESERVE
		data[7] = 0;
		System.arraycopy(identification.getBytes(), 0, data, 8, identification.length());
		// The array is one byte longer than header plus text, and this last byte acts as the
		// string terminator.
		data[data.length - 1] = 0;
		
		return data;
	}
	
	/**
	 * Produces the same four bytes as constructDisconnectPacket: a header carrying BMX_Disconnect
	 * and no body.
	 */
	public static byte[] constructOfflinePacket()
	{
		byte[] data = new byte[4];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_Disconnect;
		data[3] = 0;
		
		return data;
	}
	
	public static byte[] constructDisconnectPacket()
	{
		byte[] data = new byte[4];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_Disconnect;
		data[3] = 0;
		
		return data;
	}
	
	/**
	 * The text field after the 8-byte header takes the string length plus one byte.
	 * ByteConv.string2byte receives that whole width, so a five-char description yields a 14-byte
	 * packet.
	 */
	public static byte[] constructGetSystem(int param, String beschreibung)
	{
		byte[] data = new byte[8 + 1 + beschreibung.length()];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_GetSystem;
		data[3] = 0;
		data[4] = (byte) param;
		data[5] = 0;
		data[6] = 0;//Reserve
		data[7] = 0;
		ByteConv.string2byte(beschreibung, beschreibung.length()+1, data, 8);
		
		return data;
	}
	
	/**
	 * The value bytes start at offset 8, and the one extra byte at the end stays zero. The copy
	 * uses the char count, so the value should be one byte per char, as the ASCII note says.
	 */
	public static byte[] constructSetSystem(int param, String value)
	{
		byte[] data = new byte[8 + 1 + value.length()];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_SetSystem;
		data[3] = 0;
		data[4] = (byte) param;
		data[5] = 0;
		data[6] = 0;//Reserve
		data[7] = 0;
		System.arraycopy(value.getBytes(), 0, data, 8, value.length());// ASCII-string
		
		return data;
	}
	
	/**
	 * The eight-byte packet carries the fixed config version in byte 4 and the caller's action
	 * code in byte 6.
	 */
	public static byte[] buildConfig(int aktion)
	{
		byte[] data = new byte[8];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_Config;
		data[3] = 0;
		data[4] = BMX_Config_Version;//Version
		data[5] = 0;
		data[6] = (byte) aktion;//Aktion
		data[7] = 0;
		
		return data;
	}
	
	public static byte[] constructPongPacket()
	{
		byte[] data = new byte[4];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_Pong;
		data[3] = 0;
		
		return data;
	}
	
	public static byte[] constructPingPacket()
	{
		byte[] data = new byte[4];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_Ping;
		data[3] = 0;
		
		return data;
	}
	
	/**
	 * Uses the same layout as constructSetSystem, but the closing zero byte is set explicitly:
	 * parameter in byte 4, reserved bytes 5–7, then the value and a terminator.
	 */
	public static byte[] constructBMXIdentification(int param, String value) {
		byte[] data = new byte[8 + value.length() + 1];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_Identification;
		data[3] = 0;
		data[4] = (byte) param;//PARAMETER
		data[5] = 0;
		data[6] = 0;//RESERVE
		data[7] = 0;
		System.arraycopy(value.getBytes(), 0, data, 8, value.length());
		data[data.length - 1] = 0;
		
		return data;
	}
	
	/**
	 * Returns a fixed 34-byte packet: header, address (low byte first) in bytes 4–5, zero bytes
	 * 6–7, an eight-byte time field at 8–15 left zero here, status at 16–17, and up to 16 value
	 * bytes from 18. An address of -1 yields null, and the other overloads pass that null on.
	 * Status needs at least two bytes.
	 */
	public static byte[] constructTelegram(int addr, byte[] status, byte[] value)
	{
		if( addr==-1 ) return null;
		
		// Header, Zeitstempel, Status und 16 Byte Wert
		int length = 2 + 2 + 4 + 8 + 2 + 16;

		byte[] data = new byte[length];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_Telegram;
		data[3] = 0;
		data[4] = (byte)( 0x00FF & ( addr ) );
		data[5] = (byte)(( 0xFF00 & ( addr ) ) >> 8 );
		data[6] = data[7] = 00;
		data[8]  = 0x00;
		data[9]  = 0x00;
		data[10] = 0x00;
		data[11] = 0x00;
		data[12] = 0x00;
		data[13] = 0x00;
		data[14] = 0x00;
		data[15] = 0x00;
		data[16] = status[0];
		data[17] = status[1];
		
		// The value must not exceed 16 bytes, or the copy runs past the end of the 34-byte array;
		// shorter values leave the rest zero.
		System.arraycopy(value, 0, data, 18, value.length);
	
		return data;
	}
	/**
	 * Builds the packet through the four-argument overload and then overwrites bytes 8–15 with the
	 * raw IEEE bits of the telegram's date, converted by ByteConv.long2byte64.
	 */
	public static byte[] constructTelegram(BMXTelegram tg)
	{
		byte[] data = constructTelegram( tg.getAddress(), tg.getStatusFunction(), tg.getStatusDatasize(), tg.getValue() );
		long ldata = Double.doubleToLongBits(tg.getDate());
		
		System.arraycopy(ByteConv.long2byte64( ldata ), 0, data, 8, 8);

		return data;
	}
	
	public static byte[] constructTelegram(int addr, int status_function, int status_datasize, byte[] value) {
		return constructTelegram(addr, false, false, status_function, status_datasize, value);
	}
	/**
	 * Packs the two status bytes. Byte 0 holds err in bit 7, the function in bits 4–6 and the size
	 * code in bits 0–3, while stall sets bit 6 of byte 1. For example, function 6 with size 5
	 * gives 0x65, and the same with err set gives 0xE5.
	 */
	public static byte[] constructTelegram( int addr, boolean stall, boolean err, int status_function, int status_datasize, byte[] value)
	{
		byte[] status = new byte[2];
		if( stall )
			status[1] |= 0x40;
		if( err )
			status[0] |= 0x80;
		status[0] |= (status_function & 0x07) << 4;
		status[0] |= status_datasize & 0x0F;
		
		return constructTelegram(addr, status, value);
	
	}
	
	public static byte[] constructGetTeleTabelle() 
	{
		byte[] data = new byte[4];
		data[0] = (byte)  data.length;
		data[1] = 0;
		data[2] = BMX_GetTeleTable;
		data[3] = 0;
		
		return data;
	}
	
	/**
	 * Nine bytes, and everything after the header is zero.
	 */
	public static byte[] constructAutoPossibility()
	{
		byte[] data = new byte[9];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_AutoPossibility;
		data[3] = 0;
		data[4] = 0;
		data[5] = 0;
		data[6] = 0;
		data[7] = 0;
		data[8] = 0;
		
		return data;
	}

	public static byte[] constructAutoListe()
	{
		byte[] data = new byte[4];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_AutoListe;
		data[3] = 0;
		
		return data;
	}
	
	/**
	 * Layout: header, the four library-id bytes at 4–7, the job name from byte 8, and a closing
	 * zero. getLibID().getLibID() must supply at least four bytes.
	 */
	public static byte[] constructGetAutoItem(BMXBasicJobData item)
	{
		byte[] nameBytes = item.getNameBytes();
		byte[] data = new byte[8 + 1 + nameBytes.length];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_GetAutoItem;
		data[3] = 0;
		
		System.arraycopy(item.getLibID().getLibID(), 0, data, 4, 4);
		System.arraycopy(nameBytes, 0, data, 8, nameBytes.length);
		
		data[data.length-1] = 0;
		
		return data;
	}
	
	/**
	 * Unlike most builders, this one writes both length bytes, so a job package of up to 65531
	 * bytes keeps a correct header; a 300-byte package gives a total of 304, written as 0x30,
	 * 0x01.
	 */
	public static byte[] constructStoreAutoItem(BMXJobData item)
	{
		byte[] dataPackage = item.getDataPackage();
		byte[] data = new byte[4 + dataPackage.length];
		data[0] = (byte) (data.length & 0xFF);
		data[1] = (byte)((data.length & 0xFF00) >> 8);
		data[2] = BMX_StoreAutoItem;
		data[3] = 0;
	
		System.arraycopy(dataPackage, 0, data, 4, dataPackage.length);
		
		return data;
	}
	
	/**
	 * Has the same layout as constructStoreAutoItem; only the command code in byte 2 differs.
	 */
	public static byte[] constructAddAutoItem(BMXJobData item)
	{
		byte[] dataPackage = item.getDataPackage();
		byte[] data = new byte[4 + dataPackage.length];
		data[0] = (byte) (data.length & 0xFF);
		data[1] = (byte)((data.length & 0xFF00) >> 8);
		data[2] = BMX_AddAutoItem;
		data[3] = 0;
	
		System.arraycopy(dataPackage, 0, data, 4, dataPackage.length);
		
		return data;
	}
	
	/**
	 * Has the same layout as constructGetAutoItem, with the delete command code.
	 */
	public static byte[] constructDeleteAutoItem(BMXBasicJobData item)
	{
		byte[] nameBytes = item.getNameBytes();
		byte[] data = new byte[8 + 1 + nameBytes.length];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_DeleteAutoItem;
		data[3] = 0;
		
		System.arraycopy(item.getLibID().getLibID(), 0, data, 4, 4);
		System.arraycopy(nameBytes, 0, data, 8, nameBytes.length);
		
		data[data.length-1] = 0;
		
		return data;
	}
	
	/**
	 * Returns a fixed 38-byte request. Byte 6 packs the mode into the low nibble and the address
	 * mode into the high nibble, so NEWEST (1) with GRP (1) gives 0x11. The id, the start position
	 * and the address count are each written low byte first.
	 */
	public static byte[] constructTraceListeFiltered(short id, byte modus, byte addrmodus, byte function, short startpos, int[] addr, int addrcnt, byte[] fromdate, byte[] todate)
	{
		byte[] data = new byte[4 + 2 + 1 + 1 + 2 + 10 + 2 + 8 + 8];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_TraceListeFiltered;
		data[3] = 0;
		data[4] = (byte)( 0x00FF & ( id ) );
		data[5] = (byte)(( 0xFF00 & ( id ) ) >> 8 );
		data[6] = (byte) (modus | (addrmodus << 4));
		data[7] = function;
		data[8] = (byte)( 0x00FF & ( startpos ) );
		data[9] = (byte)(( 0xFF00 & ( startpos ) ) >> 8 );
		// Bytes 10–19 leave room for five two-byte addresses, so addr should hold no more than
		// five entries.
		for(int i = 0; i< addr.length; i++)
		{
			data[10 + (i*2)] = (byte)( 0x00FF & ( addr[i] ) );
			data[11 + (i*2)] = (byte)(( 0xFF00 & ( addr[i] ) ) >> 8 );
		}
		data[20] = (byte)( 0x00FF & ( addrcnt ) );
		data[21] = (byte)(( 0xFF00 & ( addrcnt ) ) >> 8 );
		
		// A date is copied only when it has exactly eight bytes; otherwise its field stays zero.
		if(fromdate != null && fromdate.length == 8)
		{
			System.arraycopy(fromdate, 0, data, 22, 8);
		}
		if(todate != null && todate.length == 8)
		{
			System.arraycopy(todate, 0, data, 30, 8);
		}
		return data;
	}
	
	/**
	 * Has the same 38-byte size as the filtered request, but only the header is set, so every
	 * filter field is zero.
	 */
	public static byte[] constructTraceListe()
	{
		byte[] data = new byte[4 + 2 + 1 + 1 + 2 + 10 + 2 + 8 + 8];
		data[0] = (byte) data.length;
		data[1] = 0;
		data[2] = BMX_TraceListe;
		data[3] = 0;
		return data;
	}
	
	/**
	 * Builds a 272-byte packet (16-byte header area plus 256 body bytes); the length 272 is
	 * written as 0x10, 0x01. The fixed header carries 0x02 in byte 4, the version in byte 8 and
	 * datalen, low byte first, in bytes 12–13.
	 */
	public static byte[] constructBMXCrypto(byte rsakey_d[], int version, int datalen)
	{
		byte[] data = new byte[16 + 256];
		data[0] = (byte)( 0x00FF & ( data.length ) );
		data[1] = (byte)(( 0xFF00 & ( data.length ) ) >> 8 );
		
		data[2] = BMX_Crypto;
		data[3] = 0;
		
		data[4] = 0x02;//Header
		data[5] = 0;//Header
		data[6] = 0;//Header
		data[7] = 0;//Header
		data[8] = (byte) version;//Header
		data[9] = 0;//Header
		data[10] = 0;//Header
		data[11] = 0;//Header
		data[12] = (byte)( 0x00FF & ( datalen ) );
		data[13] = (byte)(( 0xFF00 & ( datalen ) ) >> 8 );
		data[14] = 0;
		data[15] = 0;//Header
		
		// The 256 body bytes are random except at the eight offsets listed in pos, which receive
		// rsakey_d[0] to rsakey_d[7] in order, so rsakey_d must hold at least eight bytes. The
		// receiver needs the same offsets to read them back.
		byte[] sshpub = new byte[256];
		(new Random()).nextBytes(sshpub);// zufaelliges Array generieren
		int pos[] = {0x4b, 0x40, 0x2a, 0x07, 0x28, 0xbb, 0xf9, 0x65};// feste Positionen der Schluesselbytes
		sshpub[pos[0]] = rsakey_d[0];
		sshpub[pos[1]] = rsakey_d[1];
		sshpub[pos[2]] = rsakey_d[2];
		sshpub[pos[3]] = rsakey_d[3];
		sshpub[pos[4]] = rsakey_d[4];
		sshpub[pos[5]] = rsakey_d[5];
		sshpub[pos[6]] = rsakey_d[6];
		sshpub[pos[7]] = rsakey_d[7];
		System.arraycopy(sshpub, 0, data, 16, 256);
		
		return data;
	}
	
	/**
	 * Nine bytes, with the RAP request code in byte 4 and the rest zero.
	 */
	public static byte[] constructRapData(int request) {
		byte[] retData = new byte[9];
		retData[0] = (byte)  retData.length;
		retData[1] = 0;
		retData[2] = BMX_RAPdata;
		retData[3] = 0;
		retData[4] = (byte) request;
		retData[5] = 0;
		retData[6] = 0;
		retData[7] = 0;
		retData[8] = 0;
		return retData;
	}
	
	/**
	 * Returns 86 bytes: header, function code at 4, zero bytes 5–7, id at 8–9, longitude at 10–13,
	 * latitude at 14–17, a 64-byte timezone field at 18–81, and then the summer-time flag, year
	 * and month at 82–84. The last byte stays zero, and numbers are converted through ByteConv.
	 */
	public static byte[] constructAstroGetHeight(short id, float longitude, float latitude, String timezone, byte isSummerTime, byte year, byte month) {
		byte[] retData = new byte[16 + 64 + 6];
		int pos = 0;
		retData[pos++] = (byte)  retData.length;
		retData[pos++] = 0;
		// Command 126 still fits the low byte, so the high byte is 0.
		retData[pos++] = (byte) (BMX_AstroFunction & 0xFF);
		retData[pos++] = (byte)((BMX_AstroFunction & 0xFF00) >> 8);
		
		retData[pos++] = BMX_AstroCalcSunHeigth;
		retData[pos++] = 0x00;
		retData[pos++] = 0x00;
		retData[pos++] = 0x00;
		
		
		ByteConv.short2byte(retData, pos, id); pos+=2;

		ByteConv.float2byte(retData, pos, longitude); pos+=4;
		ByteConv.float2byte(retData, pos, latitude); pos+=4;
		
		ByteConv.string2byte(timezone, 64, retData, pos); 
		pos+=64;
		
		retData[pos++] = isSummerTime;
		retData[pos++] = year;
		retData[pos++] = month;
		
		return retData;
	}
	/**
	 * Has the same layout as constructAstroGetHeight up to byte 82. After the summer-time flag,
	 * the two-byte height goes in bytes 83–84, in place of year and month, so all 86 bytes are
	 * used except the last.
	 */
	public static byte[] constructAstroGetTimes(short id, float longitude, float latitude, String timezone, byte isSummerTime, short height) {
		byte[] retData = new byte[16 + 64 + 6];
		int pos = 0;
		retData[pos++] = (byte)  retData.length;
		retData[pos++] = 0;
		retData[pos++] = (byte) (BMX_AstroFunction & 0xFF);
		retData[pos++] = (byte)((BMX_AstroFunction & 0xFF00) >> 8);
		
		retData[pos++] = BMX_AstroCalcSunTimes;
		retData[pos++] = 0x00;
		retData[pos++] = 0x00;
		retData[pos++] = 0x00;
		
		
		ByteConv.short2byte(retData, pos, id); pos+=2;

		ByteConv.float2byte(retData, pos, longitude); pos+=4;
		ByteConv.float2byte(retData, pos, latitude); pos+=4;
		
		ByteConv.string2byte(timezone, 64, retData, pos); 
		pos+=64;
		
		retData[pos++] = isSummerTime;
		ByteConv.short2byte(retData, pos, height); pos+=2;
		
		return retData;
	}
	
	/**
	 * Bytes 1, 3 and any unset fields rely on Java zero-filling new arrays. The id goes low byte
	 * first into bytes 4–5, and the caller's data is copied from byte 6.
	 */
	public static byte[] constructEnOcean(int id, byte data[])
	{
		byte[] erg = new byte[4 + 2 + data.length];
		erg[0] = (byte) erg.length;
		erg[2] = (byte) BMX_EnOcean;
		erg[4] = (byte)( 0x00FF & ( id ) );
		erg[5] = (byte)(( 0xFF00 & ( id ) ) >> 8 );
		
		System.arraycopy(data, 0, erg, 6, data.length);
		
		return erg;
	}
	
	/**
	 * Builds an 18-byte raw packet. It writes the sensor id in reverse order (sensorid[3] first)
	 * at bytes 6–9, followed by three data bytes, four status bytes and the checksum at byte 17.
	 * The arrays need at least 4, 3 and 4 bytes.
	 */
	public static byte[] constructEnOceanData(boolean teachin, byte sensorid[], byte data[], byte status[], byte checksum)
	{
		byte[] erg = new byte[18];
		erg[0] = (byte) erg.length;
		erg[2] = (byte) BMX_EnOcean;
		erg[4] = BMX_EnOcean_RAW_TO_ENOCEAN;
		erg[6] = sensorid[3];
		erg[7] = sensorid[2];
		erg[8] = sensorid[1];
		erg[9] = sensorid[0];
		erg[10] = data[0];
		erg[11] = data[1];
		erg[12] = data[2];
		erg[13] = status[0];
		erg[14] = status[1];
		erg[15] = status[2];
		erg[16] = status[3];
		erg[17] = checksum;
		
		return erg;
	}
	
	/**
	 * The packet is always 1520 bytes (0xF0, 0x05) whatever the data length. The header fields run
	 * from byte 4 to 19, each written low byte first, and the UDP payload starts at byte 20, with
	 * unused space left zero.
	 */
	public static byte[] constructUDPMonitor(int monitorId, int udpSequence, int msTimes, int instanzId, int ipv4Address, int ipv4Port, byte data[])
	{
		byte[] erg = new byte[2 + 2 + 2 + 2 + 4 + 2 + 4 + 2 + BMX_UDP_MONITOR_MAX_UDP_LEN];
		
		erg[0] = (byte) ((erg.length & 0x00FF) >> 0);//Gesamtlaenge
		erg[1] = (byte) ((erg.length & 0xFF00) >> 8);
		
		erg[2] = (byte) BMX_UDPMonitor;
		erg[3] = 0;
		
		erg[4] = (byte) ((monitorId & 0x000000FF) >>  0);//OperationId
		erg[5] = (byte) ((monitorId & 0x0000FF00) >>  8);
		
		erg[6] = (byte) ((udpSequence & 0x000000FF) >>  0);//UdpSequence
		erg[7] = (byte) ((udpSequence & 0x0000FF00) >>  8);
		
		erg[8] = (byte) ((msTimes & 0x000000FF) >>  0);//Zeitstempel
		erg[9] = (byte) ((msTimes & 0x0000FF00) >>  8);		
		erg[10] = (byte) ((msTimes & 0x00FF0000) >>  16);	
		// The mask 0xFF000000 makes the int negative, so the shift sign-extends, but the byte cast
		// keeps only the wanted low eight bits.
		erg[11] = (byte) ((msTimes & 0xFF000000) >>  24);
		
		erg[12] = (byte) ((instanzId & 0x000000FF) >>  0);//InstanzId
		erg[13] = (byte) ((instanzId & 0x0000FF00) >>  8);				
		
		erg[14] = (byte) ((ipv4Address & 0x000000FF) >>  0);//IPv4Address
		erg[15] = (byte) ((ipv4Address & 0x0000FF00) >>  8);
		erg[16] = (byte) ((ipv4Address & 0x00FF0000) >>  16);	
		erg[17] = (byte) ((ipv4Address & 0xFF000000) >>  24);
		
		erg[18] = (byte) ((ipv4Port & 0x000000FF) >>  0);//IPv4Port
		erg[19] = (byte) ((ipv4Port & 0x0000FF00) >>  8);
				
		System.arraycopy(data, 0, erg, 20, data.length);
		
		return erg;
	}
	
	/**
	 * Eighteen bytes in total, with the query subtype in byte 4 and everything else zero apart
	 * from length and command.
	 */
	public static byte[] constructOneWireQueryDevices()
	{
		byte erg[] = new byte[2 + 2 + 4 + 8 + 2];
		erg[0] = (byte) erg.length;
		erg[2] = (byte) BMX_OneWire;
		erg[4] = BMX_OneWire_QUERY_DEVICES;
		return erg;
	}
	/**
	 * Returns the IEEE 754 bits of the double, low byte first. For 1.0, the bits
	 * 0x3FF0000000000000 give 0xF0 at index 6, 0x3F at index 7, and zero elsewhere.
	 */
	public static byte[] doubleToByteArray(double value) {
	    long bits = Double.doubleToLongBits(value);
	    byte[] result = new byte[8];
	    result[0] = (byte) (bits & 0x00000000000000FFL);
	    result[1] = (byte) ((bits & 0x000000000000FF00L) >> 8);
	    result[2] = (byte) ((bits & 0x0000000000FF0000L) >> 16);
	    result[3] = (byte) ((bits & 0x00000000FF000000L) >> 24);
	    result[4] = (byte) ((bits & 0x000000FF00000000L) >> 32);
	    result[5] = (byte) ((bits & 0x0000FF0000000000L) >> 40);
	    result[6] = (byte) ((bits & 0x00FF000000000000L) >> 48);
	    result[7] = (byte) ((bits & 0xFF00000000000000L) >> 56);
	    return result;
	}
}
