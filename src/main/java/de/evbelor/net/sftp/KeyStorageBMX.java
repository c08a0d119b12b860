package de.evbelor.net.sftp;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.utils.ByteConv;
import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.bmx.BMXListenerAdapter;

import java.security.SecureRandom;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Holt den privaten SSH-Schlüssel des Geräts über seine BMX-Verbindung (Befehl 123). Der
 * Schlüssel selbst ist mit dem IP-Control String des Geräts geschützt.
 */
public class KeyStorageBMX {

	private BMXConnection conn;
	private int version;
	private boolean forever;

	/**
	 * Konstruktor.
	 * 
	 * @param conn
	 *            die BMX-Verbindung zum Gerät; sie wird bei Bedarf geöffnet
	 * @param version
	 *            Version der Anfrage
	 */
	public KeyStorageBMX(BMXConnection conn, int version) {
		this(conn, version, false);
	}

	/**
	 * Konstruktor.
	 * 
	 * @param forever
	 *            true: das Öffnen der Verbindung wird wiederholt, bis sie steht (wie
	 *            BMXConnection.openSocket(true))
	 */
	public KeyStorageBMX(BMXConnection conn, int version, boolean forever) {
		this.conn = conn;
		this.version = version;
		this.forever = forever;
	}

	/**
	 * Fragt den Schlüssel beim Gerät an: acht zufällige geheime Bytes gehen mit der Anfrage
	 * hin, die Antwort trägt nach ihrem Kopf (16 Bytes, Länge des Schlüssels an [12-13]) die
	 * Bytes des Schlüssels, jedes mit secret[i % 8] XOR-verknüpft.
	 * 
	 * @return der Schlüssel, wie ihn das Gerät ablegt
	 */
	byte[] getPrivateKey() throws EvbeLorSftpException {
		if (!conn.isConnected() && !conn.openSocket(forever))
			throw new EvbeLorSftpException("No BMX connection to the device");
		final BlockingQueue<byte[]> answers = new ArrayBlockingQueue<byte[]>(1);
		BMXListenerAdapter listener = new BMXListenerAdapter() {
			@Override
			public void getCrypto(byte[] crypto) {
				answers.offer(crypto);
			}
		};
		byte[] secret = new byte[8];
		new SecureRandom().nextBytes(secret);
		byte[] answer;
		conn.addBMXListener(listener);
		try {
			conn.sendPacket(BMXPackets.constructBMXCrypto(secret, version, 0));
			answer = answers.poll(BMXConnection.SOCKET_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			answer = null;
		} finally {
			conn.removeBMXListener(listener);
		}
		if (answer == null)
			throw new EvbeLorSftpException("The device sent no SSH key");
		byte[] key = new byte[ByteConv.byte2short(answer, 12)];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) (answer[16 + i] ^ secret[i % 8]);
		return key;
	}
}
