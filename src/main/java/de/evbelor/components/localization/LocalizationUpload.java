/*
 * Implements a modal dialog for managing language files: it lists the class-path languages next to
 * those named in a server-side XML index, and lets the user download any of them, delete uploaded
 * ones, or upload a new one. Reads go over URLs built from webDir, while writes and removals go
 * through the shared SftpContainer into intDir. Each upload or delete first fetches the index,
 * changes the files and the index, writes the index back and then reloads the list from the
 * server. A listener on the SftpContainer turns the write controls on and off as the connection
 * becomes ready or unready, and dispose detaches it again.
 */
package de.evbelor.components.localization;

import de.evbelor.components.JButtonBar;
import de.evbelor.components.ssh.JSshUnlockButton;
import de.evbelor.net.sftp.SftpContainer;
import de.evbelor.net.sftp.SftpContainerListener;
import de.evbelor.utils.localization.Messages;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Dialog that lets the user download, delete and upload localization files.
 */
public class LocalizationUpload extends JDialog 
{
//	 -----------------------------------------------------------------------
//	 Variablen
//	 -----------------------------------------------------------------------
	
	public static String string_title						= "Localization Upload";
	/**
	 * Default English texts; they are replaced by adoptLocalization, which must run before a
	 * dialog is built because the constructor reads them into titles, borders and actions.
	 */
	public static String string_lang_available				= "Available Languages";
	public static String string_lang_upload					= "Upload Language";
	public static String string_btn_download				= "Download";
	public static String string_btn_delete					= "Delete";
	public static String string_btn_upload					= "Upload...";
	public static String string_btn_do_upload				= "Upload";
	public static String string_btn_unlock					= "Unlock";
	public static String string_btn_ok						= "OK";
	public static String string_deletion_success			= "Deletion successful.";
	public static String string_deletion_invalid			= "Unable to delete this item.";
	public static String string_deletion_error				= "An error occurred while deleting this item.";
	public static String string_files						= "Localization Files";
	public static String string_upload_success				= "Upload finished. Please restart the editor to apply the new language.";
	public static String string_upload_invalid				= "Unable to upload this file.";
	public static String string_upload_error				= "An error occurred while uploading this file.";
	public static String string_upload_exists				= "This language already exists. Please delete it before uploading the language again.";
	public static String string_upload_nofile				= "The selected file does not exist.";
	
	
	/**
	 * Index file listing uploaded languages; it is read from webDir and written to intDir.
	 */
	private static final String LOCALIZATION_INDEX 	 = "localization.xml";
	private static final String EXTERNAL_FILE_EXT 	 = ".lang";
	private static final String INTERNAL_FILE_NAME	 = "Messages";
	private static final String INTERNAL_FILE_EXT 	 = ".properties.zip";
	private static final String TAG_LANGUAGE		 = "language";
	private static final String ATT_LANG			 = "lang";
	/**
	 * Status codes returned by upload, delete and download; RESULT_ALREADY_EXISTS comes only from
	 * upload.
	 */
	public static final int RESULT_OK				 = 0;
	public static final int RESULT_ERROR			 = 1;
	public static final int RESULT_INVALID			 = 2;
	public static final int RESULT_ALREADY_EXISTS	 = 3;

	private DefaultListModel listModel = new DefaultListModel();
	private JList langList;
	private AbstractAction actDownload;
	private AbstractAction actDelete;
	private JComboBox inputLanguages;
	private AbstractAction actUpload;
	private AbstractAction actOk;
	private SftpContainer sftp;
	private SftpContainerListener sftpListener;
	private JSshUnlockButton unlockButton;
	/**
	 * Directory written through SFTP for zipped uploads and the index.
	 */
	private String intDir;
	/**
	 * Class-path folder holding the installed Messages properties files.
	 */
	private String packDir;
	/**
	 * URL base from which the index and uploaded zips are read.
	 */
	private String webDir;
	/**
	 * Languages taken from the server index; it keeps its old value when a reload gets no index.
	 */
	private Locale[] uploadedLocales;
	private Locale[] installedLocales;
	/**
	 * Its "defaultDir" key holds the absolute path of the file last picked in either file chooser.
	 */
	private Preferences prefs = Preferences.userNodeForPackage(this.getClass());

