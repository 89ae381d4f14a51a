/*
 * Records a status string that links a source username to a food id, filled from the
 * source_username, food_id and status JSON entries.
 */
package com.eltatec.meishi.data;

import com.eltatec.meishi.net.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationShip implements JsonModel{
	private static final long serialVersionUID = 3759333607886628982L;
	
	private String sourceUsername;

	private String foodId;
	private String status;
	
	public String getFoodId() {
		return foodId;
	}

	public String getSourceUsername() {
		return sourceUsername;
	}

	
	public String getStatus() {
		return status;
	}
	
	@Override
	public RelationShip newObject() {
		return new RelationShip();
	}
	@Override
	public void parseFromJson(JSONObject json) throws JSONException {
		setSourceUsername(json.getString("source_username"));
		setFoodId(json.getString("food_id"));
		setStatus(json.getString("status"));
	}

	public void setFoodId(String foodId) {
		this.foodId = foodId;
	}

	public void setSourceUsername(String sourceUsername) {
		this.sourceUsername = sourceUsername;
	}


	public void setStatus(String status) {
		this.status = status;
	}





}
