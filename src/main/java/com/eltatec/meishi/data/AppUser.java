/*
 * Persists a signed-in account as one row of a local ORMLite table keyed by username, holding the
 * access key, the other key, token and timestamp strings, and a last-update date.
 * DatabaseHelper.getUser loads the row whose id equals CacheConfig's username. Its onCreate seeds
 * a row from shared preferences with only the username and access key set.
 */
package com.eltatec.meishi.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 位于本地数据库表的用户信息.
 */
@DatabaseTable
public class AppUser implements Serializable {
    private static final long serialVersionUID = 6209788065890791876L;

    /** 日期字段名. */
    public static final String DATE_FIELD_NAME = "lastUpdateDate";

    /**
     * Primary key, so usernames must be unique across rows; DatabaseHelper fetches the row by it
     * through queryForId.
     */
    @DatabaseField(id = true)
    private String username;

    /**
     * When the table is first created, this is filled from the user_access_key preference.
     */
    @DatabaseField
    private String accessKey;

    @DatabaseField
    private String appKey;

    @DatabaseField
    private String openId;

    @DatabaseField
    private String qqAccessToken;

    @DatabaseField
    private String qqAppKey;

    @DatabaseField
    private String timestamp;

    @DatabaseField
    private String token;

    @DatabaseField
    private String tokenSecret;

    /** 记录最后更新时间用. */
    @DatabaseField(columnName = DATE_FIELD_NAME)
    private Date lastUpdateDate;

    public String getAccessKey() {
        return accessKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public String getOpenId() {
        return openId;
    }

    public String getQqAccessToken() {
        return qqAccessToken;
    }

    public String getQqAppKey() {
        return qqAppKey;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public String getUsername() {
        return username;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setQqAccessToken(String qqAccessToken) {
        this.qqAccessToken = qqAccessToken;
    }

    public void setQqAppKey(String qqAppKey) {
        this.qqAppKey = qqAppKey;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns only the username, which is null on a freshly constructed object.
     */
    @Override
    public String toString() {
        return username;
    }

}
