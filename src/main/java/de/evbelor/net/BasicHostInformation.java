/*
 * Holds a networked device's ports, identity strings and EnOcean radio status, which subclasses
 * fill through the two protected parsers. parseYabusrc scans a key=number text stream and
 * overwrites the matching port, system id and poll-interval fields, so any key that is absent
 * keeps its default. parseEnoceanStatus turns one status line into the EnOcean flag and three
 * version strings. The other methods only read or set fields, except getSernrAsInt, which caches
 * its parse in sernrInt.
 */
package de.evbelor.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasicHostInformation {

	protected String protocol = "http";
	protected String product;
	protected InetAddress address;
	protected int http_port = 80;
	protected int ssh_port = 36;
	protected int bmx_tcp_port = 1735;
	protected int bmx_udp_port = 1735;
	protected int system_id = 0;
	protected String epName;
	protected String fwVersion;
	protected String sernr;
	/**
	 * -1 marks that sernr has not yet been parsed successfully; getSernrAsInt replaces it on the
	 * first successful parse.
	 */
	protected int sernrInt = -1;
	
	protected boolean enoceanAvailable = false;
	protected String enoceanBaseId;
	protected String enoceanVersion;
	protected String enoceanApiVersion;

	protected int oneWireRefresh = 5;

	/**
	 * reads the interesting infos (http_port, bmx_port) from the yabusrc
	 * @param in
	 * @param tcpport if true, an http_port entry is ignored
	 * @return
	 * @throws IOException
	 */
	protected boolean parseYabusrc(InputStream in, boolean tcpport) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line;

		// The whole line must match: a word key, '=', and digits with optional double quotes, so
		// bmx_tcp_port = "1736" yields key bmx_tcp_port and value 1736, while a line with text
		// after the number is skipped.
		Pattern p = Pattern.compile("^(\\w+)\\s*=\\s*\"?(\\d+)\"?",
									Pattern.UNICODE_CASE);

		while ((line = br.readLine()) != null) {
			Matcher m = p.matcher(line);
			// Keys not named below are ignored, and a repeated key keeps its last value.
			if (m.matches() && m.groupCount() >= 2) {
				if (m.group(1).equals("bmx_tcp_port")) {
					bmx_tcp_port = Integer.parseInt(m.group(2));
					System.out.println("found bmx_tcp_port: "+bmx_tcp_port);
				}
				else if (m.group(1).equals("bmx_udp_port")) {
					bmx_udp_port = Integer.parseInt(m.group(2));
					System.out.println("found bmx_udp_port: "+bmx_udp_port);
				}
				else if (m.group(1).equals("ssh_port")) {
					ssh_port = Integer.parseInt(m.group(2));
					System.out.println("found ssh_port: "+ssh_port);
				}
				else if (m.group(1).equals("http_port") && !tcpport){
					http_port = Integer.parseInt(m.group(2));
					System.out.println("found http_port: "+http_port);
				}
				else if (m.group(1).equals("system_id")){
					system_id = Integer.parseInt(m.group(2));
				}else if (m.group(1).equals("ow_poll_interval")){
					this.oneWireRefresh = Integer.parseInt(m.group(2));
				}
			}
		}
		// Reaching the end of the stream always returns true; read errors leave through the
		// IOException instead.
		return true;
	}

	/**
	 * parses the first line of the enocean status file
	 * @param status
	 */
	protected void parseEnoceanStatus(String status){
		// A null line leaves every EnOcean field as it was.
		if (status == null)
			System.out.println("enocean status file is empty");
		else {
			System.out.println("parsing enocean_status: "+status);
			Pattern p = Pattern.compile(".*h/w found, base id 0x([0-9a-f]*), version ([\\d\\.]*), api version ([\\d\\.]*)");
			Matcher m = p.matcher(status);
			// e.g. '... h/w found, base id 0x1a2b, version 2.1, api version 1.0' gives base id
			// 1a2b without the 0x prefix, version 2.1 and api version 1.0; on a mismatch only the
			// flag is cleared and older strings remain.
			if (m.matches()){
				enoceanAvailable = true;
				enoceanBaseId = m.group(1);
				enoceanVersion = m.group(2);
				enoceanApiVersion = m.group(3);
			}else
				enoceanAvailable = false;
		}
	}
	
	/**
	 * returns true if the sernr starts with BT03 or BT07
	 * @return
	 */
	public boolean getEnOceanSernr(){
		return this.sernr != null && (this.sernr.startsWith("BT03") || this.sernr.startsWith("BT07"));
	}

	/**
	 * returns true if the device shall have an enocean hw available 
	 * @return
	 */
	public boolean getEnOceanAvailable(){
		return this.enoceanAvailable;
	}
	
	/**
	 * returns the enocean baseId as Hex-String
	 * @return
	 */
	public String getEnOceanBaseId(){
		return this.enoceanBaseId;
	}

	/**
	 * returns the firmware version of the enocean hw
	 * @return
	 */
	public String getEnOceanVersion(){
		return this.enoceanVersion;
	}

	/**
	 * returns the api version of the enocean hw
	 * @return
	 */
	public String getEnOceanApiVersion(){
		return this.enoceanApiVersion;
	}

	
	public String getProduct() {
		return this.product;
	}

	public String getEpName() {
		return this.epName;
	}

	public String getFwVersion() {
		return this.fwVersion;
	}

	public String getSernr() {
		return this.sernr;
	}

	public int getOneWireRefresh() {
		return this.oneWireRefresh;
	}

	public int getSernrAsInt() {
		// Drops the first two characters before parsing, so BT0123 becomes 123; a null or
		// non-numeric serial is printed and -1 is returned, and the parse is tried again on the
		// next call.
		if (sernrInt == -1) try {
			sernrInt = Integer.parseInt(sernr.substring(2));
		} catch (Exception e){
			e.printStackTrace();
		}
		return sernrInt;
	}

	// *** getter and setter methods ***

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public InetAddress getHost() {
		return address;
	}

	public int getHttpPort() {
		return http_port;
	}

	public void setHttpPort(int http_port) {
		this.http_port = http_port;
	}

	public int getSshPort() {
		return ssh_port;
	}

	public void setSshPort(int ssh_port) {
		this.ssh_port = ssh_port;
	}

	public int getBmxTcpPort() {
		return bmx_tcp_port;
	}

	public void setBmxTcpPort(int bmx_tcp_port) {
		this.bmx_tcp_port = bmx_tcp_port;
	}

	public int getBmxUdpPort() {
		return bmx_udp_port;
	}

	public void setBmxUdpPort(int bmx_udp_port) {
		this.bmx_udp_port = bmx_udp_port;
	}
}
