package de.evbelor.net.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;

import javax.swing.event.EventListenerList;

/**
 * Die SFTP-Verbindung zu einem Gerät: als root mit dem privaten Schlüssel des Geräts, den
 * KeyStorageBMX über BMX holt und den der IP-Control String des Geräts entsperrt.
 */
public class SftpContainer {

	/**
	 * Datei der bekannten Host-Schlüssel (wie bei OpenSSH); Einstellung evbelor.known_hosts
	 */
	public static String KNOWN_HOSTS = System.getProperty("evbelor.known_hosts", System.getProperty("user.home") + "/.ssh/known_hosts");

	private String host;
	private int sshPort;
	private KeyStorageBMX keyStorage;
	private Session session;
	private ChannelSftp channel;
	private FileInterface fileInterface;

	protected EventListenerList listeners = new EventListenerList();

	/**
	 * Konstruktor.
	 * 
	 * @param host
	 *            das Gerät
	 * @param sshPort
	 *            sein SSH-Port
	 * @param keyStorage
	 *            liefert den Schlüssel
	 */
	public SftpContainer(String host, int sshPort, KeyStorageBMX keyStorage) {
		this.host = host;
		this.sshPort = sshPort;
		this.keyStorage = keyStorage;
	}

	/**
	 * Baut die Verbindung auf: holt den Schlüssel, entsperrt ihn mit dem IP-Control String und
	 * meldet sich als root an. Danach ist der Container bereit.
	 */
	public void init(String ipControlString) throws EvbeLorSftpException {
		byte[] key = keyStorage.getPrivateKey();
		try {
			JSch jsch = new JSch();
			// ein falscher IP-Control String scheitert hier
			jsch.addIdentity("evbeLor " + host, key, null, ipControlString.getBytes());
			// der Host-Schlüssel des Geräts ist vorher nicht bekannt: beim ersten Mal wird er in
			// KNOWN_HOSTS vermerkt, danach muss das Gerät ihn vorweisen
			File knownHosts = new File(KNOWN_HOSTS).getAbsoluteFile();
			// The absolute path always has a parent; mkdirs and createNewFile leave existing
			// directories and files untouched.
			knownHosts.getParentFile().mkdirs();
			knownHosts.createNewFile();
			jsch.setKnownHosts(knownHosts.getPath());
			// The known_hosts entry is looked up in OpenSSH form: the bare host on port 22,
			// otherwise "[host]:port", for example "[host]:2222".
			HostKey[] known = jsch.getHostKeyRepository().getHostKey(sshPort == 22 ? host : "[" + host + "]:" + sshPort, null);
			final Session session = jsch.getSession("root", host, sshPort);
			// An empty lookup means no key is recorded for this host and port, so only this first
			// connect skips checking; with "yes", a key that differs from the recorded one makes
			// connect fail.
			session.setConfig("StrictHostKeyChecking", known.length == 0 ? "no" : "yes");
			session.connect();
			ChannelSftp channel;
			try {
				channel = (ChannelSftp) session.openChannel("sftp");
				channel.connect();
			} catch (JSchException e) {
				// Dropping the session when the channel fails leaves no half-open login. The
				// fields are set only after both connects succeed.
				session.disconnect();
				throw e;
			}
			this.session = session;
			this.channel = channel;
			fileInterface = new SftpTransfer(channel);
			// Polls once a second. When the session drops, including through close(), it notifies
			// listeners once and ends.
			new Thread("sftp " + host) {
				@Override
				public void run() {
					// wartet, bis die Sitzung wegfällt
					while (session.isConnected())
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							break;
						}
					for (SftpContainerListener l : listeners.getListeners(SftpContainerListener.class))
						l.sftpConnectionUnready();
				}
			}.start();
		} catch (JSchException e) {
			throw new EvbeLorSftpException("SFTP connection to " + host + " failed: " + e.getMessage());
		} catch (IOException e) {
			throw new EvbeLorSftpException("known hosts " + KNOWN_HOSTS + ": " + e.getMessage());
		}
		// Ready is only fired after a complete connect; a failed init fires nothing.
		for (SftpContainerListener l : listeners.getListeners(SftpContainerListener.class))
			l.sftpConnectionReady();
	}

	/**
	 * Liefert den Zugriff auf die Dateien des Geräts, null vor dem ersten init.
	 */
	public FileInterface getFileInterface() {
		return fileInterface;
	}

	/**
	 * Beendet die Verbindung; danach ist der Container nicht mehr bereit.
	 */
	public void close() {
		// Only disconnects; the watcher thread notices within about a second and reports unready.
		if (session != null)
			session.disconnect();
	}

	/**
	 * @return true, wenn die Verbindung steht
	 */
	public boolean isReady() {
		// channel is set together with session, so a non-null session means a non-null channel.
		return session != null && session.isConnected() && channel.isConnected();
	}

	public void addSftpContainerListener(SftpContainerListener l) {
		listeners.add(SftpContainerListener.class, l);
	}

	public void removeSftpContainerListener(SftpContainerListener l) {
		listeners.remove(SftpContainerListener.class, l);
	}
}
