/*
 * Stand-in for the web server of an evbeLor device (see README): the static files of its
 * device tree (/update_ready is its /update/ready), /webif/SecurityModule with the login and
 * the user list from the tree's users.xml, and in rescue mode the firmware upload of the rescue
 * system. Part of DeviceStandIn. It hands out no licence: /licence/licence.xml and anything
 * else under /licence/ is answered with 404, whatever the tree holds.
 */
package de.pelravan.stubs;

import de.evbelor.login.SecurityAdapter;
import de.evbelor.login.model.EpSystemUser;
import de.evbelor.login.model.EpSystemUserPool;
import de.evbelor.login.model.Globals;
import de.evbelor.utils.licence.LicencePool;
import de.pelravan.globals.utils.Base64;
import de.pelravan.updatetool.Ep2UpdateController;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpService implements Closeable {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private DeviceStandIn device;
	private HttpServer server;

	/**
	 * Öffnet den HTTP-Port des Geräts und beantwortet ab sofort Anfragen.
	 */
	public HttpService(DeviceStandIn device) throws IOException {
		this.device = device;
		server = HttpServer.create(new InetSocketAddress(device.getInt("httpPort", 8080)), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				File file = HttpService.this.device.file("/update_ready".equals(path) ? UpdateService.READY : path);
				File licence = HttpService.this.device.file(LicencePool.LICENCE_FILE_HTTP_PATH).getParentFile();
				if (file.isFile() && !file.getCanonicalPath().startsWith(licence.getCanonicalPath() + File.separator))
					send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				else
					send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
			}
		});
		server.createContext(SecurityAdapter.PATH_SERVLET_SECURITYMANAGER, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					Element answer;
					if ("getUserList".equals(params(exchange.getRequestURI().getRawQuery()).get("action")))
						answer = userList();
					else
						answer = login(params(new String(read(exchange.getRequestBody()), UTF8)));
					send(exchange, 200, "text/xml; charset=UTF-8", new XMLOutputter().outputString(answer).getBytes(UTF8));
				} catch (JDOMException e) {
					send(exchange, 500, "text/plain", e.getMessage().getBytes(UTF8));
				}
			}
		});
		server.createContext(Ep2UpdateController.PATH_UPLOAD, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				upload(exchange);
			}
		});
		server.start();
		System.out.println("http on port " + server.getAddress().getPort());
	}

	/**
	 * Meldet den Benutzer an: das Passwort kommt verschlüsselt wie in
	 * SecurityAdapter.doSystemLogin.
	 */
	private Element login(Map<String, String> params) throws JDOMException, IOException {
		String scrambled = new String(Base64.fromBase64(params.get("password")), UTF8);
		char[] password = new char[scrambled.length()];
		for (int i = 0; i < password.length; i++)
			password[i] = (char) ((14 * i) ^ scrambled.charAt(i));
		InputStream in = new FileInputStream(device.file(Globals.FILE_ROOT_USER));
		EpSystemUser user;
		try {
			user = new EpSystemUserPool(in).getUser(params.get("username"), new String(password));
		} finally {
			in.close();
		}
		System.out.println("http login " + params.get("username") + (user == null ? " refused" : " ok"));
		Element answer = new Element("login");
		if (user == null)
			return answer.addContent(new Element("error").setText("Wrong username or password"));
		Element userElement = (Element) user.getElement().clone();
		userElement.removeAttribute(Globals.USERS_USER_ATTR_PASSWORD);
		userElement.removeAttribute(Globals.USERS_USER_ATTR_PW_SEC);
		return answer.setAttribute("loginId", device.newLoginId()).addContent(userElement);
	}

	/**
	 * Nimmt die Firmware an, die Ep2UpdateController ans Rettungssystem sendet: sie wird
	 * /update/fw_image.bin, die Wahl use_default_ip=yes wird keep_ip=no in /update/params, dann
	 * wird sie als bereit markiert (/update/ready) und "OK" geantwortet. Nur im Rettungssystem.
	 */
	private void upload(HttpExchange exchange) throws IOException {
		if (!Boolean.parseBoolean(device.get("rescue", "false"))) {
			send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
			return;
		}
		boolean defaultIp = "yes".equals(params(exchange.getRequestURI().getRawQuery()).get("use_default_ip"));
		long size = Files.copy(exchange.getRequestBody(), device.file(UpdateService.FIRMWARE).toPath(), StandardCopyOption.REPLACE_EXISTING);
		device.write(UpdateService.PARAMS, "keep_ip=" + (defaultIp ? "no" : "yes") + "\n");
		device.write(UpdateService.READY, "\0");
		System.out.println("rescue upload of " + size + " bytes, use_default_ip=" + defaultIp);
		send(exchange, 200, "text/plain", "OK\n".getBytes(UTF8));
	}

	/**
	 * Liefert die sichtbaren Benutzer als &lt;user title="Name"&gt;Benutzername&lt;/user&gt;.
	 */
	private Element userList() throws JDOMException, IOException {
		Element users = new Element("users");
		for (Object o : new SAXBuilder().build(device.file(Globals.FILE_ROOT_USER)).getRootElement()
				.getChildren(Globals.USERS_USER_TAG)) {
			EpSystemUser user = new EpSystemUser((Element) o);
			if (user.isVisible())
				users.addContent(new Element("user").setAttribute("title", user.getDescription()).setText(user.getUsername()));
		}
		return users;
	}

	/**
	 * Liefert die Parameter eines Formulars oder einer Query (a=1&amp;b=2).
	 */
	private static Map<String, String> params(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null)
			for (String pair : form.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		return params;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
