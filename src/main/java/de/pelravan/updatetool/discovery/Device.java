package de.pelravan.updatetool.discovery;

import de.pelravan.updatetool.Ep3UpdateController;
import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.evbelor.net.mcast.utils.MCastGlobals;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import javax.swing.event.EventListenerList;

/**
 * A device found by its beacons. It is reachable while its last beacon is younger than a
 * minute; during the time setIgnoreSeconds sets (e.g. while it reboots after an update) its
 * beacons are ignored and its reachability is unknown. Devices with the same serial number
 * are equal.
 */
public class Device {

	/** without a beacon for this time (ms) a device is not reachable */
	private static final long TIMEOUT = 60000;

	private volatile EpDatagram lastDatagram;
	private volatile long lastBeacon;
	private volatile long ignoreUntil;
	private volatile boolean old;
	private EventListenerList listener = new EventListenerList();

	/**
	 * @param beacon
	 *            the first beacon of the device
	 */
	public Device(EpDatagram beacon) {
		lastDatagram = beacon;
		lastBeacon = System.currentTimeMillis();
	}

	/**
	 * takes a new beacon of the device (unless in the ignored time) and tells the
	 * listeners
	 */
	public void receivedBeacon(EpDatagram beacon) {
		if (System.currentTimeMillis() < ignoreUntil)
			return;
		lastDatagram = beacon;
		lastBeacon = System.currentTimeMillis();
		old = false;
		for (DeviceListener l : listener.getListeners(DeviceListener.class))
			l.receivedNewBeacon(beacon);
		fireDeviceUpdated();
	}

	/**
	 * ignores the beacons of the device for the given time
	 * 
	 * @param old
	 *            if true, the device counts as old (not active) until its next
	 *            beacon taken
	 */
	public void setIgnoreSeconds(int seconds, boolean old) {
		ignoreUntil = System.currentTimeMillis() + seconds * 1000L;
		this.old = old;
		fireDeviceUpdated();
	}

	private void fireDeviceUpdated() {
		for (DeviceListener l : listener.getListeners(DeviceListener.class))
			l.deviceUpdated(this, old);
	}

	public void addDeviceListener(DeviceListener l) {
		listener.add(DeviceListener.class, l);
	}

	public void removeDeviceListener(DeviceListener l) {
		listener.remove(DeviceListener.class, l);
	}

	public EpDatagram getLastDatagram() {
		return lastDatagram;
	}

	/**
	 * @return MCastGlobals.REACHABLE_UNKNOWN in the ignored time, else
	 *         REACHABLE_TRUE if the last beacon is younger than TIMEOUT, else
	 *         REACHABLE_FALSE
	 */
	public int isReachable() {
		long now = System.currentTimeMillis();
		if (now < ignoreUntil)
			return MCastGlobals.REACHABLE_UNKNOWN;
		return now - lastBeacon < TIMEOUT ? MCastGlobals.REACHABLE_TRUE : MCastGlobals.REACHABLE_FALSE;
	}

	/**
	 * @return false while the device counts as old (see setIgnoreSeconds)
	 */
	public boolean isActive() {
		return !old;
	}

	/**
	 * @return true if the device runs its rescue system
	 */
	public boolean isInRescueMode() {
		return (lastDatagram.getBody().getPropertyInteger(MCastGlobals.BODY_BEACON_FLAGS) & MCastGlobals.BMX_MCAST_FLAG_RESCUE_SYSTEM) != 0;
	}

	/**
	 * @return true if the device serves /update_ready (an update is being installed)
	 */
	public boolean isUpdatePresent() {
		return Ep3UpdateController.isUpdatePresent(this);
	}

	/**
	 * @return the version of the rescue system as "major.minor" (a device in rescue mode
	 *         announces the rescue system's version in its beacons)
	 */
	public String getRescueVersion() {
		return getVersion().replaceFirst("^(\\d+\\.\\d+).*", "$1");
	}

	/**
	 * @return the address of the device from its beacon
	 */
	public String getAddress() {
		return lastDatagram.getHeader().getInetAddress(MCastGlobals.HEADER_IP).getHostAddress();
	}

	/**
	 * @return the URL of the path on the web server of the device
	 */
	public URL getURL(String path) throws MalformedURLException {
		return new URL("http://" + getAddress() + ":" + (lastDatagram.getBody().getPropertyShort(MCastGlobals.BODY_BEACON_PORT_HTTP) & 0xffff) + path);
	}

	public int getSshPort() {
		return lastDatagram.getBody().getPropertyShort(MCastGlobals.BODY_BEACON_PORT_SSH) & 0xffff;
	}

	public String getName() {
		return lastDatagram.getBody().getPropertyString(MCastGlobals.BODY_BEACON_NAME);
	}

	/**
	 * @return the serial number as "BT" and ten digits
	 */
	public String getSernr() {
		return new DecimalFormat("BT0000000000").format(lastDatagram.getBody().getPropertyInteger(MCastGlobals.BODY_BEACON_SERIALNR));
	}

	/**
	 * @return the firmware version from the beacon
	 */
	public String getVersion() {
		return lastDatagram.getBody().getPropertyString(MCastGlobals.BODY_BEACON_VERSION);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Device && ((Device) o).getSernr().equals(getSernr());
	}

	@Override
	public int hashCode() {
		return getSernr().hashCode();
	}
}
