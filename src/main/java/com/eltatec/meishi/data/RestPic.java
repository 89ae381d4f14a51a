/*
 * Holds one posted picture with the poster's username and the post time, parsed from the username,
 * post_time and picture JSON entries.
 */
package com.eltatec.meishi.data;

import com.eltatec.meishi.net.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RestPic implements JsonModel{

	private static final long serialVersionUID = -2361647374269339717L;
	private String picture;
	private String postTime;
	private String userName;
	public String getPicture() {
		return picture;
	}
	public String getPostTime() {
		return postTime;
	}
	public String getUserName() {
		return userName;
	}
	@Override
	public RestPic newObject() {
		return new RestPic();
	}
	@Override
	public void parseFromJson(JSONObject json) throws JSONException {
		setUserName(json.getString("username"));
		setPostTime(json.getString("post_time"));
		setPicture(json.getString("picture"));
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	

}
