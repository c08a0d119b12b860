/*
 * Shows found devices in a table and, below it, a card panel with the update panel for the
 * selected device. Beacons from the multicast thread reach receivedBeacon, which moves onto the
 * Swing event thread to add a device or refresh its row in the list behind the table model.
 * Selecting a row calls showDevice, which picks the card by the beacon type of the device's latest
 * datagram. main registers the tool with the multicast thread and shows it in a frame.
 */
package de.pelravan.updatetool;

import de.pelravan.updatetool.discovery.Device;
import de.evbelor.net.mcast.DatagramListener;
import de.evbelor.net.mcast.MulticastThread;
import de.evbelor.net.mcast.packets.v1.Beacon;
import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.evbelor.net.mcast.utils.MCastGlobals;
import de.evbelor.utils.localization.Messages;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The Update Tool: lists the devices found by their beacons (name, serial
 * number, address, firmware version) and shows the update panel of the
 * selected device, the Ep3UpdatePanel for evbeLor3/IPC3 (beacon type
 * BMX_MCAST_TYPE_EPV3), the Ep2UpdatePanel for the others.
 */
public class UpdateTool extends JPanel implements DatagramListener {

	public static Messages messages = new Messages("de.pelravan.updatetool.messages");

	/**
	 * These are message keys, not labels; getColumnName resolves them through messages, and their
	 * order gives the column indexes used in getValueAt.
	 */
	private static final String[] COLUMNS = { "UpdateTool.name", "UpdateTool.sernr", "UpdateTool.address", "UpdateTool.version" };

	/**
	 * Rows of the table in order of first beacon; receivedBeacon changes the list inside an
	 * invokeLater runnable on the event thread, where Swing also reads it.
	 */
	List<Device> devices = new ArrayList<Device>();
	AbstractTableModel model = new AbstractTableModel() {
		@Override
		public int getRowCount() {
			return devices.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return messages.getString(COLUMNS[column]);
		}

		@Override
		public Object getValueAt(int row, int column) {
			Device d = devices.get(row);
			switch (column) {
			case 0:
				return d.getName();
			case 1:
				return d.getSernr();
			case 2:
				return d.getAddress();
			// Column 3 and any higher index give the version.
			default:
				return d.getVersion();
			}
		}
	};
	private JTable table;
	private CardLayout cards;
	private JPanel updatePanels;
	private Ep3UpdatePanel ep3Panel;
	private Ep2UpdatePanel ep2Panel;

	/**
	 * @throws SocketException
	 *             if the controllers can't open their sockets
	 */
	public UpdateTool() throws SocketException {
		super(new BorderLayout());
		ep3Panel = new Ep3UpdatePanel(new Ep3UpdateController());
		ep2Panel = new Ep2UpdatePanel(new Ep2UpdateController());

		cards = new CardLayout();
		updatePanels = new JPanel(cards);
		// Added first, so this empty card shows until a device is selected.
		updatePanels.add(new JPanel(), "none");
		updatePanels.add(ep3Panel, "ep3");
		updatePanels.add(ep2Panel, "ep2");
		updatePanels.setPreferredSize(new Dimension(600, 480));

		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events of a selection change and the cleared selection,
				// where getSelectedRow is -1.
				if (!e.getValueIsAdjusting() && table.getSelectedRow() != -1) {
					showDevice(devices.get(table.getSelectedRow()));
				}
			}
		});
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(600, 120));

		add(scroll, BorderLayout.NORTH);
		add(updatePanels, BorderLayout.CENTER);
	}

	private void showDevice(Device d) {
		// Decided anew on each selection from the latest beacon, so a device whose beacon type
		// changed gets the other panel the next time it is selected.
		if (d.getLastDatagram().getHeader().getPropertyShort(MCastGlobals.HEADER_TYPE) == MCastGlobals.BMX_MCAST_TYPE_EPV3) {
			ep3Panel.setDevice(d);
			cards.show(updatePanels, "ep3");
		} else {
			ep2Panel.setDevice(d);
			cards.show(updatePanels, "ep2");
		}
	}

	/**
	 * lists a new device or hands the beacon to the known one
	 */
	@Override
	public void receivedBeacon(final EpDatagram datagram) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The new Device serves only as a lookup key: equals compares serial numbers, so a
				// known device is found even though this is a new object.
				Device d = new Device(datagram);
				int row = devices.indexOf(d);
				if (row == -1) {
					devices.add(d);
					model.fireTableRowsInserted(devices.size() - 1, devices.size() - 1);
				} else {
					// The known device may drop this beacon during its ignored time; its row is
					// refreshed either way.
					devices.get(row).receivedBeacon(datagram);
					model.fireTableRowsUpdated(row, row);
				}
			}
		});
	}

	/**
	 * Version 1 beacons, config datagrams and JSON datagrams do not affect the device list.
	 */
	@Override
	public void receivedBeacon(Beacon beacon) {
	}

	@Override
	public void receivedConfig(EpDatagram datagram, InetAddress address, int port) {
	}

	@Override
	public void receivedJSON(EpDatagram datagram, InetAddress address, int port) {
	}

	public static void main(String[] args) throws SocketException {
		UpdateTool tool = new UpdateTool();

		MulticastThread mcast = new MulticastThread(MulticastThread.DEFAULT_GROUP_ADDRESS, MulticastThread.DEFAULT_PORT, MCastGlobals.BMX_MCAST_TYPE_UPDATE_TOOL1, true);
		// Registered before start, so the tool gets beacons from the moment the thread runs.
		mcast.addListener(tool);
		mcast.start();

		JFrame frame = new JFrame(messages.getString("UpdateTool.title"));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(tool);
		frame.pack();
		frame.setVisible(true);
	}
}
