package de.evbelor.net;

import de.evbelor.net.sftp.FileInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.zip.ZipInputStream;

/**
 * this is a class which is a little bit like PropertyResourceBundle but is filled with data from a zip file
 * it reads the zipped properties files named path, path_language and path_language_country
 */
public class RemoteResourceBundle  {

	/**
	 * Most specific bundle read so far; its parent chain leads back to the general one.
	 */
	private PropertyResourceBundle prb;

	/**
	 * this constructor tries to read files from the right place and in chosen language from remote system
	 * @param fi
	 * @param locale
	 * @param path
	 */
	public RemoteResourceBundle(final FileInterface fi,final Locale locale, final String path){
		// Read general, then language, then language_country; each becomes the child of the
		// previous, so the most specific value wins and missing keys fall back. An IOException
		// stops the remaining reads.
		try {

			InputStream zis;		
			zis = fi.readFromFile(path+".properties.zip", false);
			parseStream(zis);
			zis = fi.readFromFile(path+"_"+locale.getLanguage()+".properties.zip", false);
			parseStream(zis);
			zis = fi.readFromFile(path+"_"+locale.getLanguage()+"_"+locale.getCountry()+".properties.zip", false);
			parseStream(zis);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * uncompresses the InputStream and parses the resulting file for properties;
	 * the bundle read before becomes the parent, so its keys stay
	 * @param zis
	 */
	private void parseStream(InputStream zis) {
		if (zis != null) {
			ZipInputStream ras = new ZipInputStream(zis);
			try {
				// Only the first entry of the archive is parsed.
				ras.getNextEntry(); // first entry
				// Captured before prb is reassigned; setParent is protected in ResourceBundle,
				// hence the anonymous subclass.
				final PropertyResourceBundle base = this.prb;
				this.prb = new PropertyResourceBundle(ras) {
					{
						setParent(base);
					}
				};
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * returns value from properties, like resource bundle does
	 * @param key key to search for
	 * @return
	 */
	public String getValueRB(final String key) {
		// Returns the key itself when nothing was loaded or the key is missing, so callers see the
		// key instead of an exception.
		try {
			if (this.prb == null)
				throw new MissingResourceException("no properties read", getClass().getName(), key);
			return this.prb.getString(key);
		} catch (MissingResourceException e) {
			System.out.println("key " + key + " not found in RemoteResourceBundle");
			return key;
		}
	}
}
