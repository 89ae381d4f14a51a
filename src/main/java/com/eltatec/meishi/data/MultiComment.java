/*
 * Groups the comments for one food item. parseFromJson reads food_id as text and builds
 * commentList from the comment_list entry through JsonListParser, passing a fresh Comment as the
 * element model.
 */
package com.eltatec.meishi.data;

import com.eltatec.meishi.net.JsonModel;
import com.eltatec.meishi.image.JsonListParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiComment implements JsonModel {
	private static final long serialVersionUID = -5786465567702911288L;
	/**
	 * Raw List filled by parseFromJson or setCommentList; the getter returns this same list
	 * object, not a copy.
	 */
	private List commentList;
	private String food_id;

	public List getCommentList() {
		return this.commentList;
	}

	public String getFoodId() {
		return this.food_id;
	}

	public MultiComment newObject() {
		return new MultiComment();
	}

	public void parseFromJson(final JSONObject json) throws JSONException {
		this.setFoodId(json.getString("food_id"));
		this.setCommentList(JsonListParser.parse(json, "comment_list",
				new Comment()));
	}

	public void setCommentList(List list) {
		this.commentList = list;
	}

	public void setFoodId(String id) {
		this.food_id = id;
	}
}
