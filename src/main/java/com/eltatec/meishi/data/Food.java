/*
 * Represents one dish, both as a row of a local ORMLite table keyed by its id and as a JsonModel
 * filled from server JSON, along with its restaurant and poster. parseFromJson sets most columns,
 * but leaves relationShip, restRoute, the three privoder counts and lastTime to setters.
 * DatabaseHelper reads rows back with getFood. In getNotifiedPraisedFood it picks dishes within
 * 800 of a given position whose lastTime is at least 15 days old, and can then stamp lastTime with
 * the current time. getDistance turns the restaurant coordinates into a short label relative to
 * the device's latest fix.
 */
package com.eltatec.meishi.data;

import com.baidu.location.BDLocation;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.eltatec.meishi.net.JsonModel;
import com.eltatec.meishi.image.GeoUtils;
import com.eltatec.meishi.util.LocationHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序中代表美食的实体类.
 */
@DatabaseTable
public class Food implements JsonModel {
    private static final long serialVersionUID = -2563881059801474988L;

    /**
     * Primary key of the table, and the value DatabaseHelper.getFood looks rows up by.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String price;

    @DatabaseField
    private String picture;

    /**
     * Kept as the server's string; isPraised ignores it and reads relationShip instead.
     */
    @DatabaseField
    private String praised;

    @DatabaseField
    private String fanNum;

    @DatabaseField
    private String tag;

    @DatabaseField
    private String providerUsername;

    @DatabaseField
    private String providerNickname;

    @DatabaseField
    private String providerPicture;

    @DatabaseField
    private String providerDevice;

    @DatabaseField
    private String updateTime;

    @DatabaseField
    private String restId;

    @DatabaseField
    private String restName;

    @DatabaseField
    private String restAddress;

    @DatabaseField
    private String restPhone;

    @DatabaseField
    private String restBd;

    /**
     * Restaurant coordinates as doubles. parseFromJson stores 0.0 for both when either one cannot
     * be read, and distance code passes them to GeoUtils.getDistance as longitude, then latitude.
     */
    @DatabaseField
    private double restLat;
    @DatabaseField
    private double restLng;

    @DatabaseField
    private String restRoute;

    @DatabaseField
    private String restPraised;

    @DatabaseField
    private String restFanNum;

    /**
     * Not set by parseFromJson; these three hold only what their setters store.
     */
    @DatabaseField
    private String privoderFollowsNum;

    @DatabaseField
    private String privoderFansNum;

    @DatabaseField
    private String privoderFoodPostNum;

    @DatabaseField
    private String description; // 菜式描述

    /**
     * Compared with "1" by isPraised; parseFromJson never sets it.
     */
    @DatabaseField
    private String relationShip;

    /**
     * Epoch milliseconds, written by getNotifiedPraisedFood from System.currentTimeMillis. A dish
     * is picked there only when at least 15 whole days (1,296,000,000 ms) have passed since this
     * value, counted by integer division of the difference.
     */
    @DatabaseField
    private Long lastTime;

    /**
	 * @return the description
	 */
    public String getDescription() {
        return description;
    }

    /**
     * Returns an empty string unless the helper is started and already has a fix. Otherwise the
     * distance is cut to whole metres and shown in metres below 1000, or in whole kilometres by
     * integer division above that: 850 gives "850m", 1999 gives "1km".
     */
    public String getDistance(LocationHelper helper) {
        String strDistance = "";
        if (helper.isStarted() && helper.hasLocation()) {

            BDLocation loc = helper.getLastLocation();
            // Guards the fetched location separately from the hasLocation check above.
            if (loc == null) {
                return strDistance;
            }

            // Arguments go as current longitude and latitude, then restaurant longitude and
            // latitude, the same order DatabaseHelper uses.
            long distance =
                (long) GeoUtils.getDistance(loc.getLongitude(), loc.getLatitude(),
                    this.getRestLng(), this.getRestLat());

            if (distance < 1000) {
                strDistance = distance + "m";
            } else {
                strDistance = distance / 1000 + "km";
            }
        }

        return strDistance;
    }
    
    public String getFanNum() {
        return fanNum;
    }

    public String getId() {
        return id;
    }

