/*
 * Turns a JSONObject into plain Java collections, recursing through it. Objects become
 * LinkedHashMaps, arrays become Lists, and other values are kept as they are. For example,
 * {"a":[1,{"b":true}]} becomes {a=[1, {b=true}]}.
 */
package jp.co.pelberix.szselectmenu.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a JSONObject into plain collections: nested objects become Map<String, Object> and arrays
 * become List<Object>, keeping the key order.
 */
public class JsonToMapConverter {

	public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
		// A LinkedHashMap keeps the order in which keys() returns the keys.
		final Map<String, Object> map = new LinkedHashMap<String, Object>();
		final Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			final String key = keys.next();
			// A JSON null comes back from get as JSONObject.NULL and is kept as that object, not
			// as Java null.
			map.put(key, toValue(json.get(key)));
		}
		return map;
	}

	/**
	 * Recurses into objects and arrays, and returns strings, numbers and booleans unchanged.
	 */
	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return jsonToMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			final JSONArray array = (JSONArray) value;
			final List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		return value;
	}
}
