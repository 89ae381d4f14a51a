/*
 * Checks two things in DatabaseHelper. getNotifiedPraisedFood returns only praised foods close to
 * a fix that were last notified long enough ago, and a call that updates their time keeps them
 * from being returned again. Opening a database marked as schema version 7 upgrades it and copies
 * the signed-in user from the meishi preferences into the user table.
 */
package com.eltatec.meishi.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	/**
	 * One day in milliseconds, 86,400,000, computed as a long so the later multiples cannot
	 * overflow int.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private static Food food(String id, double lat, double lng, long lastTime) {
		Food food = new Food();
		food.setId(id);
		food.setRestLat(lat);
		food.setRestLng(lng);
		food.setLastTime(lastTime);
		return food;
	}

	@Test
	public void notifiedPraisedFoodIsNearAndNotRecentlyNotified() throws Exception {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();
		helper.getLoveFoodDao().create(food("near", 39.9000, 116.4000, now - 20 * DAY));
		// far is 0.049 degrees of latitude from the query point, about 5.4 km, and recent is about
		// 0.001 degrees away but was notified 3 days ago. Only near, about 0.001 degrees away and
		// 20 days back, qualifies.
		helper.getLoveFoodDao().create(food("far", 39.9500, 116.4000, now - 20 * DAY));
		helper.getLoveFoodDao().create(food("recent", 39.9001, 116.4001, now - 3 * DAY));

		// As MeiShiUI.onLocation calls it: the fix's latitude, then its longitude.
		List result = helper.getNotifiedPraisedFood(39.9010, 116.4010, true);
		assertEquals(1, result.size());
		assertEquals("near", ((Food) result.get(0)).getId());
		// Updated: not again within 15 days.
		assertEquals(0, helper.getNotifiedPraisedFood(39.9010, 116.4010, false).size());
	}

	@Test
	public void upgradeKeepsTheSignedInUser() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("meishi", Context.MODE_PRIVATE).edit()
				.putString("username", "upgrader").putString("user_access_key", "upgraderKey").commit();
		DatabaseHelper older = new DatabaseHelper(app);
		// Marking the file as version 7 makes the next helper's open run its upgrade path.
		older.getWritableDatabase().setVersion(7);
		older.close();

		// The upgraded user table holds a row keyed by the username from preferences, carrying its
		// access key.
		AppUser user = (AppUser) new DatabaseHelper(app).getUserDao().queryForId("upgrader");
		assertEquals("upgraderKey", user.getAccessKey());
	}
}
