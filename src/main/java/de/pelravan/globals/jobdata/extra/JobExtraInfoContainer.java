package de.pelravan.globals.jobdata.extra;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.pelravan.globals.jobdata.LibID;
import de.pelravan.json.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Persisted entries live in jobExtraInfoMap, keyed by id; entries created by lookups stay in
 * jobExtraInfoTemp until added with doAdd. Both share the id counter latestId.
 */
public class JobExtraInfoContainer {
	public static final boolean USE_JOB_EXTRA_INFO = false;
	
	private int latestId = 0;
	private HashMap<Integer, JobExtraInfo> jobExtraInfoMap = new HashMap<Integer, JobExtraInfo>();
	/** never written by save */
	private ArrayList<JobExtraInfo> jobExtraInfoTemp = new ArrayList<JobExtraInfo>();
	
	private static JobExtraInfoContainer INSTANCE;
	
	/**
	 * Replaces all state. The "jobs" array is required, and each "libId" needs at least three
	 * ints. The id counter falls back to 5 when "maxId" is absent.
	 */
	public void load(InputStream inputStream) {
		jobExtraInfoMap.clear();
		jobExtraInfoTemp.clear();
	    JsonObject configuration = (JsonObject)new JsonParser().parse(
	    		new InputStreamReader(inputStream)
	    	);
	    // files without version are read the same way
	    if (JsonUtils.getInt(configuration, "version", -1) == -1) {
	    }
	    
	    // read
	    latestId = JsonUtils.getInt(configuration, "maxId", 5);
	    JsonArray jsonJobArray = configuration.getAsJsonArray("jobs");
	    for (int i = 0; i < jsonJobArray.size(); i++) {
	    	JsonObject obj = jsonJobArray.get(i).getAsJsonObject();
	    	int[] libIdData = JsonUtils.getIntArray(obj.getAsJsonArray("libId"));
	    	JobExtraInfo info = new JobExtraInfo(
	    			JsonUtils.getInt(obj, "id", -1),
	    			new LibID(libIdData[0], libIdData[1], libIdData[2]),
	    			JsonUtils.getString(obj, "name", "")
	    		);
	    	
	    	// Entries without an "id" are dropped rather than stored under -1.
	    	if (info.getId() != -1) {
	    		info.setComment(JsonUtils.getString(obj, "comment", "")); 
	    		jobExtraInfoMap.put(info.getId(), info);
	    	}
	    }
	    
	}
	
	/**
	 * Only the map is written, in HashMap order. Closing the writer also closes the caller's
	 * stream, so the stream cannot be reused.
	 */
	public void save(OutputStream stream) throws IOException {
		// create main container
		JsonObject configuration = new JsonObject();
	    configuration.addProperty("version", 1);
	    configuration.addProperty("maxId", latestId);
	    // create container for jobs
	    JsonArray jsonJobArray = new JsonArray();
	    // add jobs to container
	    for (JobExtraInfo entry : jobExtraInfoMap.values()) {
	    	JsonObject jsonJob = new JsonObject();
	    	jsonJob.addProperty("id", entry.getId());
	    	JsonUtils.addProperty(
	    			jsonJob, 
	    			"libId", 
	    			new int[] { 
	    					entry.getLibId().getMain(), 
	    					entry.getLibId().getID(), 
	    					entry.getLibId().getVersion() 
	    				}, 
	    			new int[] { 0, 0, 0 }
	    		);
	    	jsonJob.addProperty("bmxJobName", entry.getBmxJobName());
	    	jsonJob.addProperty("name", entry.getName());
	    	jsonJob.addProperty("comment", entry.getComment());
	    	
	    	jsonJobArray.add(jsonJob);
	    }
	    // store json job container within main container
	    configuration.add("jobs", jsonJobArray);
	    
	    // format json string
	    Gson gson = new GsonBuilder().setPrettyPrinting().create();
	    String configString = gson.toJson(configuration);
	    // write final json string to the stream
	    OutputStreamWriter streamWriter = new OutputStreamWriter(stream);
	    streamWriter.write(configString);
	    streamWriter.close();
	}
	