	public static void adoptLocalization(Messages localization)
	{
		// Each text comes from a "local.dialog." key of the given Messages.
		string_title					= localization.getString("local.dialog.title");	
		string_lang_available			= localization.getString("local.dialog.lang.available");
		string_lang_upload				= localization.getString("local.dialog.lang.upload");
		string_btn_download				= localization.getString("local.dialog.btn.download");
		string_btn_delete				= localization.getString("local.dialog.btn.delete");
		string_btn_upload				= localization.getString("local.dialog.btn.upload");
		string_btn_do_upload			= localization.getString("local.dialog.btn.do_upload");
		string_btn_unlock				= localization.getString("local.dialog.btn.unlock");
		string_btn_ok					= localization.getString("local.dialog.btn.ok");
		string_deletion_success			= localization.getString("local.dialog.deletion.success");
		string_deletion_invalid			= localization.getString("local.dialog.deletion.invalid");
		string_deletion_error			= localization.getString("local.dialog.deletion.error");
		string_files					= localization.getString("local.dialog.files");
		string_upload_success			= localization.getString("local.dialog.upload.success");
		string_upload_invalid			= localization.getString("local.dialog.upload.invalid");
		string_upload_error				= localization.getString("local.dialog.upload.error");
		string_upload_exists			= localization.getString("local.dialog.upload.exists");
		string_upload_nofile			= localization.getString("local.dialog.upload.nofile");
	}
	
