/*
 * Shows the same host header as the About panel followed by GSM modem status, in a modal dialog.
 * The static flags of GSMStatus decide what follows the header: a single message row when GSM is
 * not initiated or not available, or nine status rows that a background thread keeps current. That
 * thread calls GSMStatus.refresh with the host's base URL every 20 seconds and hands the label
 * update to the event dispatch thread, where normalizeName turns raw GSMStatus.STATUS entries into
 * display text. Polling lasts while the panel is visible, and showDialog hides it once the dialog
 * closes.
 */
package de.evbelor.components.about;

import de.pelravan.globals.gsm.GSMStatus;
import de.evbelor.components.JButtonBar;
import de.evbelor.net.HostInformation;
import de.evbelor.utils.localization.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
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

public class GSMStatusBox extends JPanel
{
	private GridBagConstraints gbc;
	
	public static String LABEL_NAME             = "Name";
	public static String LABEL_FIRMWARE			= "Firmware Version";
	public static String LABEL_SERIALNR         = "Serial Number";
	public static String LABEL_GSM_STATUS 		= "GSM Status";
	
	/**
	 * Value labels exist before layout so each refresh can change their text in place.
	 */
	private HostInformation hostInfo;
	private JLabel modem = new JLabel();
	private JLabel state = new JLabel();
	private JLabel pinState = new JLabel();
	private JLabel imei = new JLabel();
	private JLabel imsi = new JLabel();
	private JLabel provider = new JLabel();
	private JLabel service = new JLabel();
	private JLabel number = new JLabel();
	private JLabel signal = new JLabel();

	public GSMStatusBox( HostInformation hostInfo )
	{
		this.hostInfo = hostInfo;
		setBackground(Color.WHITE);
		setLayout( new GridBagLayout() );
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(10,10,10,10);
		gbc.gridwidth = 2;
		ImageIcon icon = new ImageIcon( getClass().getClassLoader().getResource( "de/evbelor/components/about/AboutEvbeLor.png" ) );
		add( new JLabel( icon, JLabel.CENTER), gbc );
		++gbc.gridy;
		gbc.gridwidth = 1;
		add( LABEL_NAME,         hostInfo.getEpName());
		add( LABEL_FIRMWARE,     hostInfo.getFwVersion());
		add( LABEL_SERIALNR,     hostInfo.getSernr());
		// Both early returns leave the polling thread unstarted, so the dialog shows a fixed
		// message row.
		if( !GSMStatus.INITIATED )
		{
			add(LABEL_GSM_STATUS, "GSM status not initiated.");
			return;
		}
		else if( !GSMStatus.GSM_AVAILABLE )
		{
			add(LABEL_GSM_STATUS, "No GSM modem installed.");
			return;
		}
		else
		{
			add( new JLabel("Modem"), modem );
			add( new JLabel("State"), state );
			add( new JLabel("PIN State"), pinState );
			add( new JLabel("IMEI"), imei );
			add( new JLabel("IMSI"), imsi );
			add( new JLabel("Provider"), provider );
			add( new JLabel("Service"), service );
			add( new JLabel("Number"), number );
			add( new JLabel("Signal"), signal );
		}
		startRefreshStatus();
	}
	
	private void startRefreshStatus()
	{
		new Thread()
		{
			public void run()
			{
				// A JPanel starts visible, so the loop runs from construction until the panel is
				// hidden; the check happens once per cycle, after the sleep.
				while(GSMStatusBox.this.isVisible())
				{
					try 
					{
						// The network refresh runs off the event thread; if it throws, the trace
						// is printed, the label update is skipped and the labels keep their last
						// text until the next cycle.
						GSMStatus.refresh( hostInfo.getBaseURL() );
						EventQueue.invokeLater( new Runnable()
						{
							public void run()
							{
								try
								{	
									refreshStatus();
								}
								catch (Exception e) { }
							}
						});
					}
					catch (Exception e) { e.printStackTrace(); }
					try { Thread.sleep(20000); } catch (InterruptedException e) { }
				}
			}
		}.start();
	}
	
