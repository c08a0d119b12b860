/*
 * Envelope for a job: identity fields (magic, version, timestamp, UUID), a metadata map, and the
 * configuration and legacy models held as Gson JSON trees. Models go in through the setters and
 * come back as freshly parsed objects, so changes to a returned model are kept only after it is
 * set again. serialize and deserialize turn the whole package into and out of a JSON string.
 */
package de.pelravan.globals.jobdata.jobs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import de.pelravan.globals.jobdata.LibID;

import java.util.HashMap;
import java.util.UUID;

public class GenericJobPackage {
	private String name;
	
	private int magic;
	private int version = 1;
	private int last_modified;
	private String uuid;
	
	private JsonElement legacy; // legacy model
	private JsonElement config;
	private HashMap<String, String> meta;
	
	/**
	 * config must be non-null, since setConfiguration calls getClass on it; each new package gets
	 * a random UUID.
	 */
	public GenericJobPackage(int magic, ServletJobModel config) {
		this.magic = magic;
		setConfiguration(config);
		updateUUID();
	}
	
	public void updateUUID() {
		uuid = UUID.randomUUID().toString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMagic() {
		return magic;
	}

	public LibID getLibID() {
		return new LibID(magic);
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getLast_modified() {
		return last_modified;
	}

	public void setLastModified(int last_modified) {
		this.last_modified = last_modified;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public HashMap<String, String> getMeta() {
		return meta;
	}

	public void setMeta(HashMap<String, String> meta) {
		this.meta = meta;
	}

	public LegacyJobModel getLegacyModel() {
		return new Gson().fromJson(legacy, LegacyJobModel.class);
	}
	
	public void setLegacyModel(LegacyJobModel legacyModel) {
		legacy = new Gson().toJsonTree(legacyModel);
	}

	public <T extends ServletJobModel> T getConfiguration(Class<T> modelClass) {
		return new Gson().fromJson(config, modelClass);
	}
	
	public void setConfiguration(ServletJobModel configuration) {
		// Serializing with the runtime class keeps fields declared only in the subclass.
		config = new Gson().toJsonTree(configuration, configuration.getClass());
	}

	public static String serialize(GenericJobPackage jobModel) {
		return new Gson().toJson(jobModel);
	}
	
	public static GenericJobPackage deserialize(String serialized) {
		return new Gson().fromJson(serialized, GenericJobPackage.class);
	}
	
	// delivers a "copy" of the provided package, but uses a different UUID
	public static GenericJobPackage copy(GenericJobPackage source) {
		// The JSON round trip yields a deep copy, and only its UUID is then replaced.
		GenericJobPackage clone = deserialize(serialize(source));
		clone.updateUUID();
		return clone;
	}
}