	public LocalizationUpload(Frame parent, SftpContainer sftp, String webDir, String intDir, String packDir, Locale[] installedLocales)
	{
		// Modal, so openUploadDialog's setVisible blocks until the OK action hides the dialog.
		super(parent, string_title, true);
		setResizable(false);
		this.sftp = sftp;
		this.intDir = intDir;
		this.webDir = webDir;
		this.packDir = packDir;
		this.installedLocales = installedLocales;
		
		// Listener auf die Verbindungen
		sftp.addSftpContainerListener(sftpListener = new SftpContainerListener()
		{
			// Upload, delete and the language box all write through SFTP, so they follow the
			// connection state; download is left to the list selection.
			public void sftpConnectionUnready() 
			{
				actUpload.setEnabled(false);
				actDelete.setEnabled(false);
				inputLanguages.setEnabled(false);
			}
			
			public void sftpConnectionReady() 
			{
				actUpload.setEnabled(true);
				actDelete.setEnabled(true);
				inputLanguages.setEnabled(true);
			}
		});
		
		// Aktionen
		actDownload = new AbstractAction(string_btn_download)
		{
			// Downloads the selected entry; the returned status is not shown to the user.
			public void actionPerformed(ActionEvent e) 
			{
				Object value = langList.getSelectedValue();
				if(langList.getSelectedValue() instanceof LanguageObject)
					download((LanguageObject)value);
			}
		};
		
		actDelete = new AbstractAction(string_btn_delete)
		{
			public void actionPerformed(ActionEvent e) 
			{
				Object value = langList.getSelectedValue();
				// Only uploaded entries may be deleted, so installed ones are ignored here.
				if(langList.getSelectedValue() instanceof LanguageObject && !((LanguageObject)value).installed)
				{
					switch(delete((LanguageObject)value))
					{
					case RESULT_OK:
						JOptionPane.showMessageDialog(LocalizationUpload.this, string_deletion_success);
						break;
					case RESULT_ERROR:
						JOptionPane.showMessageDialog(LocalizationUpload.this, string_deletion_error);
						break;
					case RESULT_INVALID:
						JOptionPane.showMessageDialog(LocalizationUpload.this, string_deletion_invalid);
						break;
					}
				}
			}
		};
		
		actUpload = new AbstractAction(string_btn_upload)
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Starts at the path stored by the last choice in either chooser.
				JFileChooser chooser = new JFileChooser(LocalizationUpload.this.prefs.get("defaultDir", null));
				chooser.setFileFilter(new FileFilter()
				{
					public boolean accept(File f) 
					{
						// Directories stay visible so the user can navigate; only ".lang" files
						// are listed.
						return f.isDirectory() || f.getName().endsWith(EXTERNAL_FILE_EXT);
					}
					public String getDescription() 
					{
						return string_files;
					}	
				});
				
				if(chooser.showDialog(LocalizationUpload.this, string_btn_upload) == JFileChooser.APPROVE_OPTION)
				{
					File f = chooser.getSelectedFile();
					// The path is remembered even when the file turns out not to exist.
					LocalizationUpload.this.prefs.put("defaultDir", f.getAbsolutePath());
					if(f.exists())
					{
						// The target language is the one picked in the box, not one derived from
						// the file.
						switch(upload((LanguageObject)inputLanguages.getSelectedItem(), f))
						{
						case RESULT_OK:
							JOptionPane.showMessageDialog(LocalizationUpload.this, string_upload_success);
							break;
						case RESULT_ERROR:
							JOptionPane.showMessageDialog(LocalizationUpload.this, string_upload_error);
							break;
						case RESULT_INVALID:
							JOptionPane.showMessageDialog(LocalizationUpload.this, string_upload_invalid);
							break;
						case RESULT_ALREADY_EXISTS:
							JOptionPane.showMessageDialog(LocalizationUpload.this, string_upload_exists);
							break;
						}
					}
					else
						JOptionPane.showMessageDialog(LocalizationUpload.this, string_upload_nofile);
				}
			}
		};
		
		// Eingabefeld für die Sprachen
		inputLanguages = new JComboBox();
		// Fills the box with every ISO language code as a not-installed entry, sorted by display
		// text, and preselects the default locale's language.
		ArrayList<LanguageObject> lop = new ArrayList<LanguageObject>();
		for(String language: Locale.getISOLanguages())
			lop.add(new LanguageObject(new Locale(language),false));
		Collections.sort(lop);
		for(LanguageObject lo: lop)
		{
			inputLanguages.addItem(lo);
			if(lo.loc.getLanguage().equals(Locale.getDefault().getLanguage()))
				inputLanguages.setSelectedItem(lo);
		}
		
		langList = new JList(listModel);
		langList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		langList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e) 
			{
				// Download follows any selection at once, even while the selection is still
				// adjusting, so it works without a connection.
				actDownload.setEnabled(langList.getSelectedIndex() != -1);
				if(!e.getValueIsAdjusting())
				{
					// Delete is recomputed only after the selection settles: it needs an uploaded
					// entry and a ready connection.
					Object value = langList.getSelectedValue();
					if(langList.getSelectedValue() instanceof LanguageObject)
						actDelete.setEnabled(!((LanguageObject)value).installed && LocalizationUpload.this.sftp.isReady());
				}
			}
		});
		
		// Status setzen
		if(!sftp.isReady())
		{
			// Download is also disabled at first; selecting an entry enables it again.
			actDelete.setEnabled(false);
			actDownload.setEnabled(false);
			actUpload.setEnabled(false);
			inputLanguages.setEnabled(false);
		}
		
		// Panel 1
		JPanel panelLoc = new JPanel(new GridBagLayout());
		panelLoc.setBorder(BorderFactory.createTitledBorder(string_lang_available));
		GridBagConstraints cm = new GridBagConstraints();
		cm.insets		= new Insets(2,2,2,2);
		cm.fill			= GridBagConstraints.BOTH;
		// The list takes most of the width and spans three rows of column 0; the buttons sit in
		// column 1 next to it.
		cm.weightx		= 0.7; 
		cm.weighty		= 1;
		cm.gridheight	= 3;
		cm.gridx		= 0; 
		panelLoc.add(new JScrollPane(langList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), cm);
		cm.weightx		= 0;
		cm.weighty		= 0;
		cm.gridheight	= 1;
		cm.gridx		= 1;
		panelLoc.add(new JButton(actDownload), cm);
		panelLoc.add(new JButton(actDelete), cm);
		
		// Panel 2
		JPanel panelUpload = new JPanel(new GridBagLayout());
		panelUpload.setBorder(BorderFactory.createTitledBorder(string_lang_upload));
		// Reuses the constraints, so gridheight 1 and weighty 0 from the buttons still apply.
		cm.weightx		= 0.7;
		cm.gridx		= 0;
		panelUpload.add(inputLanguages, cm);
		cm.weightx		= 0;
		cm.gridx		= 1;
		panelUpload.add(new JButton(actUpload), cm);
		
		// Unlock button
		unlockButton = new JSshUnlockButton(string_btn_unlock);
		// The unlock button works on the same SftpContainer; dispose unhooks it again.
		unlockButton.setSftpContainer(sftp);
		
		// Ok button
		actOk = new AbstractAction(string_btn_ok)
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Only hides; openUploadDialog then returns from setVisible and disposes the
				// dialog.
				LocalizationUpload.this.setVisible(false);
			}
		};
		
		JButtonBar buttonbar = new JButtonBar();
		buttonbar.setLeftButtons(unlockButton);
		buttonbar.setRightButtons(actOk);
		
		// Sort
		JPanel panel = new JPanel();
		// Stacks the list panel above the upload panel, with the button bar below both.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(panelLoc);
		panel.add(panelUpload);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttonbar, BorderLayout.SOUTH);
		pack();
		
		// Fills the list from the server only after layout and packing.
		readUploadedLanguages();
	}
	
	/**
	 * This method uploads a new localization message file to the server and
	 * updates the index. The upload will only be allowed, if the language does
	 * not exist yet.
	 * 
	 * @return The resulting status of the operation, see the RESULT-constants.
	 */
	private int upload(LanguageObject language, File src)
	{
		// Builds the zip in memory so it can be written to the server as one byte array.
		InputStream in = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = getUploadedDocument();
		if(doc == null)
			return LocalizationUpload.RESULT_ERROR;
		
		// check, whether this language does not already exist
		boolean exists = false;
		// Compares each index entry's lang attribute with the language code, e.g. "de", and
		// refuses the upload on a match.
		List<Element> languages = doc.getRootElement().getChildren(TAG_LANGUAGE);
		for(Element language_element: languages)
			if(language_element.getAttributeValue(ATT_LANG).equals(language.loc.getLanguage()))
				exists = true;
		if(exists)
			return LocalizationUpload.RESULT_ALREADY_EXISTS;
	
		
		// write the message file as zip
		ZipOutputStream zipOut = new ZipOutputStream(out);
		// For "de" this stores the source bytes as entry Messages_de.properties inside
		// intDir/Messages_de.properties.zip.
		try
		{
			// zip the file (messages.properties)
			zipOut.putNextEntry(new ZipEntry(INTERNAL_FILE_NAME+"_"+language.loc.getLanguage()+".properties"));
			
			// write zip to the stream
			in = new FileInputStream(src);
			// Copies the source file in 1024-byte blocks until read returns -1.
			byte[] buf = new byte[1024];
			int len;
			while(-1 != (len = in.read(buf)))
				zipOut.write(buf, 0, len);
			
			// close and flush the zipOutputStream
			zipOut.closeEntry();
			// Closing the zip stream writes the archive's closing data into the buffer;
			// toByteArray must come after it, or the stored zip is incomplete.
			zipOut.close();
			
			// save it to the upload folder
			String intFileName = INTERNAL_FILE_NAME+"_"+language.loc.getLanguage()+INTERNAL_FILE_EXT;
			// The zip is written before the index names it, so a write failure leaves the index
			// unchanged.
			sftp.getFileInterface().writeToFile(intDir+"/"+intFileName, out.toByteArray());
			
			// add to the xml and upload new index
			Element new_language = new Element(TAG_LANGUAGE);
			new_language.setText(intFileName);
			new_language.setAttribute(ATT_LANG, language.loc.getLanguage());
			doc.getRootElement().addContent(new_language);
			saveUploadedDocument(doc);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return LocalizationUpload.RESULT_ERROR;
		}
		finally
		{
			// The empty catch also absorbs the exception when the source stream was never opened.
			try{in.close();}catch(Exception e){}
		}
		
		// read the uploaded languages
		readUploadedLanguages();
		// Reached only after the list has been reloaded from the server index.
		return LocalizationUpload.RESULT_OK;
	}
	
	/**
	 * This method downloads an existing language and stores it at the selected
	 * position.
	 * 
	 * @return The status of the operation, see the constants in this class.
	 */
	private int download(LanguageObject language)
	{
		// Asks for a target file; a cancelled chooser skips everything and still yields RESULT_OK.
		JFileChooser chooser = new JFileChooser(prefs.get("defaultDir", null)); 
		chooser.setFileFilter(new FileFilter()
		{
			public boolean accept(File f) 
			{
				return f.isDirectory() || f.getName().endsWith(EXTERNAL_FILE_EXT);
			}

			public String getDescription() 
			{
				return "Translation Files";
			}
		});
		if(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			File f = chooser.getSelectedFile();
			prefs.put("defaultDir", f.getAbsolutePath());
			// A name without the extension gets it appended, e.g. "german" becomes "german.lang".
			if(!f.getName().endsWith(EXTERNAL_FILE_EXT))
				f = new File(f.getAbsolutePath() + EXTERNAL_FILE_EXT);
			
			// Get the url
			URL url = getUrl(language);
			
			// downloadfile
			InputStream in = null;
			OutputStream out = null;
			try
			{
				// Caching is turned off so the server's current file is fetched.
				URLConnection con = url.openConnection();
				con.setUseCaches(false);
				in = con.getInputStream();
				
				// Uploaded languages are zips, so the stream is moved to the first entry and only
				// that entry's bytes are copied; installed files are copied as they are.
				if(!language.installed)
				{
					in = new ZipInputStream(in);
					((ZipInputStream)in).getNextEntry();
				}
				
				out = new FileOutputStream(f);
				byte[] buf = new byte[1024];
				int len;
				while(-1 != (len = in.read(buf)))
					out.write(buf, 0, len);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				return LocalizationUpload.RESULT_ERROR;
			}
			finally
			{
				try{in.close();}catch(Exception e){}
				try{out.close();}catch(Exception e){}
			}
		}
		
		return LocalizationUpload.RESULT_OK;
	}
	
	/**
	 * This method deletes the selected file, if allowed. Only uploaded 
	 * languages can be deleted.
	 */
	private int delete(LanguageObject language)
	{
		// Installed languages live on the class path and cannot be removed.
		if(language.installed)
			return RESULT_INVALID;
		Document doc = getUploadedDocument();
		if(doc == null)
			return LocalizationUpload.RESULT_ERROR;
		
		// find the index entry of this language
		Element language_element = null;
		// If several entries share the code, the last one found is used.
		List<Element> languages = doc.getRootElement().getChildren(TAG_LANGUAGE);
		for(Element _language_element: languages)
			if(_language_element.getAttributeValue(ATT_LANG).equals(language.loc.getLanguage()))
				language_element = _language_element;
		if(language_element == null)
			return RESULT_INVALID;
		
		// remove the file from the system
		try
		{
			// If the host cannot be reached, the method returns before touching the index.
			sftp.getFileInterface().remove(intDir + "/" + language_element.getText());
		}
		catch (NoRouteToHostException e)
		{
			e.printStackTrace();
			return RESULT_ERROR;
		}
		
		// remove from xml
		language_element.detach();
		// The index entry is removed only after its file was removed, then the index is written
		// back.
		try
		{
			saveUploadedDocument(doc);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return RESULT_ERROR;
		}
		// The list is reloaded from the server, not edited locally.
		readUploadedLanguages();
		return RESULT_OK;
	}

	/**
	 * Returns an URL, which depends on the LanguageObject. This method
	 * discriminates between installed and uploaded languages
	 */
	private URL getUrl(LanguageObject language)
	{
		// Installed entries resolve to a class-path properties file, uploaded ones to the zip
		// under webDir.
		URL resource = null;
		
		// get the resource from loc
		if(language.installed)
			resource = getInstalledUrl(language);
		else
			resource = getUploadedUrl(language);
		
		return resource;
	}
	
	/**
	 * Returns the URL of an installed language from the class path. This URL
	 * points to a .properties file.
	 */
	private URL getInstalledUrl(LanguageObject language)
	{
		// The "en" branch points to Messages.properties without a suffix; other codes get
		// Messages_xx.properties, e.g. Messages_fr.properties under packDir.
		URL resource = null;
		String loc = language.loc.getLanguage();
		if(loc == "en")
			resource = getClass( ).getClassLoader( ).getResource(packDir+"/"+INTERNAL_FILE_NAME+".properties");
		else
			resource = getClass( ).getClassLoader( ).getResource(packDir+"/"+INTERNAL_FILE_NAME+"_"+loc+".properties");
		return resource;
	}
	
	/**
	 * Returns the URL of an uploaded language on the server. This URL points
	 * to a .zip file.
	 */
	private URL getUploadedUrl(LanguageObject language)
	{
		// Returns null when webDir does not form a valid URL.
		URL resource = null;
		try
		{
			resource = new URL(webDir+"/"+INTERNAL_FILE_NAME+"_"+language.loc.getLanguage()+INTERNAL_FILE_EXT);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		
		return resource;
	}
	
	/**
	 * Refills the list
	 */
	private void refreshList()
	{
		// Installed languages come first, then uploaded ones; a language may appear once of each
		// kind, told apart by the "* " prefix.
		listModel.removeAllElements();
		
		// insert local languages (read only)
		if(installedLocales != null)
			for(Locale locale: installedLocales)
				listModel.addElement(new LanguageObject(locale,true));
		
		// insert external languages
		if(uploadedLocales != null)
			for(Locale locale: uploadedLocales)
				listModel.addElement(new LanguageObject(locale,false));
	}
	
	/**
	 * This method uploads the given document to the server
	 */
	private void saveUploadedDocument(Document doc) throws IOException
	{
		// upload xml index
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Serializes the whole index with indentation and overwrites the index file in intDir
		// through SFTP.
		new XMLOutputter(Format.getPrettyFormat()).output(doc, out);
		sftp.getFileInterface().writeToFile(intDir + "/" + LOCALIZATION_INDEX, out.toByteArray());
	}
	
	/**
	 * This methods loads the current localization file from the server and 
	 * returns its contents as jdom.document. The contents are not changed by
	 * this method.
	 *  
	 * @return The jdom.document or null, if an error occurred.
	 */
	private Document getUploadedDocument()
	{
		// Caching is turned off and external entities are not resolved while parsing.
		Document doc;
		URLConnection con = null;
		InputStream in = null;
		try
		{
			con = new URL(webDir+"/"+LOCALIZATION_INDEX).openConnection();
			con.setUseCaches(false);
			in = con.getInputStream();
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = builder.build(in);
		} 
		catch (MalformedURLException e)
		{
			doc = null;
		}
		catch (JDOMException e)
		{
			doc = null;
		}
		catch (FileNotFoundException e)
		{
			// A missing index counts as an empty one with a "localizations" root, so the first
			// upload can create it; this catch must precede the broader IOException catch.
			doc = new Document(new Element("localizations"));
		}
		catch (IOException e)
		{
			// Unreadable, unparsable or unreachable index data gives null, which upload and delete
			// report as RESULT_ERROR.
			doc = null;
		}
		finally
		{
			// The empty catch also covers a stream that was never opened.
			try{in.close();}catch(Exception e){}
		}
		return doc;
	}
	
	/**
	 * This method fetches the uploaded localization properties files from the
	 * server.
	 */
	private void readUploadedLanguages()
	{
		// Exceptions from building the URL or reading the locales leave uploadedLocales unchanged;
		// the list is refilled in any case.
		try
		{
			System.out.println("---------------------"+webDir);
			System.out.println(new URL(webDir+"/"+LOCALIZATION_INDEX));
			Document doc = getUploadedDocument();
			if(doc!=null)
			uploadedLocales = LocalizationTools.getLocalizations(doc);
		}
		catch(IOException e){/*ignoring for the list*/}
		refreshList();
	}
	
	/**
	 * This methods shows a new LocalizationUpload dialog to the user.
	 */
	public static void openUploadDialog(Frame parent, SftpContainer sftp, String webDir, String sshDir, String internDir, Locale[] installedLocales) 
	{
		// Arguments are passed positionally, so sshDir becomes intDir and internDir becomes
		// packDir.
		LocalizationUpload dia = new LocalizationUpload(parent, sftp, webDir, sshDir, internDir, installedLocales);
		dia.setLocationRelativeTo(parent);
		dia.setVisible(true);
		// Runs once the modal dialog is hidden, releasing the listeners tied to the shared
		// container.
		dia.dispose();
	}
	
	/**
	 * Gibt den Dialog frei und löst seine Listener vom gemeinsamen SftpContainer.
	 */
	public void dispose()
	{
		// Detaches this dialog's listener and the unlock button so the shared SftpContainer no
		// longer calls into a closed dialog.
		sftp.removeSftpContainerListener(sftpListener);
		unlockButton.setSftpContainer(null);
		super.dispose();
	}
	
	/**
	 * List and combo box entry pairing a locale with an installed flag that marks class-path
	 * languages as read-only; entries compare by their display text, so sorting follows what the
	 * user sees.
	 */
	class LanguageObject implements Comparable<LanguageObject>
	{
		private Locale loc;
		private boolean installed = false;
		
		public LanguageObject(String loc, boolean installed)
		{
			this(new Locale(loc), installed);
		}
		public LanguageObject(Locale loc, boolean installed)
		{
			this.loc = loc;
			this.installed = installed;
		}
		
		public String toString()
		{
			if(installed)
				return "* " + loc.getDisplayLanguage() + " ("+loc.getLanguage()+")";
			else
				return loc.getDisplayLanguage() + " (" + loc.getLanguage() + ")";
		}
		public int compareTo(LanguageObject o) 
		{
			// Because installed entries carry the "* " prefix, they sort apart from uploaded ones
			// with the same name.
			return this.toString().compareTo(o.toString());
		}
	}
}
