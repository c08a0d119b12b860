/*
 * Maps file operations onto a connected JSch SFTP channel. Each method forwards to one channel
 * call. Any SftpException is rethrown by failed as a NoRouteToHostException that carries the path,
 * the message and the original exception. readFromFile and fileExists treat the server's
 * no-such-file code as a normal answer and return null or false instead of throwing. Transfers
 * report progress through progress, which adapts an optional FiProgressMonitor to the channel's
 * monitor interface.
 */
package de.evbelor.net.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NoRouteToHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Das FileInterface auf einem SFTP-Kanal (JSch) zum Gerät.
 */
public class SftpTransfer implements FileInterface {

	private ChannelSftp channel;

	/**
	 * Konstruktor.
	 * 
	 * @param channel
	 *            der verbundene SFTP-Kanal
	 */
	public SftpTransfer(ChannelSftp channel) {
		this.channel = channel;
	}

	public InputStream readFromFile(String path, boolean buffered) throws NoRouteToHostException {
		try {
			// Unbuffered returns the channel's own stream. Buffered reads the whole file into
			// memory first, so the returned stream no longer reads from the channel.
			if (!buffered)
				return channel.get(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			channel.get(path, out);
			return new ByteArrayInputStream(out.toByteArray());
		} catch (SftpException e) {
			// Only a missing file gives null; every other error code is thrown as a failure.
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE)
				return null;
			throw failed(path, e);
		}
	}

	public void writeToFile(String path, byte[] data) throws NoRouteToHostException {
		copy(new ByteArrayInputStream(data), path);
	}

	public void copy(String remote, OutputStream out) throws NoRouteToHostException {
		copy(remote, out, null);
	}

	public void copy(String remote, OutputStream out, FiProgressMonitor monitor) throws NoRouteToHostException {
		try {
			// withInit is true here, so the size the channel reports for the download reaches the
			// monitor's init.
			channel.get(remote, out, progress(monitor, true));
		} catch (SftpException e) {
			throw failed(remote, e);
		}
	}

	public void copy(InputStream in, String remote) throws NoRouteToHostException {
		copy(in, remote, null);
	}

	/**
	 * Schreibt den Strom in die Datei des Geräts und meldet dem Monitor den Fortschritt. Die
	 * Größe gibt der Aufrufer dem Monitor vorher selbst mit init.
	 */
	public void copy(InputStream in, String remote, FiProgressMonitor monitor) throws NoRouteToHostException {
		try {
			// withInit is false, so the channel's init is dropped and the size the caller already
			// gave the monitor stays in place.
			channel.put(in, remote, progress(monitor, false));
		} catch (SftpException e) {
			throw failed(remote, e);
		}
	}

	public void remove(String path) throws NoRouteToHostException {
		try {
			channel.rm(path);
		} catch (SftpException e) {
			throw failed(path, e);
		}
	}

	public boolean fileExists(String path) throws NoRouteToHostException {
		try {
			channel.stat(path);
			return true;
		} catch (SftpException e) {
			// Only no-such-file means absent; any other SFTP error is thrown rather than read as
			// false.
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE)
				return false;
			throw failed(path, e);
		}
	}

	public String[] getDirectoryList(String path) throws NoRouteToHostException {
		return list(path, true);
	}

	public String[] getFileList(String path) throws NoRouteToHostException {
		return list(path, false);
	}

	/**
	 * Liefert die Einträge des Verzeichnisses ohne "." und "..", die Verzeichnisse (dirs) oder
	 * die übrigen, mit vollem Pfad.
	 */
	private String[] list(String path, boolean dirs) throws NoRouteToHostException {
		List<String> names = new ArrayList<String>();
		try {
			for (LsEntry entry : channel.ls(path)) {
				// An entry is kept only if isDir matches the wanted kind. Names are joined with
				// exactly one slash: for example, "/etc" and "/etc/" both give "/etc/hosts".
				if (entry.getAttrs().isDir() == dirs && !".".equals(entry.getFilename()) && !"..".equals(entry.getFilename()))
					names.add((path.endsWith("/") ? path : path + "/") + entry.getFilename());
			}
		} catch (SftpException e) {
			throw failed(path, e);
		}
		return names.toArray(new String[names.size()]);
	}

	public int getGrp(String path) throws NoRouteToHostException {
		return stat(path).getGId();
	}

	public int getOwn(String path) throws NoRouteToHostException {
		return stat(path).getUId();
	}

	public int getPermissions(String path) throws NoRouteToHostException {
		return stat(path).getPermissions();
	}

	private SftpATTRS stat(String path) throws NoRouteToHostException {
		try {
			return channel.stat(path);
		} catch (SftpException e) {
			throw failed(path, e);
		}
	}

	public void setMode(String path, int mode) throws NoRouteToHostException {
		try {
			channel.chmod(mode, path);
		} catch (SftpException e) {
			throw failed(path, e);
		}
	}

	/**
	 * Liefert den Fehler eines Zugriffs als NoRouteToHostException.
	 */
	private static NoRouteToHostException failed(String path, SftpException e) {
		NoRouteToHostException ex = new NoRouteToHostException(path + ": " + e.getMessage());
		// initCause keeps the SftpException, so a caller can still reach its id and stack trace.
		ex.initCause(e);
		return ex;
	}

	/**
	 * Liefert einen SftpProgressMonitor, der an den FiProgressMonitor weitergibt; init nur
	 * mit withInit. Ohne monitor null.
	 */
	private static SftpProgressMonitor progress(final FiProgressMonitor monitor, final boolean withInit) {
		// With no monitor the channel gets null and reports no progress.
		if (monitor == null)
			return null;
		return new SftpProgressMonitor() {
			public void init(int op, String src, String dest, long max) {
				// Downloads forward init; uploads skip it.
				if (withInit)
					monitor.init(op, src, dest, max);
			}

			public boolean count(long count) {
				// The monitor's return value is handed back to the channel, which uses it to
				// decide whether to continue the transfer.
				return monitor.count(count);
			}

			public void end() {
				monitor.end();
			}
		};
	}
}
