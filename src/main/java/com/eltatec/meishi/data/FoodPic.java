/*
 * Holds one picture record from JSON (uploader username, post time and picture), created by
 * newObject and filled by parseFromJson.
 */
package com.eltatec.meishi.data;

import com.eltatec.meishi.net.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodPic implements JsonModel{
	static final long serialVersionUID = 1L;

	  private String postTime;
	  private String userName;
	  private String picture;
	  @Override
	  public FoodPic newObject() {
	    return new FoodPic();
	  }
	 
	  public String getPostTime() {
	    return postTime;
	  }
	  public String getUsername() {
	    return userName;
	  }
	  
	  public String getPicture() {
		    return picture;
		  }
	 
	  @Override
	  public void parseFromJson(JSONObject jsonObject) throws JSONException {
	    // Reads username, post_time and picture with getString; a missing key throws JSONException
	    // after the earlier setters have already run.
	    setUsername(jsonObject.getString("username"));
	    setPostTime(jsonObject.getString("post_time"));
	    setPicture(jsonObject.getString("picture"));
	  }
	 
	  public void setPostTime(String postTime) {
	    this.postTime = postTime;
	  }
	  public void setUsername(String userName) {
	    this.userName = userName;
	  }
	  public void setPicture(String picture) {
		    this.picture = picture;
		  }
	}
