/*
 * Loads space-separated key/value lines from a modem information file into shared static fields
 * that any caller can read. refresh clears STATUS and INITIATED first, fills STATUS line by line,
 * sets GSM_AVAILABLE from the "state" entry, and sets INITIATED only after the whole file was
 * read, so a failed read leaves INITIATED false.
 */
package de.pelravan.globals.gsm;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class GSMStatus {
	
	public static final String PATH = "/tmp/modem_info.txt";
	
	public static boolean INITIATED = false;
	public static boolean GSM_AVAILABLE = false;
	
	public static HashMap<String,String> STATUS = new HashMap<String, String>();
	
	public static void refresh(URL url){
		
		GSMStatus.STATUS.clear();
		GSMStatus.INITIATED  = false;
		
		URLConnection ucon;
		BufferedReader br = null;
		try {
			
			ucon = new URL(url, GSMStatus.PATH).openConnection();
			ucon.setUseCaches(false); 
			InputStream is = ucon.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			String line;
			
			String[] pair = new String[2];
			while ((line = br.readLine()) != null) {
				// Splits at the first space only: "op Some Net" gives key "op" and value "Some
				// Net"; lines without a space are skipped.
				int index = line.indexOf(' ');
				if (index == -1)
					continue;
				pair[0] = line.substring(0, index);
				pair[1] = line.substring(index+1);
				GSMStatus.STATUS.put(pair[0], pair[1]);
				// Any trimmed value other than "0" counts as available, so "state 2" and "state
				// abc" both set it true.
				if ("state".equals(pair[0].trim()))
					GSM_AVAILABLE = !"0".equals(pair[1].trim());
			}
			br.close();
			GSMStatus.INITIATED = true;
			
		} catch (FileNotFoundException e) {
			System.out.println("Did not find GSM modem information file (no GSM modem installed?)");
		} catch (IOException e) {
			System.out.println("Did not find GSM modem information file (no GSM modem installed?)");
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
			}
		}

	}

}
