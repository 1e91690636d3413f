package com.vallalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.stub.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the shop backend's stand-in, started once, and waiting on the app's worker threads. */
public final class TestShop {
	private static ShopServer server;

	public static synchronized ShopServer server() {
		try {
			if (server == null) {
				server = ShopServer.startForApp();
			}
			System.setProperty("vallalix.server", server.base);
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper until cond holds (the app's requests run on worker threads); the
	 * looper's clock goes on 20 ms a turn, so delayed posts run too.
	 */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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

	/** The controller of the last launch(), e.g. to pause and resume the main screen. */
	public static ActivityController<PhoneMainActivity> launched;

	/** Starts the program as the launcher does and waits until home shows what App/index gave. */
	public static PhoneMainActivity launch() {
		server();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		launched = Robolectric.buildActivity(PhoneMainActivity.class, intent).setup();
		final PhoneMainActivity main = launched.get();
		waitFor("home loaded", () -> homeRows(main).size() > 0);
		return main;
	}

	/** The rows of the home list (header and footer left out), built through its adapter. */
	public static List<View> homeRows(Activity main) {
		List<View> rows = new ArrayList<View>();
		ListView list = (ListView) main.findViewById(R.id.phone_home_listview);
		ListAdapter a = list == null ? null : list.getAdapter();
		if (a == null) {
			return rows;
		}
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(a.getView(i, null, list));
		}
		return rows;
	}

	/** Waits for the next activity that from started, checks its class and returns its Intent. */
	public static Intent nextStarted(final Activity from, Class<? extends Activity> expected) {
		final Intent[] got = new Intent[1];
		waitFor("an activity to start", () -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(got[0].getComponent());
		assertEquals(expected.getName(), got[0].getComponent().getClassName());
		return got[0];
	}

	/** Follows the next activity that from starts: builds it with the very Intent and shows it. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return Robolectric.buildActivity(expected, nextStarted(from, expected)).setup().get();
	}

	/** The texts of the shown TextViews (buttons, edits) under root, in tree order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (t.length() > 0) {
				out.add(t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
