/*
 * Models a place with its name, phone, address parts, coordinates, counts, provider details and
 * praise data, all filled from one JSON object by parseFromJson. Counts stay as strings; only the
 * coordinates are parsed into doubles. isPraised reports from praiseStatus, which only
 * setPraiseStatus assigns, while parseFromJson puts the praised entry into praise.
 */
package com.eltatec.meishi.data;

import com.eltatec.meishi.net.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Restaurant implements JsonModel {
	private static final long serialVersionUID = 9163961671484567326L;
	private String address;
	private String bd;
	private String city;
	private String district;
	private String fanNum;
	private String foodNum;
	private String id;
	/**
	 * Latitude and longitude both become 0 when the JSON gives the text null for lng, so 0 cannot
	 * be told apart from a real zero coordinate.
	 */
	private double lat;
	private double lng;
	private String name;
	private String phone;
	private String picture;
	/**
	 * Raw text of the praised JSON entry; isPraised does not consult it.
	 */
	private String praise;
	private String praiseStatus;
	private String providerDevice;
	private String providerNickname;
	private String providerPicture;
	private String providerUsername;
	private String route;
	private String surroundings;

	public String getAddress() {
		return this.address;
	}

	public String getBd() {
		return this.bd;
	}

	public String getCity() {
		return this.city;
	}

	public String getDistrict() {

		return this.district;
	}

	public String getFanNum() {
		return this.fanNum;
	}

	public String getFoodNum() {
		return this.foodNum;
	}

	public String getId() {
		return this.id;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getName() {
		return this.name;
	}

	public String getPhone() {
		return this.phone;
	}

	public String getPicture() {
		return this.picture;
	}

	public String getPraise() {
		return this.praise;
	}

	public String getPraiseStatus() {
		return this.praiseStatus;
	}

	public String getProviderDevice() {
		return this.providerDevice;
	}

	public String getProviderNickname() {
		return this.providerNickname;
	}

	public String getProviderPicture() {
		return this.providerPicture;
	}

	public String getProviderUsername() {
		return this.providerUsername;
	}

	public String getRoute() {
		return this.route;
	}

	public String getSurroundings() {
		return this.surroundings;
	}

	public boolean isPraised() {
		// The null check comes first, so an unset status returns false instead of throwing. Only
		// the exact string "1" counts, so " 1" or "true" give false.
		return praiseStatus != null && praiseStatus.equals("1");
	}

	public Restaurant newObject() {
		return new Restaurant();
	}

	/**
	 * Keys are read in a fixed order, and getString throws JSONException on a missing key. An
	 * error therefore leaves earlier fields updated and later ones untouched.
	 */
	public void parseFromJson(final JSONObject json) throws JSONException {
		this.setId(json.getString("id"));
		this.setName(json.getString("name"));
		this.setPhone(json.getString("phone"));
		this.setCity(json.getString("city"));
		this.setDistrict(json.getString("district"));
		this.setBd(json.getString("bd"));
		this.setAddress(json.getString("address"));
		this.setRoute(json.getString("route"));
		// Only lng is tested here. When it reads as the text null, both coordinates become 0 and
		// lat is never read. Otherwise both go through getDouble, which throws JSONException if
		// either cannot be read as a number, so a null lat with a numeric lng fails the parse.
		if (json.getString("lng").equals("null")) {
			this.setLng(0);
			this.setLat(0);
		} else {
			this.setLng(json.getDouble("lng"));
			this.setLat(json.getDouble("lat"));
		}
		this.setProviderUsername(json.getString("provider_username"));
		this.setProviderNickname(json.getString("provider_nickname"));
		this.setProviderPicture(json.getString("provider_picture"));
		this.setProviderDevice(json.getString("provider_device"));
		this.setPicture(json.getString("picture"));
		this.setFoodNum(json.getString("food_num"));
		this.setFanNum(json.getString("fan_num"));
		this.setSurroundings(json.getString("surroundings"));
		// The praised entry goes into praise, and praiseStatus keeps whatever value it had.
		this.setPraise(json.getString("praised"));
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBd(String bd) {
		this.bd = bd;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setFanNum(String fanNum) {
		this.fanNum = fanNum;
	}

	public void setFoodNum(String foodNum) {
		this.foodNum = foodNum;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public void setPraiseStatus(String praiseStatus) {
		this.praiseStatus = praiseStatus;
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

	public void setRoute(String route) {
		this.route = route;
	}

	public void setSurroundings(String surroundings) {
		this.surroundings = surroundings;
	}
}
