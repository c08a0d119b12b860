/*
 * Runs the client side of a BMX server session: it opens a TCP connection through
 * BMXConnectionThread, announces the client, optionally authenticates, and turns incoming frames
 * into callbacks on registered IBMXListener objects. Outgoing data goes through sendPacket, which
 * writes to the current connection thread and echoes every packet to listeners through
 * sentBMXData. Incoming frames arrive on the connection thread, which answers ping and pong itself
 * and hands all other frames to parsePacket, where the command field decides how the payload is
 * cut up. An optional BMXAddressTable is filled from table answers and from every telegram. When
 * the link fails, socketConnectionInterrupted starts a background thread that reconnects, goes
 * online again and requests the address table anew.
 */
package de.evbelor.net.bmx;

import de.pelravan.globals.HexUtils;
import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;
import de.pelravan.globals.utils.ByteConv;
import de.pelravan.globals.utils.ParserInterface;
import de.evbelor.net.bmx.interfaces.IBMXConnection;
import de.evbelor.net.bmx.interfaces.IBMXListener;

import java.util.Date;

import javax.swing.event.EventListenerList;

/**
 * Holds the connection settings, the server identification answers, the online flags and the
 * listener list; con is replaced on every open, so the state kept here outlives individual
 * sockets.
 */
public class BMXConnection implements IBMXConnection {

    /**
     * All three are milliseconds and public and mutable: PING_DELAY is the wait between a ping and
     * the pong check, SOCKET_TIMEOUT the read timeout set on each socket, RECONNECT_TIME the pause
     * before each reconnect round in socketConnectionInterrupted.
     */
    public static int PING_DELAY = 15000;
    public static int SOCKET_TIMEOUT = 30000;
    public static int RECONNECT_TIME = 10000;

    protected String hostname;
    protected int port;
    protected String clientname;
    /**
     * A loginType of 0 means openSocket sends no authentication packet; any other value sends one
     * together with loginId.
     */
    protected int loginType;
    protected String loginId;

    /**
     * Set only by setOnline; losing the socket leaves it unchanged.
     */
    protected boolean online = false;
    /**
     * Remembers the wanted EnOcean state; openSocket sends the raw connect packet again whenever
     * it is true, so the choice carries over reconnects.
     */
    protected boolean enocean_online = false;
    /**
     * Null until the first openSocket, then replaced by a fresh thread object on every call.
     */
    protected BMXConnectionThread con;
    /**
     * Null until enableAdressTable creates it; nothing here sets it back to null afterwards.
     */
    protected BMXAddressTable addressTable;
    protected ParserInterface enOceanParser;
    protected ParserInterface udpParser;

    /**
     * Filled from identification answers in parsePacket; each stays null until its matching answer
     * arrives.
     */
    private String serverName;
    private String serverVersion;
    private String protocol;
    private double protocolVersion;

    /**
     * getListeners returns a new array on each call, so a listener added or removed during a
     * dispatch loop only takes part from the next dispatch on.
     */
    protected EventListenerList bmxListeners = new EventListenerList();

    public BMXConnection(String hostname, int port, String clientname,
                         int loginType, String loginId) {
        this.hostname = hostname;
        this.port = port;
        this.clientname = clientname;
        this.loginType = loginType;
        this.loginId = loginId;
    }

    public void setEnOceanParser(ParserInterface pi) {
        this.enOceanParser = pi;
    }

    public void setUDPMonitorParser(ParserInterface pi) {
        this.udpParser = pi;
    }

    /**
     * Reflects only the last setOnline call; isConnected instead reports whether the current
     * connection thread is still running.
     */
    public boolean isOnline() {
        return this.online;
    }

    /**
     * False before the first openSocket, and false again once the reading thread of the current
     * connection has ended.
     */
    public boolean isConnected() {
        if(con == null) return false;
        return con.isAlive();
    }

