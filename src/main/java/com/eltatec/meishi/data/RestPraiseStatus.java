/*
 * Carries a status string for a source username and a rest id, read by parseFromJson from the
 * rest_id, source_username and status JSON entries.
 */
package com.eltatec.meishi.data;

import com.eltatec.meishi.net.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RestPraiseStatus implements JsonModel{
	private static final long serialVersionUID = 1L;
	private String sourceUsername;
	private String restId;
	private String status;

	public String getRestId() {
		return restId;
	}

	public String getSourceUsername() {
		return sourceUsername;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public RestPraiseStatus newObject() {
		return new RestPraiseStatus();
	}

	@Override
	public void parseFromJson(JSONObject json) throws JSONException {
		setRestId(json.getString("rest_id"));
		setSourceUsername(json.getString("source_username"));
		setStatus(json.getString("status"));
	}

	public void setRestId(String restId) {
		this.restId = restId;
	}

	public void setSourceUsername(String sourceUsername) {
		this.sourceUsername = sourceUsername;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
