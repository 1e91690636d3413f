package com.vallalix.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vallalix.stub.ShopServer;

import java.util.function.BooleanSupplier;

/** Test helpers: the shop backend's stand-in, started once, and waiting on the app's worker threads. */
public final class TestShop {
	private static ShopServer server;

	public static synchronized ShopServer server() {
		try {
			if (server == null) {
				server = ShopServer.startForApp();
			}
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until cond holds (the app's requests run on worker threads). */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting for " + what);
	}
}