    public boolean getEnOceanStatus() {
        return this.enocean_online;
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls send no duplicate connect or
     * disconnect packets; the flag is stored even without a connection, in which case sendPacket
     * only notifies listeners.
     */
    public void setEnOceanOnline(boolean state) {
        if (this.enocean_online == state) return;
        this.enocean_online = state;
        if (state) {
            sendPacket(BMXPackets.constructEnOcean(BMXPackets.BMX_EnOcean_RAW_CONNECT, new byte[0]));
        } else {
            sendPacket(BMXPackets.constructEnOcean(BMXPackets.BMX_EnOcean_RAW_DISCONNECT, new byte[0]));
        }
    }

    /**
     * Erzeugt eine neue leere Adresstabelle, und fordert diese vom Server an.
     * Sobald die Tabelle vollständig ist, wird
     * IBMXListener.addressTableCompleted aufgerufen.
     * Der Fortschritt der Anfrage wird durch
     * IBMXListener.addressTableStatus(int eintraege_gesamt, int
     * eintraege_empfangen) dokumentiert.
     */
    public void enableAdressTable() throws IllegalStateException {
        enableAdressTable(true);
    }


    /**
     * Erzeugt eine neue leere Adresstabelle, und fordert diese vom Server an,
     * wenn requestTable gesetzt ist.
     * Sobald die Tabelle vollständig ist, wird
     * IBMXListener.addressTableCompleted aufgerufen.
     * Der Fortschritt der Anfrage wird durch
     * IBMXListener.addressTableStatus(int eintraege_gesamt, int
     * eintraege_empfangen) dokumentiert.
     */
    public void enableAdressTable(boolean requestTable) throws IllegalStateException {
        // Online is required first, otherwise IllegalStateException; a second call keeps the
        // existing table and sends no new request.
        if (!isOnline()) {
            throw new IllegalStateException(
                    "Socket must be set online first! (BMXConnection.setOnline(true)");
        }
        if (addressTable != null) {
            System.out.println("address table already created");
            return;
        }
        System.out.println("creating address table");
        addressTable = new BMXAddressTable(this);

        // With requestTable false the table starts empty and fills only from telegrams passed to
        // sendTelegramToListeners.
        if (requestTable) {
            System.out.println("initiating address table");
            sendPacket(BMXPackets.constructGetTeleTabelle());
        }
    }

    /**
     * Gibt eine Referenz auf die Adresstabelle zurück. ACHTUNG: Kann null sein
     * (enableAdressTable nicht aufgerufen)!
     */
    public BMXAddressTable getAddressTable() {
        return this.addressTable;
    }

    public boolean addressTableEnabled() {
        if (addressTable != null)
            return true;
        return false;
    }

    /**
     * Precondition: enableAdressTable must have run, since addressTable is used here without a
     * null check.
     */
    public boolean addressTableIsCompleted() {
        return this.addressTable.isCompleted();
    }

    public void addBMXListener(IBMXListener listener) {
        bmxListeners.add(IBMXListener.class, listener);
    }

    public void removeBMXListener(IBMXListener listener) {
        bmxListeners.remove(IBMXListener.class, listener);
    }

    /**
     * Runs on the connection thread for each complete frame other than ping and pong; data holds
     * exactly one frame with its little-endian length in bytes 0 and 1, and an exception thrown
     * here is caught and printed by the caller, which abandons only that frame.
     */
    @Override
    public void parsePacket(byte[] data, int length) {
        // Bytes 2 and 3 form a little-endian command: for example 0x05 followed by 0x01 gives
        // 0x0105.
        int command = data[2] & 0xFF, secondByte = data[3] & 0xFF;
        /** Befehl des Pakets ermitteln */
        command = (secondByte << 8) | command;
        switch (command) {
            case BMXPackets.BMX_Identification: {
                // Byte 4 selects which identification value this is; the text runs from byte 8 up
                // to, but not including, the last frame byte, so a 20-byte frame yields 11 bytes
                // at indices 8 to 18.
                byte[] pdata = new byte[length - 9];
                System.arraycopy(data, 8, pdata, 0, length - 9);
                switch (data[4]) {
                    case BMXPackets.IDENTIFICATION_NAME: {
                        this.serverName = new String(pdata);
                        break;
                    }
                    case BMXPackets.IDENTIFICATION_VERSION: {
                        this.serverVersion = new String(pdata);
                        break;
                    }
                    case BMXPackets.IDENTIFICATION_PROTOCOL: {
                        this.protocol = new String(pdata);
                        break;
                    }
                    // Surrounding whitespace is trimmed first; a value that is still not numeric
                    // throws NumberFormatException.
                    case BMXPackets.IDENTIFICATION_PROTOCOLVERSION: {
                        this.protocolVersion = Double.parseDouble(new String(
                                pdata).trim());
                        break;
                    }
                }
                break;
            }

            // A server disconnect closes the session, which sends the offline and disconnect
            // packets, and then starts the same reconnect cycle as a lost socket.
            case BMXPackets.BMX_Disconnect: {
                System.out.println("Got disconnect. Authentication not yet enabled?");
                closeSocket();
                socketConnectionInterrupted();
                break;
            }
            case BMXPackets.BMX_Telegram: {
                sendTelegramToListeners(new BMXTelegram(data));
                break;
            }
            case BMXPackets.BMX_GetTeleTable: {
                // Table answers use the second BMXTelegram constructor; a telegram with address 0
                // and date 0 is the end marker and completes the table, any other telegram is
                // stored.
                BMXTelegram t = new BMXTelegram(data, true);
                // Dies ist das End-Telegram der Tabelle
                if (t.getAddress() == 0 && t.getDate() == 0) {
                    if (this.addressTable != null)
                        this.addressTable.addressTableCompleted();
                    addressTableCompleted();
                }
                // Ansonsten das Telegram an BMXAddressTable weiterreichen
                else {
                    if (this.addressTable != null)
                        addressTable.insertTelegram(t);
                }
                // Listeners receive every table telegram, the end marker included.
                this.sendTelegramToListeners(t);
                break;
            }
            case BMXPackets.BMX_BusOnline: {
                break;
            }
            case BMXPackets.BMX_BusOffline: {
				System.err.println("Bus offline");
                break;
            }
            case BMXPackets.BMX_Ping: {
            	System.err.println("got ping... sending pong");
                /** Ping -> Pong */
                this.sendPacket(BMXPackets.constructPongPacket());
                break;
            }
            case BMXPackets.BMX_Pong: {
            	System.err.println("got pong...");
                break;
            }
            case BMXPackets.BMX_GetSystem: {
                // Four bytes from offset 4 hold the media id; the name is read from offset 8 until
                // a zero byte or index 254, each byte mapped straight to a char.
                int mediaID = ByteConv.byte2long(data, 4);
                StringBuffer name = new StringBuffer();
                for (int i = 8; i < 255; i++) {
                    if (data[i] == 0)
                        break;
                    name.append((char) data[i]);
                }
                // Abfrage aller Listener
                IBMXListener ll[] = bmxListeners
                        .getListeners(IBMXListener.class);
                // sende an alle Listener
                for (IBMXListener listener : ll)
                    listener.getSystem(mediaID, name.toString());
                break;
            }
            case BMXPackets.BMX_TraceListe: {
                // Ein Packet ist im Raum

                BMXTelegram bb = new BMXTelegram(data, true);

                IBMXListener ll[] = bmxListeners
                        .getListeners(IBMXListener.class);
                for (IBMXListener listener : ll)
                    listener.getTraceListe(bb);
                break;
            }
            case BMXPackets.BMX_Config: {
                // Konfig Ausgabe
                IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
                for (IBMXListener listener : ll)
                    listener.setConfig(data, length);
                break;
            }
            case BMXPackets.BMX_AutoPossibility: {
                // Bytes 4 to 7 carry the LibID and the text runs from byte 8 to the second-to-last
                // byte; data.length equals the frame length here because the connection thread
                // passes an exactly sized copy.
                byte[] libid = new byte[4];
                System.arraycopy(data, 4, libid, 0, 4);

                byte[] bytestring = new byte[data.length - 9];
                System.arraycopy(data, 8, bytestring, 0, data.length - 9);

                IBMXListener ll[] = bmxListeners
                        .getListeners(IBMXListener.class);
                for (IBMXListener listener : ll)
                    listener.getAutoPossibility(new LibID(libid), new String(
                            bytestring));

                break;
            }
            case BMXPackets.BMX_AutoListe: {
                // Liste der in der Datenbank gespeicherten Automatikverknüpfungen
                byte[] m = new byte[data.length - 2];
                // Only the two length bytes are dropped, so the job data starts at the command
                // field; listeners are told only when a LibID could be read.
                System.arraycopy(data, 2, m, 0, m.length);

                BMXBasicJobData jd = new BMXBasicJobData(m);
                if (jd.getLibID() != null) {
                    IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
                    for (IBMXListener listener : ll)
                        listener.getAutoListe(jd);
                }
                break;
            }
            case BMXPackets.BMX_GetAutoItem: {
                // Listet die Informationen einer Verknüpfung
                byte[] m = new byte[data.length - 4];
                // The four header bytes are dropped; a frame that is only a header returns at once
                // without calling any listener.
                System.arraycopy(data, 4, m, 0, m.length);
                if (m.length == 0)
                    return;

                BMXJobData jd = new BMXJobData(m);
                IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
                for (IBMXListener listener : ll)
                    listener.getAutoItem(jd);
                break;

            }
            // Same layout as BMX_AutoPossibility, but listeners get the four raw LibID bytes
            // rather than a LibID object.
            case BMXPackets.BMX_StoreAutoItem: {
                 /*Automatische answer of 'storeAutoItem'*/
                byte[] libid = new byte[4];
                System.arraycopy(data, 4, libid, 0, 4);

                byte[] bytestring = new byte[data.length - 9];
                System.arraycopy(data, 8, bytestring, 0, data.length - 9);

                IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
                for (IBMXListener listener : ll)
                    listener.storeAutoItem(libid, new String(bytestring));
                break;
            }
            case BMXPackets.BMX_AddAutoItem: {
                 /*Automatische answer of 'addAutoItem'*/
                byte[] libid = new byte[4];
                System.arraycopy(data, 4, libid, 0, 4);

                byte[] bytestring = new byte[data.length - 9];
                System.arraycopy(data, 8, bytestring, 0, data.length - 9);
                IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
                for (IBMXListener listener : ll)
                    listener.addAutoItem(libid, new String(bytestring));
                break;
            }
            case BMXPackets.BMX_DeleteAutoItem: {
                 /*Automatische answer of 'deleteAutoItem'*/
                byte[] libid = new byte[4];
                System.arraycopy(data, 4, libid, 0, 4);

                byte[] bytestring = new byte[data.length - 9];
                System.arraycopy(data, 8, bytestring, 0, data.length - 9);
                IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
                for (IBMXListener listener : ll)
                    listener.deleteAutoItem(libid, new String(bytestring));

                break;
            }
            case BMXPackets.BMX_ChangeAutoItem: {
                /* Broadcast Automatic ID changed */
                IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
                for (IBMXListener listener : ll)
                    listener.changeAutoItem();
                break;
            }
            case BMXPackets.BMX_Crypto: {
                // Crypto-Paket an alle Listener weiterreichen
                IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
                for (IBMXListener listener : ll)
                    listener.getCrypto(data);

                break;
            }
            // The filter id is little-endian in bytes 4 and 5, and the traced telegram starts at
            // byte 38, so a 60-byte frame gives a 22-byte telegram.
            case BMXPackets.BMX_TraceListeFiltered: {
                // Ein Filter-Packet ist im Raum

                short filterid = (short) ((data[4] & 0xFF) | ((data[5] & 0xFF) << 8));

                byte[] packet = new byte[data.length - 38];
                System.arraycopy(data, 38, packet, 0, packet.length);

                BMXTelegram bb = new BMXTelegram(packet, true);

                IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
                for (IBMXListener listener : ll)
                    listener.getTraceListeFiltered(filterid, bb);

                break;
            }
            case BMXPackets.BMX_RAPdata: {
                // Anwort auf enableRaPMessages
                IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
                for (IBMXListener listener : ll)
                    listener.rapData(data[4]);
                break;
            }
            case BMXPackets.BMX_AstroFunction: {
                // Anwort auf astrofunction
                String daten = ByteConv.byte2string(data, 8, data.length - 8);
                // The text from byte 8 must split on single spaces into exactly two parts, an auto
                // id and a value; any other count is dropped silently, and a non-numeric id throws
                // NumberFormatException.
                String[] marray = daten.split(" ");

                if (marray.length == 2) {
                    short auto_id = Short.parseShort(marray[0]);

                    IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
                    for (IBMXListener listener : ll)
                        listener.getAstroFunc(auto_id, data[2], marray[1]);
                }
                break;
            }
            case BMXPackets.BMX_GetParameter: {
                System.out.println("ANSWER TO GETPARAMETER");
                break;
            }

            case BMXPackets.BMX_EnOcean: {
                // The EnOcean sub-command is little-endian in bytes 4 and 5; only raw data coming
                // from the EnOcean side reaches the parser, starting at offset 9, and only when a
                // parser was set.
                int cmd = (data[4] & 0xFF) | ((data[5] & 0xFF) << 8);
                if (cmd == BMXPackets.BMX_EnOcean_RAW_FROM_ENOCEAN && this.enOceanParser != null) {
                    this.enOceanParser.parse(data, 9);
                }
                break;
            }

            case BMXPackets.BMX_OneWire: {
                int cmd = (data[4] & 0xFF) | ((data[5] & 0xFF) << 8);
                if (cmd == BMXPackets.BMX_OneWire_QUERY_DEVICES) {
                    // After the sub-command comes a 4-byte time at offset 6, a 4-byte device count
                    // at 10, and then 8-byte device records from offset 14.
                    int offset = 6;
                    int time = ByteConv.byte2long(data, offset);
                    offset += 4;
                    int devCount = ByteConv.byte2long(data, offset);
                    offset += 4;

                    System.out.println("1Wire Device Count: "+devCount+" (time: "+time+")");

                    // The count must be non-negative and fit into the bytes that follow: for a
                    // 30-byte frame (30 - 14) / 8 = 2, so any larger count drops the frame without
                    // notifying listeners.
                    if (devCount < 0 || devCount > (length - offset) / 8) {
                        break;
                    }

                    String[] devices = new String[devCount];

                    for (int i = 0; i < devCount; i++) {
                        // Each record is one status byte, one byte printed before the dot and six
                        // bytes after it; offset++ in the first hex call steps past that single
                        // byte and += 6 past the rest, 8 bytes per record.
                        int devStatus = data[offset++] & 0xFF;

                        String address = HexUtils.bytesToHex(data, offset++, 1) + "." + HexUtils.bytesToHex(data, offset, 6);

                        devices[i] = address;

                        offset+=6;

                    }

                    IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
                    for (IBMXListener listener : ll)
                        listener.oneWireQueryDevices(devices);
                }

                break;
            }
            case BMXPackets.BMX_UDPMonitor: {
                /* udp monitor packet */
                int cmdID = (data[4] & 0xFF) | ((data[5] & 0xFF) << 8);
                // Live data is parsed from offset 20; other UDP monitor sub-commands, and frames
                // that arrive while no parser is set, are ignored.
                if (this.udpParser != null && cmdID == BMXPackets.BMX_UDPMonitor_TYPE_LIVE_DATA) {
                    this.udpParser.parse(data, 20);
                }
                break;
            }
            default: {
                System.out.println("Unbekanntes Datenpaket angekommen: Befehl: "
                        + command + " L\u00e4nge: " + length);
            }
        }
    }

    @Override
    public boolean openSocket() {
        System.out.println("creating bmx connection to "+hostname+":"+port+" ("+clientname+")");
        // A fresh BMXConnectionThread is built each time because its openSocket starts the thread,
        // and a Java Thread can be started only once.
        con = new BMXConnectionThread(this);

        boolean ret = con.openSocket(hostname, port);
        // On success the four identification packets of kinds 0 to 3 go out first, then the
        // EnOcean connect if wanted, then authentication, all before listeners hear
        // socketConnectionOpened; on failure nothing is sent and no listener is called.
        if (ret) {
            sendPacket(BMXPackets.constructBMXIdentification(
                    0, clientname));
            sendPacket(BMXPackets.constructBMXIdentification(
                    1, clientname));
            sendPacket(BMXPackets.constructBMXIdentification(
                    2, clientname));
            sendPacket(BMXPackets.constructBMXIdentification(
                    3, clientname));
            if (this.enocean_online) {
                sendPacket(BMXPackets.constructEnOcean(BMXPackets.BMX_EnOcean_RAW_CONNECT, new byte[0]));
            }
            // then login...
            if (this.loginType != 0) {
                sendPacket(BMXPackets.constructAuthPacket(this.loginType, this.loginId));
            }

            IBMXListener[] ll = bmxListeners.getListeners(IBMXListener.class);
            for (IBMXListener listener : ll)
                listener.socketConnectionOpened();
        }
        return ret;
    }

    /**
     * With forever set, retries after a fixed 10 seconds, independent of RECONNECT_TIME, until a
     * connection opens; an interrupt during the wait ends the retries with false.
     */
    public boolean openSocket(boolean forever) {
        if (forever) {
            while (!openSocket()) {
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return true;
        } else {
            return this.openSocket();
        }
    }

    public boolean setOnline(boolean online) {
        // Asking for the current state notifies listeners through onlineFailed, yet the packet is
        // still sent and the flag set, and the method returns true in every case.
        if (online && this.online) {
            // BMXConnection[geht schon ONLINE]
            IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
            for (IBMXListener listener : ll)
                listener.onlineFailed(new BMXException(
                        "BMXConnection is already online!"));
        }

        if (!online && !this.online) {
            // BMXConnection[geht schon OFFLINE]
            IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
            for (IBMXListener listener : ll)
                listener.onlineFailed(new BMXException(
                        "BMXConnection is already offline!"));
        }

        if (online) {
            sendPacket(BMXPackets.constructOnlinePacket(clientname));
            this.online = true;
        } else {
            sendPacket(BMXPackets.constructOfflinePacket());
            // disconnect immediately...
            sendPacket(BMXPackets.constructDisconnectPacket());
            this.online = false;
        }

        // Callers wait about 20 ms after the packets are written; an interrupt only ends that wait
        // early.
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
        }

        return true;
    }

    /**
     * Called by the connection thread after a read, write or ping failure and by parsePacket on a
     * server disconnect; it returns at once and leaves the retries to a new background thread.
     */
    @Override
    public void socketConnectionInterrupted() {
        IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
        for (IBMXListener listener : ll)
            listener.socketConnectionLost();

        System.out.println("BMXConnection lost... trying to reconnect.");

        // Each round tells listeners the connection is lost, waits RECONNECT_TIME, announces
        // socketReconnecting and then calls openSocket(true), which blocks and retries every 10
        // seconds until it succeeds or is interrupted.
        new Thread(this.getClass().getName()) {
            public void run() {
                do {
                    IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
                    for (IBMXListener listener : ll)
                        listener.socketConnectionLost();
                    System.out.println(new Date() + " reconnect to " + hostname + " failed. Trying again in " + (RECONNECT_TIME / 1000) + " seconds.");
                    try {
                        Thread.sleep(RECONNECT_TIME);
                    } catch (InterruptedException e) {
                    }
                    ll = bmxListeners.getListeners(IBMXListener.class);
                    for (IBMXListener listener : ll)
                        listener.socketReconnecting();
                } while (!isInterrupted() && !openSocket(true));

                // After a successful open the session goes online again and the address table is
                // requested anew before listeners hear socketConnectionEstablished.
                if (!isInterrupted() && con.isAlive()) {
                    setOnline(true);

                    sendPacket(BMXPackets.constructGetTeleTabelle());
                    IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
                    for (IBMXListener listener : ll)
                        listener.socketConnectionEstablished();
                }
            }
        }.start();
    }

    /**
     * setOnline(false) runs before the streams close, so the offline and disconnect packets can
     * still be written; the result is the online flag, which is false after that call and
     * unchanged when no thread exists.
     */
    public boolean closeSocket() {
        System.out.println("closing bmx socket");
        if (con != null) {
            setOnline(false);
            con.closeSocket();
        }
        return this.online;
    }

    /**
     * Null packets are ignored; otherwise listeners get sentBMXData even when no connection thread
     * exists yet, and a write failure inside the thread starts a reconnect.
     */
    public void sendPacket(byte data[]) {
        if (data == null)
            return;
        if (con != null)
            con.sendPacket(data);

        // Abfrage aller Listener
        IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
        for (IBMXListener listener : ll)
            listener.sentBMXData(data);
    }

    /**
     * Liefert ein BMXTelegram für eine bestimmte Zieladresse, sofern die
     * Adresstabelle verfügbar ist.
     */
    public BMXTelegram getTelegramForAddress(int address) {
        return this.addressTable == null ? null : this.addressTable.getTelegramForAddress(address);
    }

    /**
     * Sendet ein Telegramm an alle registrierten IBMXListener, und -
     * wenn vorhanden - an die Adresstabelle
     */
    private void sendTelegramToListeners(BMXTelegram bmxt) {
        IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
        for (IBMXListener listener : ll)
            listener.getTelegram(bmxt);
        if (this.addressTable != null)
            this.addressTable.insertTelegram(bmxt);
    }

    /**
     * Sendet eine Statusnachricht (siehe IBMXListener.addressTableStatus)
     */
    @Override
    public void sendAddressTableStatus(int total, int now) {
        IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
        for (IBMXListener listener : ll)
            listener.addressTableStatus(total, now);
    }

    /**
     * Benachrichtigt alle Listener, dass die Adresstabelle vollständig ist.
     */
    @Override
    public void addressTableCompleted() {
        IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
        for (IBMXListener listener : ll)
            listener.addressTableCompleted();
    }

    @Override
    public void socketDisconnectionFailed(Exception e) {
        IBMXListener ll[] = bmxListeners.getListeners(IBMXListener.class);
        for (IBMXListener listener : ll)
            listener.socketDisconnectionFailed(e);
        e.printStackTrace();
    }


    public String getServerName() {
        return serverName;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Boxes the primitive field, so the result is 0.0 rather than null until the protocol version
     * answer arrives.
     */
    public Double getProtocolVersion() {
        return protocolVersion;
    }


}
