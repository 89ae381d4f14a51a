/*
 * Holds the relation between a source user and a target user as read from JSON, with the relation
 * itself kept as the raw friendship string. Instances come from newObject and are filled by
 * parseFromJson.
 */
package com.eltatec.meishi.data;

import com.eltatec.meishi.net.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendShip implements JsonModel {
    private static final long serialVersionUID = 1L;

    private String sourceUserName;
    private String targetUserName;
    private String friendShip;

    public String getFriendShip() {
        return friendShip;
    }

    public String getSourceUserName() {
        return sourceUserName;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    @Override
    public FriendShip newObject() {
        return new FriendShip();
    }

    @Override
    public void parseFromJson(JSONObject jsonObject) throws JSONException {
        // All three keys are required: getString throws JSONException when one is absent, leaving
        // the earlier fields set.
        this.setSourceUserName(jsonObject.getString("source_username"));
        this.setTargetUserName(jsonObject.getString("target_username"));
        this.setFriendShip(jsonObject.getString("friendship"));
    }

    public void setFriendShip(String friendShip) {
        this.friendShip = friendShip;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }
}
