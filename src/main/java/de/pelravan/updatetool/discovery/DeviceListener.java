package de.pelravan.updatetool.discovery;

import de.evbelor.net.mcast.packets.v2.EpDatagram;

import java.util.EventListener;

/**
 * listener informed about new beacons and changes of a {@link Device}
 */
public interface DeviceListener extends EventListener {

	/**
	 * the device sent a new beacon
	 */
	public void receivedNewBeacon(EpDatagram mcastResponse);

	/**
	 * the data of the device changed
	 * 
	 * @param old
	 *            true if the device counts as old (not active, e.g. while it
	 *            reboots after an update)
	 */
	public void deviceUpdated(Device device, boolean old);
}
