/*
 * Fetches a device's configuration files over the given protocol while it is being constructed,
 * then builds URLs that point at that device. The constructor picks the file paths, moving them
 * under /info for the cvm product, and then loadPorts reads the port config first. Only when that
 * config comes from yabusrc does it go on to read the serial number, firmware version, name and
 * EnOcean status, each from its own file. If no config file is found, the constructor throws.
 * getBaseURL and getURL use the host address and http_port set during loading, while
 * getComparableVersion stands alone.
 */
package de.evbelor.net;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostInformation extends BasicHostInformation {
	public final static String PATH_SERVLET_SECURITYMANAGER = "/webif/SecurityModule";
	public final static String PATH_SERVLET_UPNP_CONFIG     = "/web.upnp/config.jsp";
	public final static String PATH_SERVLET_UPNP_RADIO      = "/web.upnp/config_radio.jsp";
	/**
	 * These paths are not final because the constructor rewrites them per product before loadPorts
	 * runs.
	 */
	private String PATH_YABUSRC = "/yabusrc";
	private String PATH_SERNR = "/tmp/sernr";
	private String PATH_FW_VERSION = "/fw_version";
	private String PATH_NAME = "/name";
	private String PATH_ENOCEAN_STATUS = "/enocean_status";
	
	public HostInformation(final String host, final int port) throws IOException {
		this("http",host,port,null);
	}

	public HostInformation(final String protocol, final String host, final int port, final String product) throws IOException {
		this.protocol = protocol;
		this.product = product;
		
		// This must run before loadPorts so that the fetches use the /info paths.
		if ("cvm".equals(product)){
			PATH_YABUSRC = "/info"+PATH_YABUSRC;
			PATH_SERNR = "/info/sernr";
			PATH_FW_VERSION = "/info/fw_version";
			PATH_NAME = "/info/name";
			PATH_ENOCEAN_STATUS = "/info/enocean_status";
		}
		
		if (!loadPorts(host, port))
			throw new FileNotFoundException(PATH_YABUSRC + " and /bxdrc on " + host);
		// Applied after loading, so the files were read on the given port while later URLs use
		// 443.
		if ("https".equals(protocol)){
			setHttpPort(443);
		}
	}

	/**
	 * reads the ports and device infos from the host
	 * @throws IOException
	 */
	private boolean loadPorts(final String host, final int port) throws IOException {
		try {
			// If the lookup fails, address stays null and loading still continues.
			address = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// -1 means default both here (80) and in the URL constructor, which then uses the
		// protocol's default port.
		http_port = (port == -1 ? 80 : port);

		URL url = null;
		try {
			url = new URL(protocol, host, port, PATH_YABUSRC);
			System.out.println("reading "+url);
			// tcpport is true, so an http_port in the file cannot override the port just set.
			parseYabusrc(url.openConnection().getInputStream(),true);
		} catch (FileNotFoundException e){
			e.printStackTrace();
			// retry with /bxdrc
			try {
				url = new URL(protocol, host, port, "/bxdrc");
				System.out.println("reading "+url);
				// Success with /bxdrc returns at once, so sernr, fwVersion, epName and the EnOcean
				// fields stay unset.
				return parseYabusrc(url.openConnection().getInputStream(),true);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}

		BufferedReader br;
		// Each of the four reads below is independent: a failure is printed and leaves its field
		// as it was, and only the first line of each file is kept.
		try {
			url = new URL(getProtocol(), host, port, PATH_SERNR);
			br = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
			sernr = br.readLine();
			br.close();
		} catch (IOException e) {
			System.out.println(e.getClass()+": "+e.getMessage());
		}

		try {
			url = new URL(getProtocol(), host, port, PATH_FW_VERSION);
			br = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
			fwVersion = br.readLine();
			br.close();
		} catch (IOException e) {
			System.out.println(e.getClass()+": "+e.getMessage());
		}

		try {
			url = new URL(getProtocol(), host, port, PATH_NAME);
			br = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
			epName = br.readLine();
			br.close();
		} catch (IOException e) {
			System.out.println(e.getClass()+": "+e.getMessage());
		}

		try {
			url = new URL(getProtocol(), host, port, PATH_ENOCEAN_STATUS);
			br = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
			parseEnoceanStatus(br.readLine());
			br.close();
		} catch (IOException e) {
			System.out.println(e.getClass()+": "+e.getMessage());
		}

		return true;
	}

	public URL getBaseURL(){
		URL url = null;
		try {
			url = new URL(this.getProtocol(), address.getHostAddress(), http_port, "/");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	public URL getURL(String path) {
		// e.g. status.jsp becomes /status.jsp.
		if (!path.startsWith("/"))
			path = "/" + path;
		URL url = null;
		try {
			url = new URL(this.getProtocol(), address.getHostAddress(), http_port, path);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	/** transforms a version string like 1.4.40-pre1 to a comparable int
	 * @param version
	 * @return
	 */
	public static int getComparableVersion(final String version){
		// Lazily skips leading text, then reads major, minor, patch and an optional pre number;
		// e.g. 1.4.40 gives 0x010428FF and 1.4.40-pre1 gives 0x01042801, so the release compares
		// greater than pre1. A string that does not match yields 0xff.
		Pattern p = Pattern.compile(".*?(\\d*)\\.(\\d*).(\\d*)(?:-pre(\\d*))?");
		Matcher m = p.matcher(version);
		int retValue = 0xff;
		if (m.matches()){
			retValue |= Integer.parseInt(m.group(1)) << 24
			| Integer.parseInt(m.group(2)) << 16
			| Integer.parseInt(m.group(3)) << 8;
			// a pre-release takes its number in place of the final release's 0xff
			if (m.group(4) != null && m.group(4).length() > 0)
				retValue = retValue & ~0xff | Integer.parseInt(m.group(4));
		}
		return retValue;
	}

}
