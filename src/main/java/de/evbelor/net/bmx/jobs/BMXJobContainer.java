/*
 * Loads the automation jobs of a BMX instance in two phases and passes the results, and later item
 * changes, on to registered BMXJobReceiver objects. init sends the possibility request, and each
 * reply goes into jobList until an entry with LibID (0,0,0) ends that phase. That entry then
 * requests the job list, whose entries collect in jobs until a (0,0,0) entry with an empty name
 * ends it. The two finished flags and the receiver callbacks report which phase is done, while the
 * single-item callbacks forward each item to every receiver and then signal a changed list.
 */
package de.evbelor.net.bmx.jobs;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.LibID;
import de.evbelor.net.bmx.BMXConnectionHandler;
import de.evbelor.net.bmx.BMXListenerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Diese Klasse sammelt alle auf der BMX Instanz verfuegbaren Jobs.<br><br>
 *  
 *
 */ 

public class BMXJobContainer extends BMXListenerAdapter {
	
	/**
	 * Set when the possibility phase sees its end entry; reset by init.
	 */
	private boolean autoPossibilityFinished=false;
	/**
	 * Set when the job list sees its end entry; cleared by init and by changeAutoItem while the
	 * list is requested again.
	 */
	private boolean autoListeFinished=false;
	private BMXConnectionHandler connectionHandler;
	private BMXJobList jobList;
	/**
	 * Filled only by getAutoListe and read by getJobsByLibID.
	 */
	private ArrayList<BMXBasicJobData> jobs = new ArrayList<BMXBasicJobData>();
	private ArrayList<BMXJobReceiver> receivers = new ArrayList<BMXJobReceiver>(); 
	
	public BMXJobContainer(BMXConnectionHandler connectionHandler){
		this.connectionHandler = connectionHandler;
		this.jobList = new BMXJobList();
		// Registers this container so the connection can call the overridden listener methods
		// below; without it neither jobs nor jobList would fill.
		this.connectionHandler.getBMXConnection().addBMXListener(this);
	}

	/**
	 * Startet das Einlesen aller installierten Jobs der BMX-Instanz.
	 * Alle bisher eingelesenen Jobs werden vorher geloescht.
	 */
	public void init() {
		//Alle bisherigen Jobs löschen
		this.jobs.clear();
		// Both stores and both flags are reset so a repeated init does not mix old entries with
		// the new replies.
		this.jobList.clear();
		autoPossibilityFinished=false;
		autoListeFinished=false;
		//Automatikeinträge einlesen
		connectionHandler.sendPacket(BMXPackets.constructAutoPossibility());
   	}
	 
	/**
	 * Neither null nor duplicates are rejected, and removeReceiver takes out only one occurrence
	 * per call.
	 */
	public void addReceiver(BMXJobReceiver rec){
		receivers.add(rec);
	}
	
	public void removeReceiver(BMXJobReceiver rec){
		if(rec == null)
			return;
		
		if(!receivers.contains(rec))
			return;
		else
			receivers.remove(rec);
	}
	
