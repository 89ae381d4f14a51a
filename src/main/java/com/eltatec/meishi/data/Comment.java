/*
 * Holds one comment read from JSON: who posted it (username, nickname, picture, device), when, a
 * picture, the text and a reply id. As a JsonModel, an instance comes from newObject and is filled
 * by parseFromJson. The class does nothing beyond that mapping and plain accessors.
 */
package com.eltatec.meishi.data;

import com.eltatec.meishi.net.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements JsonModel {
    private static final long serialVersionUID = -5786465567702911288L;
    private String providerUsername;
    private String providerNickname;
    private String providerPicture;
    private String providerDevice;
    private String postTime;
    private String picture;
    private String comment;
    /**
     * Kept as the raw string from the reply_id key; it is never parsed into a number.
     */
    private String replyId;

    public String getComment() {
        return comment;
    }

    public String getPicture() {
        return picture;
    }

    public String getPostTime() {
        return postTime;
    }

    public String getProviderDevice() {
        return providerDevice;
    }

    public String getProviderNickname() {
        return providerNickname;
    }

    public String getProviderPicture() {
        return providerPicture;
    }

    public String getProviderUsername() {
        return providerUsername;
    }

    public String getReplyId() {
        return replyId;
    }

    @Override
    public Comment newObject() {
        return new Comment();
    }

    @Override
    public void parseFromJson(JSONObject jsonObject) throws JSONException {
        // Every key is read with getString, which throws JSONException when the key is absent. The
        // fields assigned before the missing key keep their new values, so a failed parse leaves
        // the object half filled.
        this.setProviderUsername(jsonObject.getString("provider_username"));
        this.setProviderNickname(jsonObject.getString("provider_nickname"));
        this.setProviderPicture(jsonObject.getString("provider_picture"));
        this.setProviderDevice(jsonObject.getString("provider_device"));
        this.setPostTime(jsonObject.getString("post_time"));
        this.setPicture(jsonObject.getString("picture"));
        this.setComment(jsonObject.getString("comment"));
        this.setReplyId(jsonObject.getString("reply_id"));
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public void setProviderDevice(String providerDevice) {
        this.providerDevice = providerDevice;
    }

    public void setProviderNickname(String providerNickname) {
        this.providerNickname = providerNickname;
    }

    public void setProviderPicture(String providerPicture) {
        this.providerPicture = providerPicture;
    }

    public void setProviderUsername(String providerUsername) {
        this.providerUsername = providerUsername;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }
}
