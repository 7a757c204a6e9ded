/*
 * Converts an org.json value into a serializable tree of holders. The constructor dispatches on
 * runtime type: String, Double, Integer and Boolean go to their own field, a JSONObject becomes a
 * key-to-holder map and a JSONArray a list of maps. Recursion comes from buildJSONMap building a
 * new holder for every value. Each holder sets at most one field, the rest staying null, 0 or
 * false; any other type, such as Long or JSONObject.NULL, sets none.
 */
package com.mivaro.mobile.sdk.network.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONDataHolder implements Serializable {
	
	private static final long serialVersionUID = 1302263940441808818L;
	
	private String mStrValue;
	private int mIntValue;
	private Double mDoubleValue;
	private List<Map<String, JSONDataHolder>> mList;
	private Map<String, JSONDataHolder> jsonObjectMap;
	private boolean boolValue;
	
	public JSONDataHolder(Object object) throws JSONException {
		if (object instanceof String) {
			mStrValue = (String) object;
		} else if (object instanceof Double) {
			mDoubleValue = (Double) object;
		} else if (object instanceof JSONArray) {
			mList = new ArrayList<Map<String, JSONDataHolder>>();
			buildList((JSONArray) object);
		} else if (object instanceof JSONObject) {
			jsonObjectMap = new HashMap<String, JSONDataHolder>();
			buildJSONMap(jsonObjectMap, (JSONObject) object);
		} else if (object instanceof Integer) {
			mIntValue = (Integer) object;
		} else if (object instanceof Boolean) {
			boolValue = (Boolean) object;
		}
	}

	public int getInt() {
		return mIntValue;
	}
	
	/**
	 * Null unless the value arrived as a Double; whole numbers that arrive as Integer are only
	 * seen through getInt.
	 */
	public Double getDouble() {
		return mDoubleValue;
	}
	
	public Map<String, JSONDataHolder> getJsonObjectMap(){
		return jsonObjectMap;
	}
	public boolean getbool() {
		return boolValue;
	}
	
	public String getString() {
		return mStrValue;
	}
	
	public List<Map<String, JSONDataHolder>> getList() {
		return mList;
	}
	
	private void buildList(JSONArray array) throws JSONException {
		JSONObject json;
		int count = array.length();
		for (int i = 0; i < count; i++) {
			try {
				json = array.getJSONObject(i);
			} catch (JSONException e) {
				// special handling for the json array like:["name","value"]
				String keyvalue = array.get(i).toString();
				json = new JSONObject();
				// Each non-object element becomes its own one-entry map under nokey holding its
				// toString text, so 5 gives {nokey="5"}.
				json.put("nokey", keyvalue);
			}
			Map<String, JSONDataHolder> map = new HashMap<String, JSONDataHolder>();
			buildJSONMap(map, json);
			mList.add(map);
		}
	}
	
	static void buildJSONMap(Map<String, JSONDataHolder> map, JSONObject json) throws JSONException {
		Iterator<String> it = json.keys();
		String key;
		while (it.hasNext()) {
			key = it.next();
			map.put(key, new JSONDataHolder(json.get(key)));
		}
	}
}