    public Long getLastTime() {
        return lastTime;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getPraised() {
        return praised;
    }

    public String getPrice() {
        return price;
    }

    public String getPrivoderFansNum() {
        return privoderFansNum;
    }


	public String getPrivoderFollowsNum() {
        return privoderFollowsNum;
    }

    public String getPrivoderFoodPostNum() {
        return privoderFoodPostNum;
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

    public String getRelationShip() {
        return relationShip;
    }

    public String getRestAddress() {
        return restAddress;
    }

    public String getRestBd() {
        return restBd;
    }

    public String getRestFanNum() {
        return restFanNum;
    }

    public String getRestId() {
        return restId;
    }

    public double getRestLat() {
        return restLat;
    }

    public double getRestLng() {
        return restLng;
    }

    public String getRestName() {
        return restName;
    }

    public String getRestPhone() {
        return restPhone;
    }

    public String getRestPraised() {
        return restPraised;
    }

    public String getRestRoute() {
        return restRoute;
    }

    public String getTag() {
        return tag;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * True only when relationShip is exactly "1"; null or any other value gives false.
     */
    public boolean isPraised() {
        return relationShip != null && relationShip.equals("1");
    }

    @Override
    public Food newObject() {
        return new Food();
    }

    @Override
    public void parseFromJson(JSONObject jsonObject) throws JSONException {

        // Each getString throws JSONException on a missing key, which ends the parse with the
        // earlier fields already assigned; only the two coordinates tolerate failure.
        this.setId(jsonObject.getString("id"));
        this.setName(jsonObject.getString("name"));
        this.setPrice(jsonObject.getString("price"));
        this.setPicture(jsonObject.getString("picture"));
        this.setPraised(jsonObject.getString("praised"));
        this.setFanNum(jsonObject.getString("fan_num"));
        this.setTag(jsonObject.getString("tag"));
        this.setProviderUsername(jsonObject.getString("provider_username"));
        this.setProviderNickname(jsonObject.getString("provider_nickname"));
        this.setProviderPicture(jsonObject.getString("provider_picture"));
        this.setProviderDevice(jsonObject.getString("provider_device"));
        this.setUpdateTime(jsonObject.getString("update_time"));
        this.setRestId(jsonObject.getString("rest_id"));
        this.setRestName(jsonObject.getString("rest_name"));
        this.setRestAddress(jsonObject.getString("rest_address"));
        this.setRestPhone(jsonObject.getString("rest_phone"));
        this.setRestBd(jsonObject.getString("rest_bd"));

        // Any exception in either read resets both coordinates to 0.0, so a valid rest_lat paired
        // with a bad rest_lng still ends as 0.0, 0.0.
        try {

            this.setRestLat(jsonObject.getDouble("rest_lat"));
            this.setRestLng(jsonObject.getDouble("rest_lng"));

        }
        catch (Exception e) {
            this.setRestLat(0.0);
            this.setRestLng(0.0);
        }

        // These are read after the coordinate block, so these three keys are required even when
        // the coordinates failed.
        this.setRestPraised(jsonObject.getString("rest_praised"));
        this.setRestFanNum(jsonObject.getString("rest_fan_num"));
        this.setDescription(jsonObject.getString("description"));
    }

    /**
	 * @param description
	 *            the description to set
	 */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setFanNum(String fanNum) {
        this.fanNum = fanNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Takes a boxed value; getNotifiedPraisedFood passes System.currentTimeMillis() and then
     * updates the row.
     */
    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPraised(String praised) {
        this.praised = praised;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrivoderFansNum(String privoderFansNum) {
        this.privoderFansNum = privoderFansNum;
    }

    public void setPrivoderFollowsNum(String privoderFollowsNum) {
        this.privoderFollowsNum = privoderFollowsNum;
    }

    public void setPrivoderFoodPostNum(String privoderFoodPostNum) {
        this.privoderFoodPostNum = privoderFoodPostNum;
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

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    public void setRestAddress(String restAddress) {
        this.restAddress = restAddress;
    }

    public void setRestBd(String restBd) {
        this.restBd = restBd;
    }

    public void setRestFanNum(String restFanNum) {
        this.restFanNum = restFanNum;
    }

    public void setRestId(String restId) {
        this.restId = restId;
    }

    public void setRestLat(double restLat) {
        this.restLat = restLat;
    }

    public void setRestLng(double restLng) {
        this.restLng = restLng;
    }

    public void setRestName(String restName) {
        this.restName = restName;
    }

    public void setRestPhone(String restPhone) {
        this.restPhone = restPhone;
    }

    public void setRestPraised(String restPraised) {
        this.restPraised = restPraised;
    }

    public void setRestRoute(String restRoute) {
        this.restRoute = restRoute;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
