/*
 * Builds an encrypted backup archive from a backup definition that the constructor reads. The
 * constructor parses the first zip entry of FILE_BACKUP as XML. startBackup then works on a new
 * thread: it walks the categories whose mask bits are all requested, gathers the files and
 * directory contents that exist, and writes each file into an in-memory zip while building an
 * index element. The in-memory zip and the index are written encrypted into the output archive,
 * followed by a plain comment entry. setCipherProps must be called first, because getCipher uses
 * its key and IV.
 */
package de.evbelor.components.backup;

import de.evbelor.net.ExtHostInformation;
import de.evbelor.net.sftp.FiProgressMonitor;
import de.evbelor.net.sftp.FileInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NoRouteToHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Implements the backup routine. The backup file is a zip archive
 * containing 3 Entries:
 * <ul>
 *   <li> data - A zip stream with all bytes of all backupped files,
 *               in the order of the index
 *   <li> index.xml - An xml index representing the index of all 
 *                    backupped files. It a nested xmls scheme
 *                    indexed in categorys
 *   <li> comment.xml - Date, firmware version, name and the comment text
 * </ul>
 * The entries data and index.xml get encrypted with the key and iv
 * set by setCipherProps.
 */
public class BackupProcess {
	/**
	 * Category bits that are combined into the backup mask; a category is backed up only when all
	 * of its own bits are present in the requested mask.
	 */
	public static final int MASK_CONFIGURATION 	= 0x00000001;
	public static final int MASK_JOBS 			= 0x00000002;
	public static final int MASK_VISUALISATION 	= 0x00000004;
	public static final int MASK_RAP 			= 0x00000008;
	public static final int MASK_HISTORY 		= 0x00000010;
	public static final int MASK_STATES 		= 0x00000020;
	public static final int MASK_VPN 			= 0x00000040;
	public static final int MASK_DO_NOT_USE		= 0x00000080;
	/**
	 * 0x7F is the union of the seven bits above, so MASK_ALL never includes 0x80.
	 */
	public static final int MASK_ALL 			= 0x0000007F;
	
	public static final String BASIC_PATH = "/config/";
	public static final String MAIN_APPL = "yabus";
	public static final String FILE_BACKUP = "/config/backup.xml.zip"; 
	
	/**
	 * These are static and not final, so setBackupProps changes them for every instance in the
	 * process.
	 */
	public static String BACKUP_FILE_EXTENSION 	= ".icb";
	public static String BACKUP_DOC_ROOT 		= "icBackup";
	public static String BACKUP_DOC_VERSION 	= "icBackupVersion";

	/**
	 * IV and key bytes used by getCipher; both are null until setCipherProps is called.
	 */
	private byte[] iv_idx;
	private byte[] key_idx;
		
	private FileInterface fileInterface;
	/**
	 * Stays null if FILE_BACKUP is absent or fails to parse, and startBackup then fails with
	 * ERROR_UNABLE_TO_BACKUP.
	 */
	private Document backupDoc;
	private ExtHostInformation hi;
	
