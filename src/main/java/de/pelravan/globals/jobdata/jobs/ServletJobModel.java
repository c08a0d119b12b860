/*
 * Keeps an insertion-ordered map from KNX communication-object keys to int arrays, with the keys
 * declared by each subclass in initComObjects during construction. Values can only be set for keys
 * already declared.
 */
package de.pelravan.globals.jobdata.jobs;

import java.util.LinkedHashMap;

public abstract class ServletJobModel extends GenericJobModel {
    public static final String KNXIO_GATE = "gate";
    /**
     * Transient, so Gson skips it; holds the keys present right after initComObjects ran.
     */
    private transient String[] validKnxComObjKeys = null;
    protected final LinkedHashMap<String, int[]> knxComObjects = new LinkedHashMap<String, int[]>();

    public ServletJobModel() {
        initComObjects();
        if (validKnxComObjKeys == null) validKnxComObjKeys = getComObjectKeys();
    }
    
    /**
     * Drops entries whose key was not captured at construction; looping over a copied key array
     * lets removal happen inside the loop.
     */
    public void cleanComObj() {
    	for (final String key : getComObjectKeys()) {
    		boolean validKey = false;
    		for (final String validKeys : validKnxComObjKeys) {
    			if (key.equals(validKeys)) { 
    				validKey = true;
    				break;
    			}
    		}
    		if (!validKey)
    			knxComObjects.remove(key);
    	}
    }

    protected abstract void initComObjects();
    protected final void addComObject(final String key) {
        knxComObjects.put(key, new int[0]);
    }
    /**
     * Adds max suffixed keys: "out" with max 2 gives out_0 and out_1, each starting as an empty
     * array.
     */
    protected final void addComObject(final String key, final int max) {
        for (int i = 0; i < max; i++) {
            addComObject(key + "_" + i);
        }
    }
    public String[] getComObjectKeys() {
        return knxComObjects.keySet().toArray(new String[knxComObjects.size()]);
    }
    public int[] getKnxComObj(final String key) {
        return knxComObjects.get(key);
    }
    public int[] getKnxComObj(final String key, final int idx) {
        return getKnxComObj(key + "_" + idx);
    }
    public void setKnxComObj(final String key, final int[] value) {
        if (!knxComObjects.containsKey(key)) return;
        knxComObjects.put(key, value);
    }
    public void setKnxComObj(final String key, final int idx, final int[] value) {
        setKnxComObj(key + "_" + idx, value);
    }
}
