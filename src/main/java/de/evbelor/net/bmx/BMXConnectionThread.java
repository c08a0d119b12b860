/*
 * Owns one TCP socket to the BMX server: a reading thread cuts the byte stream into
 * length-prefixed frames, answers pings, records pongs and passes every other frame to the owning
 * IBMXConnection. A chain of short-lived PingPongThread objects sends a ping every PING_DELAY and
 * counts missing pongs. Read errors, write errors, an impossible frame length or
 * RECONNECT_NO_PONG_COUNT missed pongs in a row all lead to reconnect, which closes the socket and
 * hands recovery to the owner. The volatile interrupted flag is shared by both threads and stops
 * both the read loop and the ping chain.
 */
package de.evbelor.net.bmx;

import de.pelravan.globals.bmx.BMXPackets;
import de.evbelor.net.bmx.interfaces.IBMXConnection;
import de.evbelor.net.bmx.interfaces.IBMXConnectionThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

public class BMXConnectionThread extends Thread implements IBMXConnectionThread {

    public static final boolean DEBUG = false;

	/**
	 * With the default 15-second PING_DELAY, five missed pongs mean roughly 75 seconds without an
	 * answer before a reconnect.
	 */
	public static final int RECONNECT_NO_PONG_COUNT = 5;
	
    private IBMXConnection owner;
    /**
     * Receive buffer; bytes counts how many of its leading bytes hold data not yet parsed.
     */
    private byte buffer[] = new byte[8192];
    private int read;
    private int bytes = 0;
    private Socket sock;
    private BufferedOutputStream out;
    private BufferedInputStream in;
    /**
     * Set by closeSocket and reconnect; it ends run and the ping chain and lets reconnect act only
     * once.
     */
    private volatile boolean interrupted = false;
    int cnt = 0;
    private volatile boolean pongReceived = false;
    private PingPongThread ppt;
    private int noPongCounter = 0;

    public BMXConnectionThread(IBMXConnection owner) {
        this.setName(this.getClass().getName());
        this.owner = owner;
    }

    public BMXConnectionThread(IBMXConnection owner, Socket sock)
            throws IOException {
        this.owner = owner;
        this.sock = sock;
        this.sock.setSoTimeout(BMXConnection.SOCKET_TIMEOUT);
        out = new BufferedOutputStream(sock.getOutputStream());
        in = new BufferedInputStream(sock.getInputStream());
        start();
        sendPing();
    }

    /**
     * Öffnet einen Socket zu einem BMX Source
     */
	@Override
    public boolean openSocket(String hostname, int port) {
        // Reading and the ping cycle start only after both streams exist; because this calls
        // start, a second call on the same object ends in the catch block and returns false.
        try {
            sock = new Socket(hostname, port);
            sock.setSoTimeout(BMXConnection.SOCKET_TIMEOUT);
            out = new BufferedOutputStream(sock.getOutputStream());
            in = new BufferedInputStream(sock.getInputStream());
            start();
            sendPing();
            return true;
        } catch (Exception e) {
            System.out.println("(" + hostname + ":" + port + ") " + e.getLocalizedMessage());
            // ein schon verbundener Socket bleibt sonst offen
            if (sock != null)
                try {
                    sock.close();
                } catch (IOException e1) {
                }
        }
        return false;
    }

