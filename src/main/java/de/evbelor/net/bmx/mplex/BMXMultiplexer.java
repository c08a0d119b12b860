/*
 * Connects to one BMX instance as a client and, once its address table is complete, serves further
 * clients on a second port. Each client is an MPlexClientConnection that shares the upstream
 * handler. Telegram packets from the BMX are recorded in the address table and copied to every
 * connected client, and other packet types go to the base handling. The clients list is used by
 * the accept thread, the upstream packet handler and client disconnects, so each use locks on it.
 */
package de.evbelor.net.bmx.mplex;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.bmx.BMXConnectionHandler;
import de.evbelor.net.bmx.BMXListenerAdapter;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**Multiplexer Server.<br>
 * 
 *
 */
public class BMXMultiplexer {

	private BMXConnectionHandler handler;
	private Thread serverThread = null;
	private ArrayList<MPlexClientConnection> clients = new ArrayList<MPlexClientConnection>();
	
	public BMXMultiplexer(String bmxIP,int bmxPort,final int mbmxPort){
		BMXConnection con=new BMXConnection(bmxIP, bmxPort, "MPlex", 0, "") {
			@Override
			public void parsePacket(byte[] packetBuffer, int count) {
				// Pakettyp (Befehl) laden
				int command=packetBuffer[2] & 0xFF | (packetBuffer[3] & 0xFF)<<8;
				// The packet type is read little-endian from bytes 2 and 3, e.g. bytes 0x05, 0x00
				// give 5.
				switch (command) {
					// Telegramm: in die Adresstabelle uebernehmen und an alle Clients weiterreichen
					case BMXPackets.BMX_Telegram: {
						BMXTelegram telegram = new BMXTelegram(packetBuffer);
						// While addressTable is still null, the telegram is only passed on to the
						// clients.
						if(addressTable!=null) {
							addressTable.insertTelegram(telegram);
						}
						synchronized (clients) {
							for(MPlexClientConnection mClient : clients){
								mClient.sendPacket(packetBuffer);
							}
						}
						break;
					}
					default:
						super.parsePacket(packetBuffer, count);
						break;
				}
			}			
		};
		this.handler=new BMXConnectionHandler(con, 5000);
		this.handler.setConnectionStatus(this, 2, true);
		this.handler.getBMXConnection().addBMXListener(new BMXListenerAdapter(){
			@Override
			public void addressTableCompleted() {
				// nach einem Wiederaufbau der Verbindung laeuft der Server schon
				if (serverThread != null)
					return;
				System.out.println("addresstable complete... starting server thread.");
				try {
					// Clients are accepted only after the address table is complete, because
					// client connections answer questions and table requests from it.
					serverThread = new ServerThread(mbmxPort);
					serverThread.start();
				} catch (IOException e) {
					e.printStackTrace();
					// ohne seinen Port nimmt der Multiplexer keine Clients an
					System.exit(1);
				}
			}
		});
	}
	
	
	private void handleNewClient(Socket socket) throws IOException{
		try {
			// On disconnect this client removes itself from clients, so no further telegrams are
			// copied to it.
			MPlexClientConnection client = new MPlexClientConnection(socket, handler) {
				@Override
				protected void connectionInterrupted() {
					System.out.println("Connection Interrupted... destroying client socket");
					synchronized (clients) {
						clients.remove(this);
						System.out.println("Connected Clients: "+clients.size());
					}
				}
			};
			synchronized (clients) {				
				clients.add(client);
				System.out.println("Connected Clients: "+clients.size());
			}
		} catch (IOException e) {
			// If the connection cannot be built, the socket is closed and the client is never
			// added.
			e.printStackTrace();
			socket.close();
		}
	}

	public static void main(String[] args) {

		// Connects to a BMX on the local host at port 1735 and serves clients on port 1835.
		new BMXMultiplexer("127.0.0.1", 1735, 1835);
	}

	class ServerThread extends Thread{
		
		ServerSocket server;
		
		public ServerThread(int port) throws IOException{
			server = new ServerSocket(port);
		}
		
		@Override
		public void run() {
			Socket client = null;
			try {
				// The loop ends only when accept throws, which ends the thread after the stack
				// trace is printed.
				while( (client = server.accept()) != null){
					handleNewClient(client);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
