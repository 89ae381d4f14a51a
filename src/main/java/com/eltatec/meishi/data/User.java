/*
 * Holds a user profile: identity, contact details, counts, likes, dislikes, picture and mood, all
 * kept as strings and filled from JSON by parseFromJson. The friendShip value is not read from
 * JSON; only setFriendShip sets it, and isFriend derives a flag from it.
 */
package com.eltatec.meishi.data;

import com.eltatec.meishi.net.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements JsonModel {
	private static final long serialVersionUID = 1391485618761993522L;
	private String nickname;
	private String username;
	private String email;
	private String mobile;
	/**
	 * Count fields keep the text as received; nothing here converts them to numbers or checks that
	 * they are numeric.
	 */
	private String fanNum;
	private String followNum;
	private String foodFollowNum;
	private String restFollowNum;
	private String foodPraiseNum;
	private String restPraiseNum;
	private String foodPostNum;
	/**
	 * like and dislike are each stored as a single string exactly as sent; nothing here splits
	 * them into separate items.
	 */
	private String like;
	private String dislike;
	private String picture;
	private String mood;
	/**
	 * Stays null on a freshly parsed User until setFriendShip is called.
	 */
	private String friendShip;

	public String getDislike() {
		return dislike;
	}

	public String getEmail() {
		return email;
	}

	public String getFanNum() {
		return fanNum;
	}

	public String getFollowNum() {
		return followNum;
	}

	public String getFoodFollowNum() {
		return foodFollowNum;
	}

	public String getFoodPostNum() {
		return foodPostNum;
	}

	public String getFoodPraiseNum() {
		return foodPraiseNum;
	}

	public String getFriendShip() {
		return friendShip;
	}

	public String getLike() {
		return like;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMood() {
		return mood;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPicture() {
		return picture;
	}

	public String getRestFollowNum() {
		return restFollowNum;
	}

	public String getRestPraiseNum() {
		return restPraiseNum;
	}

	public String getUsername() {
		return username;
	}

	public boolean isFriend() {
		// An unset value gives false without throwing. Only the exact string "3" gives true; any
		// other value, such as "1" or "2", gives false.
		return friendShip != null && friendShip.equals("3");
	}

	public User newObject() {
		return new User();
	}

	/**
	 * Fifteen keys are read in order with getString. The first missing key throws JSONException,
	 * leaving the fields before it updated and the rest unchanged.
	 */
	public void parseFromJson(final JSONObject json) throws JSONException {
		this.setUsername(json.getString("username"));
		this.setNickname(json.getString("nickname"));
		this.setEmail(json.getString("email"));
		this.setMobile(json.getString("mobile"));
		this.setFanNum(json.getString("fan_num"));
		this.setFollowNum(json.getString("follow_num"));
		this.setPicture(json.getString("picture"));
		this.setFoodFollowNum(json.getString("food_follow_num"));
		this.setRestFollowNum(json.getString("rest_follow_num"));
		// The JSON keys are food_praised_num and rest_praised_num, while the fields and accessors
		// are named PraiseNum.
		this.setFoodPraiseNum(json.getString("food_praised_num"));
		this.setRestPraiseNum(json.getString("rest_praised_num"));
		this.setFoodPostNum(json.getString("food_post_num"));
		this.setLike(json.getString("like"));
		this.setDislike(json.getString("dislike"));
		this.setMood(json.getString("mood"));
	}

	public void setDislike(String dislike) {
		this.dislike = dislike;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFanNum(String fanNum) {
		this.fanNum = fanNum;
	}

	public void setFollowNum(String followNum) {
		this.followNum = followNum;
	}

	public void setFoodFollowNum(String foodFollowNum) {
		this.foodFollowNum = foodFollowNum;
	}

	public void setFoodPostNum(String foodPostNum) {
		this.foodPostNum = foodPostNum;
	}

	public void setFoodPraiseNum(String foodPraiseNum) {
		this.foodPraiseNum = foodPraiseNum;
	}

	public void setFriendShip(String friendShip) {
		this.friendShip = friendShip;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setRestFollowNum(String restFollowNum) {
		this.restFollowNum = restFollowNum;
	}

	public void setRestPraiseNum(String restPraiseNum) {
		this.restPraiseNum = restPraiseNum;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
