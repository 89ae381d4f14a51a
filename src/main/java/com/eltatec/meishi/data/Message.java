/*
 * Holds one message between a sender and a recipient, with picture references, category, send
 * time, content, id and an unread flag. newObject yields an empty instance, and parseFromJson
 * fills every field from one JSON object. After that the getters read the values, and the setters
 * let other code change them one at a time.
 */
package com.eltatec.meishi.data;

import com.eltatec.meishi.net.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements JsonModel {
	private static final long serialVersionUID = -5749636813191140782L;
	private String category;
	private String content;
	private String id;
	private String recipient;
	private String recipientPicture;
	private String sendTime;
	private String sender;
	private String senderPicture;
	private boolean unread;

	public String getCategory() {
		return category;
	}

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getRecipient() {
		return recipient;
	}

	public String getRecipientPicture() {
		return recipientPicture;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getSender() {
		return sender;
	}

	public String getSenderPicture() {
		return senderPicture;
	}

	public boolean getUnread() {
		return unread;
	}

	public Message newObject() {
		return new Message();
	}

	/**
	 * Each key is read with getString, which throws JSONException when a key is missing. A failed
	 * parse therefore leaves the fields before that key already updated and the later ones
	 * unchanged.
	 */
	public void parseFromJson(final JSONObject json) throws JSONException {
		this.setSender(json.getString("sender"));
		this.setSenderPicture(json.getString("sender_picture"));
		this.setRecipient(json.getString("recipient"));
		this.setRecipientPicture(json.getString("recipient_picture"));
		this.setCategory(json.getString("category"));
		this.setSendTime(json.getString("send_time"));
		this.setContent(json.getString("content"));
		// The unread flag arrives as text: "1" gives true, while "0", "true" or any other value
		// gives false.
		this.setUnread(json.getString("unread").equalsIgnoreCase("1"));
		this.setId(json.getString("id"));
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setRecipientPicture(String recipientPicture) {
		this.recipientPicture = recipientPicture;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setSenderPicture(String senderPicture) {
		this.senderPicture = senderPicture;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}
}
