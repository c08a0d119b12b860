/*
 * Subclass of HostInformation with only constructors; the three-argument form passes a null
 * product on to the four-argument one.
 */
package de.evbelor.net;

import java.io.IOException;

public class ExtHostInformation extends HostInformation {
	public ExtHostInformation(final String protocol, final String host, final int port) throws IOException {
		this(protocol,host,port,null);
	}

	public ExtHostInformation(final String protocol, final String host, final int port, final String product) throws IOException {
		super(protocol,host,port,product);
	}

}