	/**
	 * Keeps jobs whose LibID matches and whose version lies in the inclusive range, e.g. versions
	 * 1, 2 and 3 with min 2 and max 3 give 2 and 3. It returns a new list, which is empty before
	 * the job list has loaded.
	 */
	public ArrayList<BMXBasicJobData> getJobsByLibID(LibID libID,int minVersion,int maxVersion) {
		LibID myLibID;
		ArrayList<BMXBasicJobData> filteredObjects = new ArrayList<BMXBasicJobData>();
		for (BMXBasicJobData job : jobs) {
			myLibID = job.getLibID();
			if(myLibID.equalsLibID(libID)&& (myLibID.getVersion()>=minVersion )&& (myLibID.getVersion()<=maxVersion )){
				filteredObjects.add(job);
			}
		}
		final Comparator<BMXBasicJobData> comp = new Comparator<BMXBasicJobData>() {
			@Override
			public int compare(BMXBasicJobData o1, BMXBasicJobData o2) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			};
		};
		// Names are compared ignoring case, so "beta" sorts before "Gamma".
		Collections.sort(filteredObjects,comp);
		return filteredObjects;
	}
	
	public BMXJobList getJobList(){
		return this.jobList;
	}

	public boolean autoPossibilityFinished(){
		return autoPossibilityFinished;
	}
	
	public boolean autoListeFinished(){
		return autoListeFinished;
	}
	
	public void outGetAutoItem(BMXBasicJobData jobData){
		this.connectionHandler.sendPacket(BMXPackets.constructGetAutoItem(jobData));
	}
	
	public void outAddAutoItem(BMXJobData jobData){
		this.connectionHandler.sendPacket(BMXPackets.constructAddAutoItem(jobData));
	}
	
	public void outStoreAutoItem(BMXJobData jobData){
		this.connectionHandler.sendPacket(BMXPackets.constructStoreAutoItem(jobData));
	}
	
	public void outDeleteAutoItem(BMXBasicJobData jobData){
		this.connectionHandler.sendPacket(BMXPackets.constructDeleteAutoItem(jobData));
	}
	
	@Override
	public void getAutoPossibility(LibID libID, String libName) {
		// The (0,0,0) entry ends the possibility phase, so the job list is only requested after
		// every possibility has reached jobList.
		if(libID.equalsAll(new LibID(0, 0, 0))){
			connectionHandler.sendPacket(BMXPackets.constructAutoListe());
			autoPossibilityFinished=true;
			for(int i=0;i<receivers.size();i++){
				receivers.get(i).autoPossibilityFinished();
			}
		}else{
			jobList.getAutoPossibility(libID, libName);
		}
	}

	@Override
	public void getAutoListe(BMXBasicJobData jdata) {
		// A (0,0,0) entry with a non-empty name is neither stored nor treated as the end.
		if(jdata.getLibID().equalsAll(new LibID(0, 0, 0))){
			if(jdata.getName().length()==0){
				autoListeFinished=true;
				for(int i=0;i<receivers.size();i++){
					receivers.get(i).autoListeFinished();
				}
			}
		}else{
			jobs.add(jdata);
		}
	}

	@Override
	public void getAutoItem(BMXJobData jobData) {
		for(BMXJobReceiver rec : receivers){
			rec.inGetAutoItem(jobData);
		}
		fireAutoListeChanged();
	}
	
	@Override
	public void addAutoItem(byte[] config, String jobName) {
		// The first four config bytes form a little-endian int, e.g. 0x01, 0x02, 0x00, 0x00 give
		// 0x0201 = 513. Fewer than four bytes throw ArrayIndexOutOfBoundsException.
		int autoId=config[0]&0xff | (config[1]&0xff)<<8 | (config[2]&0xff)<<16 | (config[3]&0xff)<<24;
		for(BMXJobReceiver rec : receivers){
			rec.inAddAutoItem(autoId,jobName);
		}
		fireAutoListeChanged();
	}

	@Override
	public void storeAutoItem(byte[] config, String jobName) {
		int autoId=config[0]&0xff | (config[1]&0xff)<<8 | (config[2]&0xff)<<16 | (config[3]&0xff)<<24;
		for(BMXJobReceiver rec : receivers){
			rec.inStoreAutoItem(autoId,jobName);
		}
		fireAutoListeChanged();
	}

	@Override
	public void deleteAutoItem(byte[] config, String jobName) {
		int autoId=config[0]&0xff | (config[1]&0xff)<<8 | (config[2]&0xff)<<16 | (config[3]&0xff)<<24;
		for(BMXJobReceiver rec : receivers){
			rec.inDeleteAutoItem(autoId,jobName);
		}
		fireAutoListeChanged();
	}
	
	private void fireAutoListeChanged(){
		for(BMXJobReceiver rec : receivers){
			rec.autoListeChanged();
		}
	}

	@Override
	public void changeAutoItem() {
		// A reload starts only when the previous list is complete; a change that arrives while the
		// list is still loading is ignored.
		if(autoListeFinished){
			autoListeFinished=false;
			jobs=new ArrayList<BMXBasicJobData>();
			connectionHandler.sendPacket(BMXPackets.constructAutoListe());
		}
	}
}