	/**
	 * Each label reads one status key; the signal row joins two, e.g. att_level 3 and rssi 17 give
	 * "3 (17)", and a missing key shows as "-".
	 */
	private void refreshStatus()
	{
		modem.setText( normalizeName( "model" ) );
		state.setText( normalizeName( "state" ) );
		pinState.setText( normalizeName( "pin_state" ) );
		imei.setText( normalizeName( "imei" ) );
		imsi.setText( normalizeName( "imsi" ) );
		provider.setText(normalizeName("spn"));
		service.setText( normalizeName("gcap") );
		number.setText( normalizeName("cnum") );
		signal.setText( normalizeName("att_level") + " (" + normalizeName("rssi") + ")" );		
	}
	
	private String normalizeName( String key )
	{
		String value = GSMStatus.STATUS.get( key );
		if(value == null)
			return "-" ;

		if( "state".equals(key) ) {
			try
			{
				// Numeric states index the name table, e.g. "9" becomes MODEM_READY; non-numbers
				// and numbers outside 0 to 10 keep the raw value.
				int id = Integer.parseInt( value );
				//"0"-UNKNOWN, "1"-MODEM_FOUND, "2"-REQUEST_IMSI, "3"-WAIT_CALL_READY, "4"-REQUEST_CSCA, "5"-SET_CSCA, "6"-REQUEST_CNUM, "7"-INIT_DONE, "8"-CLEAR_ALL_SMS, "9"-MODEM_READY, "10"-SEND_SMS
				value = new String[]{"UNKNOWN", "MODEM_FOUND","REQUEST_IMSI", "WAIT_CALL_READY", "REQUEST_CSCA", "SET_CSCA", "REQUEST_CNUM", "INIT_DONE",
						             "CLEAR_ALL_SMS", "MODEM_READY", "SEND_SMS"}[id];
			}
			catch (Exception ignore)
			{
			}
		}

		if( "pin_state".equals(key) ) {
			if("'SIM PIN'".equals(value))
				value = "Waiting for PIN";
		}

		if( "spn".equals( key ) ) {
			// Cuts the last four characters, the suffix plus the one before it: "'Prov' (0)"
			// becomes "'Prov'", and the quote step below leaves Prov.
			if (value.endsWith("(0)"))
				value = value.substring(0, value.length()-4);
		}
		
		if( "cnum".equals( key ) ) {
			if(value.equals("'(null)' (0)"))
				value = "-";
		}
		if( "cnum".equals( key ) ) {
			// Same for the six-character tail: "'+123' (145)" becomes "'+123'", then +123.
			if (value.endsWith("(145)"))
				value = value.substring(0, value.length()-6);
		}
		// Removes one pair of enclosing single quotes, e.g. "'abc'" shows as abc.
		if( value.startsWith("'") && value.endsWith("'"))
			value = value.substring( 1, value.length()-1 );
		return value;
	}

	/**
	 * Only the three header captions are localized; the GSM status caption and the status row
	 * captions stay as written.
	 */
	public static void adoptLocalization(Messages messages)
	{
		LABEL_NAME             = messages.getString("global.about.ep.name");
		LABEL_FIRMWARE         = messages.getString("global.about.ep.firmware");
		LABEL_SERIALNR         = messages.getString("global.about.ep.serialnr");
	}

	private void add( String name, String value )
	{
		add( new JLabel(name), new JLabel(value) );
	}
	
	/**
	 * Same two-column row placement as in the About panel, but taking ready labels so the status
	 * labels can be kept as fields.
	 */
	private void add( JLabel jname, JLabel jvalue )
	{
		gbc.insets = new Insets(5, 5, 5, 0);
		gbc.gridx = 0;
		jname.setHorizontalAlignment(JLabel.LEFT);
		jname.setForeground(Color.BLACK);
		add( jname, gbc );
		gbc.insets = new Insets(5, 20, 5, 5);
		++gbc.gridx;
		jvalue.setHorizontalAlignment(JLabel.LEFT);
		jvalue.setForeground(Color.BLACK);
		add( jvalue, gbc );
		++gbc.gridy;		
	}
	
	public static void showDialog(Frame frame, HostInformation hostInfo)
	{
		final JDialog dlg = new JDialog(frame,"About GSM",true);
		dlg.getContentPane().setLayout( new BorderLayout() );
		GSMStatusBox box = new GSMStatusBox(hostInfo);
		dlg.getContentPane().add( box, BorderLayout.CENTER );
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
		// Because the dialog is modal this call blocks, so the box is hidden only after the dialog
		// is gone.
		dlg.setVisible(true);
		// Dialog geschlossen (OK oder Fenster): der Abfrage-Thread endet nach seiner Pause
		box.setVisible(false);
	}

}