    /**
     * Schließt den aktuellen Socket
     */
	@Override
    public boolean closeSocket() {
        // Acts only on a connected socket and returns true even when there is nothing to close;
        // closing the streams makes a blocked read in run fail, and since interrupted is already
        // set the loop then ends without a reconnect.
        try {
            if (sock != null && sock.isConnected()) {
                // Ping-Thread beenden, dann Streams und Socket schließen
                this.interrupted = true;
                if (ppt != null)
                    ppt.interrupt();
                in.close();
                out.close();
                sock.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs at most once per thread object: the flag is set before closing, so later errors from
     * either thread return early.
     */
    private void reconnect() {
        if (interrupted)
            return;
        this.interrupted = true;
        this.closeSocket();
        this.owner.socketConnectionInterrupted();
    }

    /**
     * Sendet ein Datenpaket an den aktuellen Socket
     */
	@Override
    public void sendPacket(byte[] e) {
        // Before a socket is opened out is null and the packet is dropped without notice.
        if (out != null) {
            try {
                out.write(e);
                out.flush();
            } catch (IOException ex) {
                System.out.println("unable to send packet " + ex.getMessage());
                reconnect();
            }
        }
    }

    @Override
    public void run() {
        while (!interrupted) {
            try {
                /** In den Puffer lesen */
                read = in.read(buffer, bytes, buffer.length - bytes);
                if (read == -1) {
                    System.err.println("Received end of stream...");
                    // connection is closed...
                    if (!interrupted) {
                        reconnect();
                    }
                    interrupt();
                } else {
                    bytes += read;
                }
            } catch (SocketException e) {
                if (!interrupted) {
                    reconnect();
                }
                interrupt();
            } catch (IOException e) {
                // A read that stays idle for SOCKET_TIMEOUT throws SocketTimeoutException, which
                // is an IOException, so it also leads here.
                if (!interrupted) {
                    reconnect();
                }
                interrupt();
            } catch (IndexOutOfBoundsException e) {
            	System.out.println("INDEX OUT OF BOUNDS EXCEPTION....");
                if (!interrupted) {
                    reconnect();
                }
                interrupt();
            }
            /** gibt es schon mindestens 4 bytes zu lesen? */
            boolean nextIteration = true;
            while (bytes >= 4 && nextIteration) {
                byte pdata[];
                // Bytes 0 and 1 hold the little-endian length of the whole frame, header included;
                // 4 is the smallest allowed size because the command needs bytes 2 and 3.
                int packetSize = buffer[0] & 0xFF, secondByte = buffer[1] & 0xFF;
                /** Paketgröße ermitteln und data entsprechend ausschneiden */
                packetSize = (secondByte << 8) | packetSize;
                /** ist die Paketgröße plausibel? */
                if (packetSize < 4 || packetSize > buffer.length) {
                    // With an impossible length the next frame boundary cannot be found, so every
                    // buffered byte is discarded and the connection is rebuilt.
                    System.out.println("invalid packet length: " + packetSize);
                    bytes = 0;
                    nextIteration = false;
                    if (!interrupted) {
                        reconnect();
                    }
                    interrupt();
                }
                /** gibt es schon das gesamte Paket? */
                else if (packetSize <= bytes) {
                    // Example: with 20 bytes buffered and a 16-byte frame, the frame is dispatched
                    // and the remaining 4 bytes move to the front for the next round.
                    pdata = new byte[packetSize];
                    System.arraycopy(buffer, 0, pdata, 0, packetSize);
                    this.parsePacket(pdata, packetSize);
                    bytes -= packetSize;
                    System.arraycopy(buffer, packetSize, buffer, 0, bytes);
                } else {
                    nextIteration = false;
                }
            }
        }
        interrupt();
    }

    /**
     * Ping and pong are handled here, so keep-alive works whatever the owner does; other frames go
     * to the owner, and exceptions it throws are printed so the read loop keeps running.
     */
    private void parsePacket(byte[] packet, int length) {
        int command = packet[2] & 0xFF;
        int secondByte = packet[3] & 0xFF;
        /** Befehl des Pakets ermitteln */
        command = (secondByte << 8) | command;

        switch (command) {
            case BMXPackets.BMX_Ping: {
                /** Ping -> Pong */
                this.sendPacket(BMXPackets.constructPongPacket());
                break;
            }
            case BMXPackets.BMX_Pong: {
                pongReceived = true;
                break;
            }
            default: {
                try {
                    owner.parsePacket(packet, length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from the ping thread; the counter resets when a pong arrives again or right after it
     * triggers a reconnect.
     */
    public void noPongReceived() {
        noPongCounter++;
        System.out.println(new Date() + " no pong received (" + noPongCounter + ")");
        if (noPongCounter >= RECONNECT_NO_PONG_COUNT) {
            noPongCounter = 0;
            reconnect();
        }
    }

    /**
     * Clears the pong flag before the new thread sends its ping, so the next check looks only at
     * pongs received after this point.
     */
    public void sendPing() {
        pongReceived = false;
        ppt = new PingPongThread();
        ppt.start();
    }

    /**
     * Each instance sends one ping, waits PING_DELAY, checks for a pong and then starts its
     * successor through sendPing; an interrupt during the wait ends the chain.
     */
    class PingPongThread extends Thread {
        @Override
        public void run() {
            sendPacket(BMXPackets.constructPingPacket());
            try {
                Thread.sleep(BMXConnection.PING_DELAY);
                if (!pongReceived) {
                    noPongReceived();
                } else {
                    if (noPongCounter > 0) {
                        System.out.println("Received pong again...");
                        noPongCounter = 0;
                    }
                }
                // nach dem Schließen (auch durch noPongReceived) kein neuer Ping-Thread
                if (!interrupted)
                    sendPing();
            } catch (InterruptedException e) {
                interrupt();
            }

        }
    }
}
