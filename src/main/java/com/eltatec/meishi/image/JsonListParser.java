package com.eltatec.meishi.image;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.eltatec.meishi.net.JsonModel;
import com.eltatec.meishi.util.Logger;

/**
 * 把JSON数组解析为JsonModel列表.
 */
public final class JsonListParser {
	private JsonListParser() {
	}

	/**
	 * Return the list parsed from the array of the key, or null when json is null or the key is absent.
	 */
	public static List parse(final JSONObject json, final String key, final JsonModel model) {
		if (json == null || !json.has(key)) {
			return null;
		}
		final List list = new ArrayList();
		try {
			final JSONArray array = json.getJSONArray(key);
			for (int i = 0; i < array.length(); i++) {
				final JsonModel item = model.newObject();
				item.parseFromJson(array.getJSONObject(i));
				list.add(item);
			}
		} catch (JSONException e) {
			Logger.error(e.getMessage(), e);
		}
		return list;
	}
}
