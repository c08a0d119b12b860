package de.pelravan.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Hilfsfunktionen zum Lesen und Schreiben von JSON-Objekten.
 */
public class JsonUtils {

	/**
	 * Liefert den Eintrag zum Schlüssel, null wenn das Objekt oder der Eintrag fehlt oder JSON
	 * null ist.
	 */
	private static JsonElement get(JsonObject obj, String key) {
		if (obj == null || !obj.has(key) || obj.get(key).isJsonNull()) {
			return null;
		}
		return obj.get(key);
	}

	public static String getString(JsonObject obj, String key, String def) {
		JsonElement e = get(obj, key);
		return e == null ? def : e.getAsString();
	}

	public static boolean getBool(JsonObject obj, String key, boolean def) {
		JsonElement e = get(obj, key);
		return e == null ? def : e.getAsBoolean();
	}

	public static int getInt(JsonObject obj, String key, int def) {
		JsonElement e = get(obj, key);
		return e == null ? def : e.getAsInt();
	}

	/**
	 * Liefert eine Zahl; der Text "NaN" ergibt Double.NaN.
	 */
	public static double getDouble(JsonObject obj, String key, double def) {
		JsonElement e = get(obj, key);
		if (e == null) {
			return def;
		}
		return "NaN".equals(e.getAsString()) ? Double.NaN : e.getAsDouble();
	}

	public static int[] getIntArray(JsonArray array) {
		int[] values = new int[array.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = array.get(i).getAsInt();
		}
		return values;
	}

	/**
	 * Fügt ein Zahlenfeld hinzu; fehlt der Wert (null), den Vorgabewert.
	 */
	public static void addProperty(JsonObject obj, String key, int[] value, int[] def) {
		JsonArray array = new JsonArray();
		for (int v : value == null ? def : value) {
			array.add(new JsonPrimitive(v));
		}
		obj.add(key, array);
	}
}
