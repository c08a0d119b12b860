/*
 * Talks to a security servlet at a fixed path relative to the base URL. doSystemLogin posts a
 * username and a scrambled, encoded password and turns an XML login answer into an EpSystemUser.
 * getSystemUserList reads an XML list of users into UserListItem objects. Both parse with an
 * entity resolver that replaces any external entity with empty content, and the mode given to the
 * constructor is only stored and returned.
 */
package de.evbelor.login;

import de.pelravan.globals.utils.Base64;
import de.evbelor.login.model.EpSystemUser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SecurityAdapter {
	
	protected static final boolean DEBUG = false;
	
	// Static paths
	public static final String PATH_SERVLET_SECURITYMANAGER = "/webif/SecurityModule";
	// Modes
	public static final int MODE_UNKNOWN = 0;
	/**
	 * Values for mode; nothing in this class branches on them.
	 */
	public static final int MODE_SYSTEM = 1;
	public static final int MODE_VISUALISATION = 2;
	
	// Resolves every external entity to empty content, so answers cannot pull in other resources
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	
	protected URL baseURL;
	private int mode = MODE_UNKNOWN;
	/**
	 * Charset for the scrambled password bytes and for the request body.
	 */
	private Charset cs = Charset.forName("UTF-8");
	
	
	
	
	public SecurityAdapter(URL baseURL, int mode) {
		this.baseURL = baseURL;
		this.mode = mode;
	}
	
	public int getMode() {
		return mode;
	}

	
    /// SYSTEM OPERATIONS
	
    public EpSystemUser doSystemLogin(String username, char[] password)
        throws IOException {
        EpSystemUser user = null;
        // Take some precautions: A naive man-in-the-middle would see only scrambled
        // characters. Base64 it since UTF-8.

        String pw = "";
        // Each character is XORed with 14 times its index. For "ab", 'a' at index 0 stays
        // unchanged and 'b' (0x62) at index 1 becomes 0x62 ^ 0x0E = 0x6C, 'l'. The password must
        // not be null.
        for (int i = 0; i < password.length; i++)
            pw += (char)((14 * i) ^ password[i]);
        
        try {
            // From index 19 on, the XOR value exceeds 255, so characters can leave the single-byte
            // range; encoding as UTF-8 first keeps them intact, and URL encoding then protects the
            // '+', '/' and '=' that Base64 can emit.
            pw = Base64.toBase64(pw.getBytes(cs));
            pw = URLEncoder.encode(pw, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 known to work, so just ignore if not.
            e.printStackTrace();
        }

        InputStream in = null;
        try {
        	URL loginURL = new URL(baseURL, PATH_SERVLET_SECURITYMANAGER);
            String urlParams = "type=config&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + pw;
            URLConnection connection = loginURL.openConnection();
            connection.setUseCaches(false);
            // Enabling output makes an HTTP connection send the parameters as a POST body, which
            // is written and closed before the answer stream is requested.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.connect();
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), cs);
            out.write(urlParams);
            out.close();
            in = connection.getInputStream();
            SAXBuilder builder = new SAXBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = builder.build(in);
            Element rootElement = doc.getRootElement();
            // An answer with an error child is only printed and leaves user null, as does a root
            // other than login; a login root yields a user built from its user child and tagged
            // with the loginId attribute.
            if (rootElement == null)
            	System.err.println("no or empty answer");
            else if (rootElement.getChild("error") != null)
                System.err.println(rootElement.getChildText("error"));
            else if ("login".equals(rootElement.getName())) {
                user = new EpSystemUser(rootElement.getChild("user"));
                user.setLoginId(rootElement.getAttributeValue("loginId"));
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 known to work, so just ignore if not.
        }
        catch (IOException e) {
            e.printStackTrace();
            // I/O failures are passed on to the caller, while parse errors and other failures are
            // printed and end in a null result.
            throw e;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Close failures are ignored, including the one raised when no answer stream was
            // opened.
            try { in.close(); } catch (Exception e) {}
        }
        return user;
    }
    
    public UserListItem[] getSystemUserList() {
        // Starts empty, so a failure before the list is parsed returns an empty array rather than
        // null.
        UserListItem[] userList = new UserListItem[0];
        try {
            // Request user list
        	URL userListURL = new URL(baseURL, PATH_SERVLET_SECURITYMANAGER + "?" + "action=getUserList&type=config");
            // Read XML
            SAXBuilder builder = new SAXBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            // Builds from the URL directly, so the request is a plain GET with the query in the
            // URL.
            Document doc = builder.build(userListURL);
            Element rootElement = doc.getRootElement();
            List<?> elements = rootElement.getChildren("user");
            userList = new UserListItem[elements.size()];
            // Each user element gives its title attribute as the display title and its text as the
            // username.
            for (int i = 0; i < elements.size(); ++i)
                userList[i] = new UserListItem(
                    ((Element)elements.get(i)).getAttributeValue("title"),
                    ((Element)elements.get(i)).getText());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return userList;
    }
	
	public class UserListItem {
		public String title;
		public String username;
		public UserListItem(String title, String username)
		{
			this.title = title;
			this.username = username;
		}
		/**
		 * Components that render items by toString show the title, not the username.
		 */
		public String toString() {
			return title;
		}
	}
}
