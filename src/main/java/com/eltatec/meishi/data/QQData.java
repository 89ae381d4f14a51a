/*
 * Holds a head, a name and a nick, read as strings from one JSON object by parseFromJson.
 * getString throws JSONException if any of the three keys is absent, and fields read before the
 * failure keep their new values.
 */
package com.eltatec.meishi.data;

import com.eltatec.meishi.net.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class QQData implements JsonModel {
	private String head;
	private String name;
	private String nick;

	public String getHead() {
		return this.head;
	}

	public String getName() {
		return this.name;
	}

	public String getNick() {
		return this.nick;
	}

	public QQData newObject() {
		return new QQData();
	}

	public void parseFromJson(final JSONObject json) throws JSONException {
		this.setHead(json.getString("head"));
		this.setName(json.getString("name"));
		this.setNick(json.getString("nick"));
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
