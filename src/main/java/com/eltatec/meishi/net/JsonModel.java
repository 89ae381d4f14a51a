package com.eltatec.meishi.net;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interface defines method to parse JSON object and also set the parsed
 * JSON into the instantiated object.
 */
public interface JsonModel extends Serializable {

	/**
	 * Create a new instance of this model.
	 */
	JsonModel newObject();

	/**
	 * Parse from JSON object.
	 */
	void parseFromJson(JSONObject json) throws JSONException;

}