	/**
	 * A new entry always takes ++latestId, even if it is never saved. For example, with maxId 5
	 * the first new entry gets id 6.
	 */
	private JobExtraInfo getTempInfo(LibID libId, String bmxJobName) {
		for (JobExtraInfo info : jobExtraInfoTemp) {
			if (	info.getLibId().equalsAll(libId)
				&& 	bmxJobName.equals(info.getName())) 
			{
				return info;
			}
		}
		
		// not found after loop -> create a new one
		JobExtraInfo info = new JobExtraInfo(++latestId, libId, bmxJobName);
		// add to temporary list
		jobExtraInfoTemp.add(info);
		System.out.println("=============");
		System.out.println("ADDED NEW TEMPORARY EXTRA INFO....");
		for (JobExtraInfo extraInfo: jobExtraInfoTemp) {
			System.out.println(extraInfo.getBmxJobName() + " :: " + extraInfo.getId() + " : " + extraInfo.getName());
		}
		return info;
	}

	/**
	 * Request a JobExtraInfo object assigned to the provided jobId (libId + bmxJobName identifier) 
	 * @param libId	Library id of the job
	 * @param bmxJobName Name of the job; a 15 character long name ending in 5 hex digits encodes the object id 
	 * @param doAdd If set to true, the object will be added to the 'internal list' and saved with the next save request from the outside
	 * @return JobExtraInfo Object associated with the provided identifier
	 */
	public JobExtraInfo getJobExtraInfo(LibID libId, String bmxJobName, boolean doAdd) {
		// Only names that encode an id can hit the map. Any other name goes to the temp list, and
		// once moved to the map it is never found again by name.
		int objId = nameToInt(bmxJobName);
		System.out.println("NAME TO INT: " + objId + " (" + bmxJobName + ")");
		if (objId != -1 && jobExtraInfoMap.containsKey(objId)) {
			// successfull, return found stuff
			return jobExtraInfoMap.get(objId);
		} else {
			System.out.println("did not find...");
			// search temp ram (only)
			JobExtraInfo info = getTempInfo(libId, bmxJobName);
			if (doAdd) {
				// such information are persistent and shall be written
				jobExtraInfoTemp.remove(info);
				jobExtraInfoMap.put(info.getId(), info);
				System.out.println("=============");
				System.out.println("ADDED NEW EXTRA INFO....");
				for (JobExtraInfo extraInfo: jobExtraInfoMap.values()) {
					System.out.println(extraInfo.getBmxJobName() + " :: " + extraInfo.getId() + " : " + extraInfo.getName());
				}
			}
			return info;
		}
	}
	
	/**
	 * When nothing matches, the lookup creates a temporary entry and it is removed right away.
	 * latestId has still advanced.
	 */
	public void removeJobExtraInfo(LibID libId, String bmxJobName) {
		JobExtraInfo info = getJobExtraInfo(libId, bmxJobName, false);
		jobExtraInfoMap.remove(info.getId());
		jobExtraInfoTemp.remove(info);
	}
	
	/**
	 * Accepts exactly 15 characters whose last 5 are lowercase hex. For example, "Lamp......0001a"
	 * gives 26. Uppercase hex yields -1.
	 */
	private int nameToInt(String objName) {
		// extract hex identifier
		if (objName.length() != 15) return -1;
		String hexId = objName.substring(10);
		if (!hexId.matches("[0-9a-f]{5}")) return -1;
		return Integer.parseInt(hexId, 16);
	}
	/**
	 * Inverse of nameToInt: pads with dots or cuts to 10 characters, then appends 5 zero-padded
	 * hex digits. For example, ("Lamp", 26) gives "Lamp......0001a". Ids above 0xFFFFF or below 0
	 * make the substring throw.
	 */
	public static String intToName(String name, int id) {
		if (name.length() < 10) {
			name += "..........".substring(name.length());
		}
		if (name.length() > 10) {
			name = name.substring(0, 10);
		}
		String hexId = Integer.toHexString(id);
		hexId = "00000".substring(hexId.length()) + hexId;
		return name + hexId; 
	}

	// static singleton
	public static final JobExtraInfoContainer getInstance() {
		if (INSTANCE == null)
			INSTANCE = new JobExtraInfoContainer();
		return INSTANCE;
	}
}
