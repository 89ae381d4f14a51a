package com.eltatec.meishi;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.params.CacheConfig;

import fakeserver.FakeServer;

/**
 * Starts the server replacement once on the port of the app's server setting, puts data on it
 * through the app's own ApiClient, and waits for background work while running the main looper.
 */
public final class TestSupport {
	private static FakeServer server;

	private TestSupport() {
	}

	public static synchronized FakeServer server() throws IOException {
		if (server == null) {
			try {
				server = FakeServer.start(URI.create(RuntimeEnvironment.getApplication()
						.getString(R.string.server_url)).getPort());
			} catch (BindException e) {
				// another Robolectric sandbox of this run (another graphics mode) serves the port
			}
		}
		return server;
	}

	/** Stops the server this sandbox started, so that another sandbox's tests can start theirs. */
	public static synchronized void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	public static ApiClient api() {
		return ((ClientApp) RuntimeEnvironment.getApplication()).getService();
	}

	/**
	 * Begins a test as the app would after a start: the cache folder MeiShiUI sets, and logged in as
	 * the user (registered, session kept as the login tasks keep it) or, for null, logged out.
	 */
	public static void session(String username) throws IOException {
		CacheConfig config = CacheConfig.getInstance();
		config.setCacheDir(RuntimeEnvironment.getApplication().getCacheDir().getPath() + File.separator);
		config.logout();
		if (username != null) {
			String key = register(username);
			config.setUsername(username);
			config.setAccessKey(key);
			RuntimeEnvironment.getApplication().getSharedPreferences("meishi", 0).edit()
					.putString("username", username).putString("user_access_key", key).commit();
		}
	}

	/** Registers a user (password "secret") and returns its access key. */
	public static String register(String username) throws IOException {
		server();
		Map params = new HashMap();
		params.put("rid", "11");
		params.put("version", "1.0");
		params.put("username", username);
		params.put("password", "secret");
		params.put("email", username + "@example.com");
		api().postInquiry("/user-register.html", params);
		params.put("rid", "12");
		return api().postInquiry("/user-login.html", params).getString("access_key");
	}

	/**
	 * Posts a food with a picture at a restaurant (created when new) as the given user, keeping the
	 * session as it was; returns the picture id.
	 */
	public static String postFood(String username, String key, String name, String restaurant,
			double lat, double lng) throws IOException {
		CacheConfig config = CacheConfig.getInstance();
		String sessionUser = config.isLoggedIn() ? config.getUsername() : null;
		String sessionKey = config.isLoggedIn() ? config.getAccessKey() : null;
		config.setUsername(username);
		config.setAccessKey(key);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String picture = api().uploadFile(file.getPath(), "food", "", name);
		Map params = config.getParams();
		params.put("rid", "42");
		params.put("rest_name", restaurant);
		params.put("name", name);
		params.put("picture", picture);
		params.put("price", "12");
		params.put("description", "tasty");
		params.put("loc_type", "B");
		params.put("loc_lng", String.valueOf(lng));
		params.put("loc_lat", String.valueOf(lat));
		api().postInquiry("/food-post.html", params);
		config.setUsername(sessionUser);
		config.setAccessKey(sessionKey);
		return picture;
	}

	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** True when a shown TextView under the view holds the text. */
	public static boolean shows(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
