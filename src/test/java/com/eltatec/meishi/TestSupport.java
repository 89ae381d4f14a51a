package com.eltatec.meishi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import fakeserver.FakeServer;

/**
 * Starts the server replacement once on the port of the app's server setting, and waits for
 * background work while running the main looper.
 */
public final class TestSupport {
	private static FakeServer server;

	private TestSupport() {
	}

	public static synchronized FakeServer server() throws IOException {
		if (server == null) {
			server = FakeServer.start(8765);
		}
		return server;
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
}
