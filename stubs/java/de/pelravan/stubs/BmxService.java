/*
 * Stand-in for the BMX server of an evbeLor device (see README): the TCP service on bmxPort
 * that BMXConnection talks to. It keeps the device's state table and history: a telegram
 * write is stored with the device's date and sent to every online client, a read is answered
 * from the state table; it answers ping, authentication, state table (cmd 6), trace list
 * (cmd 43), GetSystem/SetSystem and the job store (cmd 100-105, 110, see JobStore), and hands
 * out the SSH key (cmd 123). There is no KNX bus behind it. Part of DeviceStandIn.
 */
package de.pelravan.stubs;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.utils.ByteConv;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BmxService implements Closeable {

	// Format des Datums bei GetSystem/SetSystem EP_TIME, wie Ep3UpdateController es sendet
	private static final String TIME_FORMAT = "dd.MM.yyyy HH:mm:ss";

	private DeviceStandIn device;
	private ServerSocket server;
	private List<Client> clients = new CopyOnWriteArrayList<Client>();
	// Zustandstabelle (Adresse -> letztes Schreib-Telegramm) und Historie, für alle Clients
	private Map<Integer, byte[]> stateTable = new LinkedHashMap<Integer, byte[]>();
	private List<byte[]> history = new ArrayList<byte[]>();
	// die Jobs des Geräts (Befehle 100-105)
	private JobStore jobs;
	// Abstand der Geräteuhr zur Systemuhr in ms (SetSystem EP_TIME)
	private long clockOffset = 0;

	/**
	 * Öffnet den BMX-Port des Geräts und nimmt ab sofort Verbindungen an, jede in einem eigenen
	 * Thread.
	 */
	public BmxService(DeviceStandIn device) throws IOException {
		this.device = device;
		jobs = new JobStore(device);
		server = new ServerSocket(device.getInt("bmxPort", 1735));
		new Thread("bmx " + server.getLocalPort()) {
			@Override
			public void run() {
				while (!server.isClosed())
					try {
						new Client(server.accept()).start();
					} catch (IOException e) {
						// geschlossen
					}
			}
		}.start();
	}

	/**
	 * Eine Verbindung eines BMX-Clients.
	 */
	private class Client extends Thread {

		private Socket socket;
		private OutputStream out;
		private volatile boolean online = false;

		Client(Socket socket) throws IOException {
			super("bmx client " + socket.getRemoteSocketAddress());
			this.socket = socket;
			out = socket.getOutputStream();
			clients.add(this);
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (!socket.isClosed()) {
					byte[] packet = new byte[4];
					in.readFully(packet);
					int length = ByteConv.byte2short(packet, 0);
					if (length < 4)
						break;
					byte[] rest = packet;
					packet = new byte[length];
					System.arraycopy(rest, 0, packet, 0, 4);
					in.readFully(packet, 4, length - 4);
					handle(packet);
				}
			} catch (IOException e) {
				// Verbindung beendet
			}
			disconnect();
		}

		/**
		 * Beantwortet ein Paket des Clients, je Befehl ein Zweig.
		 */
		private void handle(byte[] packet) throws IOException {
			int command = ByteConv.byte2short(packet, 2);
			switch (command) {
			case BMXPackets.BMX_Identification:
				if (packet[4] == BMXPackets.IDENTIFICATION_NAME)
					System.out.println("bmx: client " + ByteConv.byte2string(packet, 8, packet.length - 8));
				break;
			case BMXPackets.BMX_Connect:
				online = true;
				break;
			case BMXPackets.BMX_Disconnect:
				online = false;
				break;
			case BMXPackets.BMX_Telegram:
				telegram(this, packet);
				break;
			case BMXPackets.BMX_GetTeleTable:
				sendList(stateTable(), BMXPackets.BMX_GetTeleTable);
				break;
			case BMXPackets.BMX_Ping:
				send(BMXPackets.constructPongPacket());
				break;
			case BMXPackets.BMX_Pong:
				break;
			case BMXPackets.BMX_GetSystem:
				getSystem(packet[4]);
				break;
			case BMXPackets.BMX_SetSystem:
				setSystem(packet[4], new String(packet, 8, packet.length - 8, ByteConv.iso88591).trim());
				break;
			case BMXPackets.BMX_TraceListe:
				sendList(history(), BMXPackets.BMX_TraceListe);
				break;
			case BMXPackets.BMX_AutoPossibility:
				for (byte[] answer : jobs.libraries())
					send(answer);
				break;
			case BMXPackets.BMX_AutoListe:
				for (byte[] answer : jobs.list())
					send(answer);
				break;
			case BMXPackets.BMX_GetAutoItem:
				send(jobs.get(packet));
				break;
			case BMXPackets.BMX_StoreAutoItem:
			case BMXPackets.BMX_AddAutoItem:
			case BMXPackets.BMX_DeleteAutoItem:
				byte[] answer = command == BMXPackets.BMX_DeleteAutoItem ? jobs.delete(packet) : jobs.put(packet);
				if (answer == null)
					break;
				send(answer);
				// die Änderung allen Clients melden (Befehl 110)
				for (Client c : clients)
					try {
						c.send(JobStore.CHANGED);
					} catch (IOException e) {
						c.disconnect();
					}
				break;
			case BMXPackets.BMX_Authentication:
				String loginId = new String(packet, 5, packet.length - 5, ByteConv.iso88591);
				if (packet[4] != 0 && !device.isLoginId(loginId)) {
					System.out.println("bmx: unknown login id, disconnecting");
					send(BMXPackets.constructDisconnectPacket());
					socket.close();
				}
				break;
			case BMXPackets.BMX_Crypto:
				send(crypto(packet, device.sshKey()));
				break;
			default:
				System.out.println("bmx: command " + command + " not supported");
			}
		}

		/**
		 * Beantwortet GetSystem für EP_TIME und die Seriennummer: Befehl 30, Parameter als
		 * UINT32, dann der Wert als Text mit abschließender 0.
		 */
		private void getSystem(int param) throws IOException {
			String value;
			if (param == BMXPackets.BMX_GetSystem_EP_TIME)
				value = new SimpleDateFormat(TIME_FORMAT).format(new Date(now()));
			else if (param == BMXPackets.BMX_GetSystem_SERNR)
				value = String.format("BT%010d", device.getInt("sernr", 1234));
			else {
				System.out.println("bmx: GetSystem " + param + " not supported");
				return;
			}
			send(BMXPackets.constructGetSystem(param, value));
		}

		/**
		 * Sendet die Telegramme mit dem Befehl command, dann das leere Telegramm als Ende.
		 */
		private void sendList(List<byte[]> telegrams, int command) throws IOException {
			for (byte[] t : telegrams)
				send(copy(t, command));
			send(copy(BMXPackets.constructTelegram(0, 0, 0, new byte[16]), command));
		}

		private void send(byte[] packet) throws IOException {
			synchronized (out) {
				out.write(packet);
				out.flush();
			}
		}

		private void disconnect() {
			clients.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Schreiben (Funktion 2 oder 6): mit dem Datum des Geräts in Zustandstabelle und Historie
	 * ablegen und an alle Clients senden, die online sind. Lesen (Funktion 0 oder 3): dem
	 * Fragenden aus der Zustandstabelle antworten.
	 */
	private void telegram(Client asker, byte[] packet) throws IOException {
		int address = ByteConv.byte2short(packet, 4);
		int function = (packet[16] >> 4) & 0x07;
		if (function == BMXPackets.STATUS_TYPE_INT_SCHALT || function == BMXPackets.STATUS_TYPE_EXT_SCHALT) {
			byte[] stored = copy(packet, BMXPackets.BMX_Telegram);
			System.arraycopy(ByteConv.long2byte64(Double.doubleToLongBits(now() / 1000d)), 0, stored, 8, 8);
			synchronized (this) {
				stateTable.put(address, stored);
				history.add(stored);
			}
			for (Client c : clients)
				if (c.online)
					try {
						c.send(stored);
					} catch (IOException e) {
						c.disconnect();
					}
		} else if (function == BMXPackets.STATUS_TYPE_INT_FRAGE || function == BMXPackets.STATUS_TYPE_INT_EX_FRAGE) {
			byte[] stored;
			synchronized (this) {
				stored = stateTable.get(address);
			}
			if (stored != null)
				asker.send(stored);
		}
	}

	private synchronized List<byte[]> stateTable() {
		return new ArrayList<byte[]>(stateTable.values());
	}

	private synchronized List<byte[]> history() {
		return new ArrayList<byte[]>(history);
	}

	/**
	 * SetSystem: stellt die Uhr des Geräts (EP_TIME, Text im TIME_FORMAT).
	 */
	private void setSystem(int param, String value) {
		if (param != BMXPackets.BMX_SetSystem_EP_TIME) {
			System.out.println("bmx: SetSystem " + param + " not supported");
			return;
		}
		try {
			clockOffset = new SimpleDateFormat(TIME_FORMAT).parse(value).getTime() - System.currentTimeMillis();
			System.out.println("bmx: time set to " + value);
		} catch (ParseException e) {
			System.out.println("bmx: bad time " + value);
		}
	}

	/**
	 * Liefert die Zeit der Geräteuhr in ms seit 1.1.1970.
	 */
	private long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	/**
	 * Antwort auf den Befehl 123: der Kopf der Anfrage mit der Länge des Schlüssels an [12-13],
	 * dann der Schlüssel, jedes Byte mit secret[i % 8] XOR-verknüpft; die acht geheimen Bytes
	 * liegen an den festen Stellen der Anfragedaten, an die BMXPackets.constructBMXCrypto sie
	 * setzt.
	 */
	private static byte[] crypto(byte[] packet, byte[] key) {
		int[] pos = { 0x4b, 0x40, 0x2a, 0x07, 0x28, 0xbb, 0xf9, 0x65 };
		byte[] answer = new byte[16 + key.length];
		System.arraycopy(packet, 0, answer, 0, 16);
		ByteConv.short2byte(answer, 0, answer.length);
		ByteConv.short2byte(answer, 12, key.length);
		for (int i = 0; i < key.length; i++)
			answer[16 + i] = (byte) (key[i] ^ packet[16 + pos[i % 8]]);
		return answer;
	}

	/**
	 * Liefert eine Kopie des Pakets mit dem Befehl command.
	 */
	private static byte[] copy(byte[] packet, int command) {
		byte[] copy = packet.clone();
		copy[2] = (byte) command;
		return copy;
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Client c : clients)
			c.disconnect();
	}
}
