/*
 * Serves one client socket accepted by the multiplexer, using BMXConnection's packet handling for
 * the client side and sending requests to the shared upstream serverHandler. Connect and
 * disconnect packets switch online. Telegrams are either answered from the upstream address table
 * or forwarded upstream, and a table request streams the whole table back, followed by an end
 * packet. Setters that would reconfigure the connection are overridden to refuse, and a broken
 * socket is reported through connectionInterrupted.
 */
package de.evbelor.net.bmx.mplex;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.utils.ParserInterface;
import de.evbelor.net.bmx.BMXAddressTable;
import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.bmx.BMXConnectionHandler;
import de.evbelor.net.bmx.BMXConnectionThread;

import java.io.IOException;
import java.net.Socket;

public abstract class MPlexClientConnection extends BMXConnection {

	private BMXConnectionHandler serverHandler;

	public MPlexClientConnection(Socket socket,BMXConnectionHandler serverHandler) throws IOException{
		// The base gets no host or port, because the accepted socket is handed to con instead.
		super(null, 0,null,0,null);
		this.serverHandler=serverHandler;
		// der Thread liest sofort: parsePacket wartet, bis con gesetzt ist
		synchronized (this) {
			this.con = new BMXConnectionThread(this,socket);
		}
	}
	
	/**
	 * Called when the socket breaks; the multiplexer's implementation drops this connection from
	 * its client list.
	 */
	protected abstract void connectionInterrupted();

	/**
	 * Uses the same monitor as the constructor block, so packets are also handled strictly one at
	 * a time.
	 */
	public synchronized void parsePacket(byte[] pBuf,int datalen) {
		byte[] data;
		int pType = pBuf[2] & 0xFF | (pBuf[3] & 0xFF)<<8;
		switch (pType) {
		case BMXPackets.BMX_Identification:
			// The payload is datalen minus 9 bytes taken from offset 8; a datalen below 9 throws
			// NegativeArraySizeException.
			data = new byte[datalen - 9];
			System.arraycopy(pBuf, 8, data, 0, datalen - 9);
			// Byte 4 selects the identification kind; every branch only logs.
			switch (pBuf[4]) {
			case BMXPackets.IDENTIFICATION_NAME: 
				System.out.println("TODO: Identification Name \""
						+ new String(data) + "\"");
				break;
			case BMXPackets.IDENTIFICATION_VERSION: 
				System.out.println("TODO: Identification Version");
				break;
			case BMXPackets.IDENTIFICATION_PROTOCOL: 
				System.out.println("TODO: Identification Protocol");
				break;
			case BMXPackets.IDENTIFICATION_PROTOCOLVERSION: 
				System.out.println("TODO: Identification Protocol Version");
				break;
			}
			break;
		case BMXPackets.BMX_Connect: 
			System.out.println("Client is now listening for telegram events...");
			online=true;
			break;
		case BMXPackets.BMX_Disconnect: 
			System.out.println("Client is not listening for telegram events anymore...");
			online=false;
		break;
		case BMXPackets.BMX_Telegram:
			System.out.println("got telegram from client");
			BMXTelegram telegram=new BMXTelegram(pBuf);
			System.out.println(telegram.getStatusFunction());
			// Only the two question types are looked up locally; every other telegram goes
			// straight upstream.
			if(telegram.getStatusFunction()==BMXPackets.STATUS_TYPE_INT_FRAGE||telegram.getStatusFunction()==BMXPackets.STATUS_TYPE_INT_EX_FRAGE){
				System.out.println("interne Frage oder interne / externe Frage");
				BMXTelegram intanswer=serverHandler.getBMXConnection().getAddressTable().getTelegramForAddress(telegram.getAddress());
				// A stored telegram for the address answers the client directly, with no upstream
				// traffic.
				if(intanswer!=null){
					sendPacket(BMXPackets.constructTelegram(intanswer));
					break;
				}else{
					// An internal question with no stored answer is dropped, while an
					// internal/external one falls through to forwarding.
					if(telegram.getStatusFunction()==BMXPackets.STATUS_TYPE_INT_FRAGE){
						System.out.println("Kein Telegramm für interne Frage.");
						break;
					}
					System.out.println("Kein Telegramm für interne / externe Frage. Behandle Frage als Extern.");
				}
			}
			System.out.println("forwarding telegram...");
			// The client's packet is forwarded upstream unchanged.
			serverHandler.sendPacket(pBuf);
			break;
		case BMXPackets.BMX_GetTeleTable: {
			System.out.println("get Tele Tabelle");
			BMXAddressTable table = serverHandler.getBMXConnection().getAddressTable();
			if(table==null){
				System.out.println("Addresstable = null");
				break;
			}
			BMXTelegram[] tableArray = table.getCompleteTable();
			for(BMXTelegram mTele : tableArray){
				byte[] packetBuffer = BMXPackets.constructTelegram(mTele);
				// Overwrites the low byte of the type field so the client reads each telegram as a
				// table reply.
				packetBuffer[2] = BMXPackets.BMX_GetTeleTable;
				sendPacket(packetBuffer);
			}
			// Leeres Telegramm markiert das Ende der Tabelle
			byte[] packetBuffer=BMXPackets.constructTelegram(0,0,0,new byte[16]);
			packetBuffer[2] = BMXPackets.BMX_GetTeleTable;
			sendPacket(packetBuffer);
			
			System.out.println(
					"Returned " + table.getCompleteTable().length + " Telegrams");
		break;
		}
		default: 
			System.out.println("Unknown command: " + pType);
		break;
		}
	}
	
	@Override
	public void socketConnectionInterrupted() {
		System.out.println("Connection Interrupted... destroying client socket");
		connectionInterrupted();	
	}

	@Override
	public void setEnOceanOnline(boolean aktiv){
		// The setters below only log and change nothing, since this connection's settings are
		// fixed by the multiplexer; setOnline also returns false.
		System.err.println("It is not allowed to call setEnOceanOnline on a MPlexClientConnecton.");
	}

	@Override
	public void setEnOceanParser(ParserInterface mParser){
		System.err.println("It is not allowed to call setEnOceanParser on a MPlexClientConnecton.");		
	}

	@Override
	public void setUDPMonitorParser(ParserInterface mParser) {
		System.err.println("It is not allowed to call setUDPMonitorParser on a MPlexClientConnecton.");			
	}

	public void setServerHandler(BMXConnectionHandler serverHandler){
		System.err.println("It is not allowed to call setServerHandler on a MPlexClientConnecton.");
	}

	@Override
	public boolean setOnline(boolean set){
		System.err.println("It is not allowed to call setOnline on a MPlexClientConnecton.");
		return false;
	}
}
