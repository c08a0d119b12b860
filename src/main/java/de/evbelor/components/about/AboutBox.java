/*
 * Builds a white About panel with a header image and then one caption/value row per host property,
 * and opens it in a modal dialog with an OK button. The constructor reads every value from the
 * HostInformation once, so the rows are a snapshot. All rows share one GridBagConstraints whose
 * gridy is advanced after each row, so the order of add calls is the order of rows on screen.
 */
package de.evbelor.components.about;

import de.evbelor.components.JButtonBar;
import de.evbelor.net.HostInformation;
import de.evbelor.utils.localization.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutBox extends JPanel
{
	/**
	 * Layout cursor reused by every add call; its gridy is the next free row.
	 */
	private GridBagConstraints gbc;
	
	/**
	 * Captions are static and read when a box is built, so changing them affects only boxes
	 * created afterwards.
	 */
	public static String LABEL_NAME             = "Name";
	public static String LABEL_FIRMWARE			= "Firmware Version";
	public static String LABEL_SERIALNR         = "Serial Number";
	public static String LABEL_ENOCEAN_AVAILABLE= "EnOcean Available";
	public static String LABEL_ENOCEAN_BASEID   = "EnOcean Base ID";
	public static String LABEL_IPADDRESS        = "IP Address";
	public static String LABEL_PORT_HTTP        = "HTTP Port";
	public static String LABEL_PORT_SSH         = "SSH Port";
	public static String LABEL_PORT_BMX_TCP     = "BMX TCP Port";
	public static String LABEL_PORT_BMX_UDP     = "BMX UDP Port";
	public static String LABEL_JAVA_VERSION     = "Client Java";


	public AboutBox( HostInformation hostInfo )
	{
		setBackground(Color.WHITE);
		setLayout( new GridBagLayout() );
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(10,10,10,10);
		// The header image spans both columns; the rows after it use one column each.
		gbc.gridwidth = 2;
		ImageIcon icon = new ImageIcon( getClass().getClassLoader().getResource( "de/evbelor/components/about/AboutEvbeLor.png" ) );
		add( new JLabel( icon, JLabel.CENTER), gbc );
		++gbc.gridy;
		gbc.gridwidth = 1;
		add( LABEL_NAME,         hostInfo.getEpName());
		add( LABEL_FIRMWARE,     hostInfo.getFwVersion());
		add( LABEL_SERIALNR,     hostInfo.getSernr());
		// Both EnOcean rows appear only when the host reports EnOcean; without them IP Address
		// moves up, from row 6 to row 4, with the image on row 0.
		if (hostInfo.getEnOceanAvailable()) {
			add( LABEL_ENOCEAN_AVAILABLE, "true");
			add( LABEL_ENOCEAN_BASEID, hostInfo.getEnOceanBaseId());
		}
		add( LABEL_IPADDRESS,    hostInfo.getHost().getHostAddress());
		add( LABEL_PORT_HTTP,    Integer.toString(hostInfo.getHttpPort()));
		add( LABEL_PORT_SSH,     Integer.toString(hostInfo.getSshPort()));
		add( LABEL_PORT_BMX_TCP, Integer.toString(hostInfo.getBmxTcpPort()));
		add( LABEL_PORT_BMX_UDP, Integer.toString(hostInfo.getBmxUdpPort()));
		add( LABEL_JAVA_VERSION, System.getProperty("java.version"));
	}
	
	/**
	 * Replaces the captions with localized text; the two EnOcean captions are not touched and keep
	 * their current text.
	 */
	public static void adoptLocalization(Messages messages)
	{
		LABEL_NAME             = messages.getString("global.about.ep.name");
		LABEL_FIRMWARE         = messages.getString("global.about.ep.firmware");
		LABEL_SERIALNR         = messages.getString("global.about.ep.serialnr");
		LABEL_IPADDRESS        = messages.getString("global.about.ep.ipaddress");
		LABEL_PORT_HTTP        = messages.getString("global.about.ep.http.port");
		LABEL_PORT_SSH         = messages.getString("global.about.ep.ssh.port");
		LABEL_PORT_BMX_TCP     = messages.getString("global.about.ep.bmxtcp.port");
		LABEL_PORT_BMX_UDP     = messages.getString("global.about.ep.bmxudp.port");
		LABEL_JAVA_VERSION     = messages.getString("global.about.client.version");
	}

	
	/**
	 * Puts the caption in column 0 and the value in column 1 with a wider left gap, then moves to
	 * the next row; the insets are set here so the header's 10-pixel margin is not carried into
	 * the rows.
	 */
	private void add( String name, String value )
	{
		gbc.insets = new Insets(5, 5, 5, 0);
		gbc.gridx = 0;
		JLabel l = new JLabel( name, JLabel.LEFT );
		l.setForeground(Color.BLACK);
		add( l, gbc );
		gbc.insets = new Insets(5, 20, 5, 5);
		++gbc.gridx;
		l = new JLabel( value, JLabel.LEFT );
		l.setForeground(Color.BLACK);
		add( l, gbc );
		++gbc.gridy;		
	}
	
	public static void showDialog(Frame frame, HostInformation hostInfo)
	{
		// Modal dialog: setVisible(true) at the end returns only after OK hides and disposes it.
		final JDialog dlg = new JDialog(frame,"About",true);
		dlg.getContentPane().setLayout( new BorderLayout() );
		dlg.getContentPane().add( new AboutBox(hostInfo), BorderLayout.CENTER );
		AbstractAction okAction = new AbstractAction("OK"){
			public void actionPerformed(ActionEvent e)
			{
				dlg.setVisible(false);
				dlg.dispose();
			}
		};
		JButtonBar bar = new JButtonBar();
		bar.setRightButtons( okAction );
		dlg.getContentPane().add( bar, BorderLayout.SOUTH );
		dlg.pack();
		dlg.setLocationRelativeTo(frame);
		dlg.setVisible(true);
	}
}