	public BackupProcess(ExtHostInformation hi, FileInterface fileInterface) {
		this.fileInterface = fileInterface;
		this.hi = hi;
		try {
			// When readFromFile returns null, no zip stream is made and parsing is skipped.
			InputStream in = fileInterface.readFromFile(FILE_BACKUP, true);
			ZipInputStream zipIn = in != null ? new ZipInputStream(in) : null;
			if(zipIn != null){
				// Only the first entry of the definition archive is parsed, whatever its name.
				zipIn.getNextEntry();
				SAXBuilder builder = new SAXBuilder();
				// Both kinds of external entity are switched off, so the parser does not fetch
				// entity references from outside the document.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				backupDoc = builder.build(zipIn);	
				zipIn.close();
			}
		} catch (JDOMException e) {
			// Errors are only printed here; they reach no caller.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Returns this, so it can be chained with setBackupProps.
	 */
	public BackupProcess setCipherProps(byte[] id_iv_idx, byte[] id_key_idx){
		this.iv_idx  = id_iv_idx;
		this.key_idx = id_key_idx;
		return this;
	}
	
	public BackupProcess setBackupProps(String bf_ext, String bf_dr, String bf_dv){
		BACKUP_FILE_EXTENSION	= bf_ext;
		BACKUP_DOC_ROOT			= bf_dr;
		BACKUP_DOC_VERSION		= bf_dv;
		return this;
	}
	
	/**
	 * Returns at once. The worker thread calls backupStarted, then backupGroupChanged for each
	 * selected category, backupGroupIncrement and backupFileProgress for each file, backupFailed
	 * on error, and backupFinished last, even after a failure.
	 */
	public void startBackup(final int backupMask, final File zipFile, final String comment, final BackupProcessListener listener) {
		
		// Run the backup in its own thread, progress is reported to the listener
		new Thread(){
			@Override
			public void run() {
				ArrayList<String> files = new ArrayList<String>();
				// Declared outside the try block so that the finally block can close the output
				// file after a failure partway through.
				FileOutputStream zipStream = null;
				
				try {
					listener.backupStarted();
					
					// ohne gelesene Backup-Definition (fehlt oder fehlerhaft) scheitert das Backup
					if(backupDoc == null)
						throw new IOException("backup definition " + FILE_BACKUP + " not read");
					
					Element root 			= new Element(BACKUP_DOC_ROOT);
					int fileCount 			= 0;
					
					// Copies the version attribute of the definition root into the index root.
					root.setAttribute(BACKUP_DOC_VERSION, 	backupDoc.getRootElement().getAttributeValue("version"));
					root.setAttribute("ep_version", 	 	hi.getFwVersion());
					root.setAttribute("mask", 				Integer.toString(backupMask));
	
					ByteArrayOutputStream baos  = new ByteArrayOutputStream();
					ZipOutputStream data 		= new ZipOutputStream(baos);
			
					for(Element eCat : (List<Element>)backupDoc.getRootElement().getChildren("category")){
						// A missing mask attribute throws NullPointerException and ends in
						// ERROR_UNKNOWN; a non-numeric value throws a JDOMException, which gives
						// the same code.
						int catMask = eCat.getAttribute("mask").getIntValue();
						// Example: catMask 0x3 with backupMask 0x1 gives 0x3 & 0x1 = 0x1, which is
						// not 0x3, so the category is skipped; with MASK_ALL it is kept.
						if((catMask & backupMask) == catMask){
							files.clear();
							
							for(Element file : (List<Element>)eCat.getChildren("file") ){
								String doBackup 		= file.getAttributeValue("doBackup");
								boolean bBackupFile 	= true;
								// With no doBackup attribute the file is included. Any value that
								// Boolean.parseBoolean does not read as true, such as "yes",
								// excludes it.
								if(doBackup != null){
									if(!Boolean.parseBoolean(doBackup)){
										bBackupFile = false;
									}
								}
								
								// Files that do not exist are left out without notice, so
								// fileCount counts only the files that exist.
								if(bBackupFile && fileInterface.fileExists(file.getText()))
									files.add(file.getText());
							}
							
							for(Element dir : (List<Element>)eCat.getChildren("directory") ){
								String doBackup 		= dir.getAttributeValue("doBackup");
								boolean bBackupFile 	= true;
								if(doBackup != null){
									if(!Boolean.parseBoolean(doBackup)){
										bBackupFile = false;
									}
								}
								// The recursive attribute is read without a null check; if it is
								// absent, the NullPointerException ends in ERROR_UNKNOWN.
								if(bBackupFile)
									backupDirectory(dir.getText(), dir.getAttribute("recursive").getBooleanValue(), files);
							}
		
							
							// Reports the category size before any of its files are copied.
							listener.backupGroupChanged(eCat.getAttributeValue("title"), files.size());
							Element eFileCat = new Element("category");
							eFileCat.setAttribute("title", eCat.getAttributeValue("title"));
							eFileCat.setAttribute("fileCount", Integer.toString(files.size()));
							fileCount += files.size();
							
							root.addContent(eFileCat);
							
							// Backup each file in file list
							for(int i = 0; i < files.size(); i++){
								listener.backupGroupIncrement();
								Element eFile = new Element("file");
								eFile.setAttribute("filename", files.get(i));								
								
								eFileCat.addContent(eFile);
								
								// Each file becomes one entry, named by its path, in the in-memory
								// zip, in the same order as its file element in the index.
								backupFile(eFile, files.get(i), data, new FiProgressMonitor(){
									// Progress for each file: init resets done, and each count
									// adds bytes and reports the running total against max.
									long done, max;
									public void init(int op, java.lang.String src, java.lang.String dest, long max) {
										this.max = max;
										done = 0;
									};
									
									public boolean count(long count) {
										done += count;
										listener.backupFileProgress(done, max);
										return true;
									};
									
									public void end(){};
								});
							}
						}
					}
					// The total over all selected categories; it goes on the index root, and each
					// category element carries its own count.
					root.setAttribute("fileCount", Integer.toString(fileCount));
					
					// Now close the data stream
					data.close();
					
					// Now store the files into zipped stream
					File parentDir = zipFile.getParentFile();
					// getParentFile returns null for a bare file name, so no directories are
					// created then.
					if(parentDir != null)
						parentDir.mkdirs();
					ZipOutputStream zos = new ZipOutputStream(zipStream = new FileOutputStream(zipFile));
					// Entries are stored without deflate; the data entry already holds deflated,
					// encrypted content.
					zos.setLevel(Deflater.NO_COMPRESSION);
					
					ZipEntry zipdata = new ZipEntry("data");
					zos.putNextEntry(zipdata);

					// CFB8 with NoPadding is a stream mode, so the ciphertext is as long as the
					// plaintext.
					CipherOutputStream cos = new CipherOutputStream(zos, getCipher(Cipher.ENCRYPT_MODE));
					cos.write(baos.toByteArray());
					
					zos.closeEntry();
					
					ZipEntry zipindex = new ZipEntry("index.xml");
					zos.putNextEntry(zipindex);
					
					XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
					// A fresh cipher is made for the index, so it starts again from the same IV as
					// the data entry.
					out.output(root, new CipherOutputStream(zos, getCipher(Cipher.ENCRYPT_MODE)));
					
					zos.closeEntry();
					
					/*
					 * Finally add comment file
					 */
					Element eComment = new Element("comment");
					// The date is epoch milliseconds written as decimal text.
					eComment.addContent(new Element("date").setText(Long.toString(System.currentTimeMillis())));
					eComment.addContent(new Element("ep_version").setText(hi.getFwVersion()));
					eComment.addContent(new Element("ep_name").setText(hi.getEpName()));
					// A null comment gives an empty text element rather than leaving the element
					// out.
					if(comment == null) eComment.addContent(new Element("text"));
					else 				eComment.addContent(new Element("text").setText(comment));
					
					ZipEntry zipComment = new ZipEntry("comment.xml");
					zos.putNextEntry(zipComment);
					// The comment entry is written without encryption, unlike data and index.xml.
					out.output(eComment, zos);
					zos.closeEntry();
					
					zos.close();
					
					// A validation failure reports backupFailed, and backupFinished still follows.
					if(!validateBackup(zipFile))
						listener.backupFailed(BackupProcessListener.ERROR_UNABLE_TO_VALIDATE);
				}
				catch (JDOMException e) {
					e.printStackTrace();
					listener.backupFailed(BackupProcessListener.ERROR_UNKNOWN);
				}
				catch (IOException e) {
					e.printStackTrace();
					listener.backupFailed(BackupProcessListener.ERROR_UNABLE_TO_BACKUP);
				}
				catch (RuntimeException e) {
					e.printStackTrace();
					listener.backupFailed(BackupProcessListener.ERROR_UNKNOWN);
				}
				finally {
					// die Datei auch nach einem Fehler schliessen
					if(zipStream != null)
						try { zipStream.close(); } catch (IOException e) { }
				}
				// Reached after both success and failure, so listeners always receive this call.
				listener.backupFinished();
			}
		}.start();
	}
			
	/**
	 * Returns true when the file opens and closes as a zip archive, and false when opening throws.
	 */
	private boolean validateBackup(File file) {
		try {
			ZipFile zipFile = new ZipFile(file);
			zipFile.getEntry("data");
			zipFile.getEntry("index.xml");
			zipFile.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The entry is opened before the copy and closed after it. Group, owner and permissions are
	 * stored as decimal integers on the index element.
	 */
	private void backupFile(Element eFile, String file, ZipOutputStream data, FiProgressMonitor progressMonitor) throws IOException {
		data.putNextEntry(new ZipEntry(file));
		fileInterface.copy(file, data, progressMonitor);
		eFile.setAttribute("group", 		Integer.toString(fileInterface.getGrp(file)));
		eFile.setAttribute("owner", 		Integer.toString(fileInterface.getOwn(file)));
		eFile.setAttribute("permissions", 	Integer.toString(fileInterface.getPermissions(file)));
		data.closeEntry();
	}

	/**
	 * Subdirectories are visited before the directory's own files are added, so deeper files come
	 * first in the list. A missing path adds nothing. NoRouteToHostException is an IOException and
	 * ends in ERROR_UNABLE_TO_BACKUP.
	 */
	private void backupDirectory(String path, boolean recursive, ArrayList<String> files) throws NoRouteToHostException {
		if(!fileInterface.fileExists(path)) 
			return;
			
		if(recursive){
			String[] dirList = fileInterface.getDirectoryList(path);
			for(int i = 0; i < dirList.length; i++)
				backupDirectory(dirList[i], recursive, files);
		}
		String[] fileList = fileInterface.getFileList(path);
		for(int i = 0; i < fileList.length; i++)
			files.add(fileList[i]);
	}
	
	/**
	 * Returns a cipher object to either encrypt or decrypt
	 * data.
	 * 
	 * @param encrOrDecrMode Mode of this cipher (entschluessel/verschluesseln)
	 */
	public Cipher getCipher(int encrOrDecrMode){
		// Blowfish in CFB8 needs an 8-byte IV, the Blowfish block size; any exception here,
		// including a key or IV that was never set, returns null instead.
		try{
			// Mode = CFB8 without padding
			Cipher c = Cipher.getInstance("Blowfish/CFB8/NoPadding");
				
			// BF-Key generieren
			SecretKeySpec key = new SecretKeySpec(key_idx,"Blowfish");

			// Parameterspec befuellen
			IvParameterSpec ivspec = new IvParameterSpec(iv_idx);

			
			// Cipher in richtigen Modus + Key intialisieren
			c.init(encrOrDecrMode, key, ivspec);
			return c;
		}catch(Exception e){
			return null;
		}
	}
	
}
