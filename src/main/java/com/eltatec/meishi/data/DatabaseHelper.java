package com.eltatec.meishi.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.eltatec.meishi.image.GeoUtils;
import com.eltatec.meishi.params.CacheConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database helper class used to manage the creation and upgrading of the
 * database. This class also usually provides the DAOs used by the other
 * classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file for your application
    private static final String DATABASE_NAME = "meishi.db";
    // any time you make changes to your database objects, you may have to
    // increase the database version
    private static final int DATABASE_VERSION = 8;

    private Dao userDao = null;
    private Dao loveFoodDao = null;
    private Dao noticeDao = null;
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public List getAllNotice() throws SQLException {

        List result = getNoticeDao().queryForAll();

        if (result == null) {
            result = new ArrayList();
        }

        return result;
    }

    public Food getFood(String foodId) throws SQLException {

        return (Food) getLoveFoodDao().queryForId(foodId);
    }

    public Dao getLoveFoodDao() throws SQLException {

        if (loveFoodDao == null) {
            loveFoodDao = getDao(Food.class);
        }

        return loveFoodDao;
    }

    public Dao getNoticeDao() throws SQLException {

        if (noticeDao == null) {
            noticeDao = getDao(Notice.class);
        }

        return noticeDao;
    }

    public List getNotifiedPraisedFood(double lat, double lng,
        boolean needUpdate) throws SQLException {

        List result = new ArrayList();
        List allList = getLoveFoodDao().queryForAll();

        for (int i = 0; i < allList.size(); i++) {

            Food food = (Food) allList.get(i);

            long distance =
                (long) GeoUtils.getDistance(lng, lat, food.getRestLng(),
                    food.getRestLat());
            long nowTime = System.currentTimeMillis();

            long lastUpdateTime = food.getLastTime();

            if ((food != null) && (distance <= 800) && ((nowTime - lastUpdateTime) / 1000 / 3600 / 24 >= 15)) {
                result.add(food);
                if (needUpdate) {
                    food.setLastTime(System.currentTimeMillis());
                    getLoveFoodDao().update(food);
                }
            }
        }

        return result;
    }

    public AppUser getUser() throws SQLException {

        AppUser appUser = null;
        CacheConfig config = CacheConfig.getInstance();

        if (!config.isLoggedIn()) {

            appUser = null;
        } else {
            appUser = (AppUser) getUserDao().queryForId(config.getUsername());
        }

        return appUser;
    }

    /**
     * Returns the Database Access Object (DAO) for our AppUser class. It will
     * create it or just give the cached value.
     */
    public Dao getUserDao() throws SQLException {

        if (userDao == null) {
            userDao = getDao(AppUser.class);
        }

        return userDao;
    }

    /**
     * This is called when the database is first created. Usually you should
     * call createTable statements here to create the tables that will store
     * your data.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

        try {
            TableUtils.createTable(connectionSource, AppUser.class);
            TableUtils.createTable(connectionSource, Food.class);
            TableUtils.createTable(connectionSource, Notice.class);

            SharedPreferences sp =
                this.context.getSharedPreferences("meishi",
                    Context.MODE_PRIVATE);
            if (sp.contains("username")) {

                AppUser appUser = new AppUser();
                appUser.setUsername(sp.getString("username", null));
                appUser.setAccessKey(sp.getString("user_access_key", null));
                getUserDao().create(appUser);
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create datbases",
                e);
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher
     * version number. This allows you to adjust the various data to match the
     * new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
        int oldVersion, int newVersion) {

        Log.d("RIT_MS", "Upgrade database from version " + oldVersion + " to "
            + newVersion);
        try {
            TableUtils.dropTable(connectionSource, AppUser.class, true);
            TableUtils.dropTable(connectionSource, Food.class, true);
            TableUtils.dropTable(connectionSource, Notice.class, true);

            this.context.getSharedPreferences("meishi", Context.MODE_PRIVATE)
                .edit().commit();
            CacheConfig.getInstance().resetState();

            onCreate(db, connectionSource);

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(),
                "Unable to upgrade database from version " + oldVersion
                    + " to new " + newVersion, e);
        }
    }
}
