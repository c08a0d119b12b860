/*
 * Stand-in for an evbeLor device (see README and ../shared/STANDINS.md): no such device is
 * attached to these machines. It copies the shipped device file tree (stubs/device/) to a
 * temporary folder at start, writes the files there that show its settings (serial number,
 * firmware, name, ports) and serves it with the device's services. Settings come from
 * arguments key=value, system properties device.<key> or the Properties a test hands in.
 */
package de.pelravan.stubs;

import de.pelravan.globals.HexUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceStandIn {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private Properties settings;
	private File tree;
	private List<Closeable> services = new ArrayList<Closeable>();
	private Set<String> loginIds = ConcurrentHashMap.<String> newKeySet();
	private UpdateService update;
	private SshService ssh;

	/**
	 * Kopiert den Dateibaum des Geräts in einen temporären Ordner.
	 * 
	 * @param settings
	 *            Einstellungen; fehlende Schlüssel werden aus den
	 *            Systemeigenschaften device.&lt;key&gt; gelesen
	 */
	public DeviceStandIn(Properties settings) throws IOException {
		this.settings = settings;
		final Path source = new File(get("tree", "stubs/device")).toPath();
		final Path target = Files.createTempDirectory("evbelor-device");
		tree = target.toFile();
		Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				Files.createDirectories(target.resolve(source.relativize(dir).toString()));
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.copy(file, target.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
				return FileVisitResult.CONTINUE;
			}
		});
		writeSettings();
		System.out.println("device tree in " + tree);
	}

	/**
	 * Schreibt die Dateien des Baums, die Einstellungen wiedergeben (Seriennummer, Firmware,
	 * Name, Ports in /yabusrc), und setzt in den Seiten unter /news die HTTP-Adresse des Geräts
	 * für ${base} ein.
	 */
	private void writeSettings() throws IOException {
		write("tmp/sernr", String.format("BT%010d\n", getInt("sernr", 1234)));
		write("fw_version", get("version", "3.0.0") + "\n");
		write("name", get("name", "evbeLor") + "\n");
		write("yabusrc", "bmx_tcp_port=" + getInt("bmxPort", 1735) + "\nbmx_udp_port=" + getInt("udpPort", 1736)
				+ "\nssh_port=" + getInt("sshPort", 2222) + "\nhttp_port=" + getInt("httpPort", 8080) + "\n");
		String base = "http://" + get("address", "127.0.0.1") + ":" + getInt("httpPort", 8080);
		File[] pages = file("news").listFiles();
		if (pages != null)
			for (File page : pages)
				write("news/" + page.getName(), new String(Files.readAllBytes(page.toPath()), UTF8).replace("${base}", base));
	}

	void write(String path, String text) throws IOException {
		file(path).getParentFile().mkdirs();
		Files.write(file(path).toPath(), text.getBytes(UTF8));
	}

	public String get(String key, String def) {
		return settings.getProperty(key, System.getProperty("device." + key, def));
	}

	public int getInt(String key, int def) {
		return Integer.parseInt(get(key, String.valueOf(def)));
	}

	/**
	 * @return die Firmware-Version aus /fw_version (nach einem Update die installierte)
	 */
	public String version() throws IOException {
		return new String(Files.readAllBytes(file("fw_version").toPath()), UTF8).trim();
	}

	/**
	 * @return die Datei zum Pfad im Dateibaum des Geräts
	 */
	public File file(String path) {
		return new File(tree, path);
	}

	/**
	 * Startet die Dienste des Geräts.
	 */
	public void start() throws IOException {
		update = new UpdateService(this);
		services.add(update);
		services.add(new UdpService(this));
		services.add(new HttpService(this));
		ssh = new SshService(this);
		services.add(ssh);
		services.add(new BmxService(this));
	}

	/**
	 * Liefert eine neue, zufällige Login-Id, die das Gerät ab jetzt kennt.
	 */
	public String newLoginId() {
		byte[] id = new byte[16];
		new SecureRandom().nextBytes(id);
		String loginId = HexUtils.getHex(id);
		loginIds.add(loginId);
		return loginId;
	}

	/**
	 * @return true, wenn die HTTP-Anmeldung diese Login-Id ausgegeben hat
	 */
	public boolean isLoginId(String loginId) {
		return loginIds.contains(loginId);
	}

	/**
	 * @return der private SSH-Schlüssel von root, verschlüsselt mit dem IP-Control String
	 */
	byte[] sshKey() {
		return ssh.privateKey();
	}

	/**
	 * Kaltstart, ausgelöst durch ein Control-Datagramm: das Gerät entpackt ein hochgeladenes
	 * Bootstrap und installiert eine bereite Firmware.
	 */
	public void coldStart() {
		System.out.println("cold start");
		try {
			update.coldStart();
		} catch (Exception e) {
			System.err.println("cold start: " + e.getMessage());
		}
	}

	/**
	 * Beendet alle Dienste.
	 */
	public void stop() {
		for (Closeable service : services) {
			try {
				service.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		services.clear();
	}

	/**
	 * Startet ein Gerät mit den Einstellungen key=value.
	 */
	public static DeviceStandIn launch(String... args) throws IOException {
		Properties settings = new Properties();
		for (String arg : args) {
			int i = arg.indexOf('=');
			settings.setProperty(arg.substring(0, i), arg.substring(i + 1));
		}
		DeviceStandIn device = new DeviceStandIn(settings);
		device.start();
		return device;
	}

	public static void main(String[] args) throws IOException {
		launch(args);
	}
}
