/*
 * The start command (see README "Start the program"): starts the shop backend's stand-in, then runs
 * the launcher activity under Robolectric, its host, waits until home has loaded what the server
 * fed, and prints what the first screen shows: the texts of the view tree and the image URLs loaded.
 */
package com.vallalix.stub;

import android.view.View;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneMainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class Launch {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result r = new JUnitCore().run(FirstScreen.class);
		for (Failure f : r.getFailures()) {
			System.out.println("start failed: " + f.getMessage());
			System.out.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** Runs under Robolectric: the program from its launcher. */
	@RunWith(RobolectricTestRunner.class)
	public static class FirstScreen {
		@Test
		public void show() {
			final PhoneMainActivity main = TestShop.launch();
			System.out.println("shop server: " + System.getProperty("vallalix.server"));
			final ListView home = (ListView) main.findViewById(R.id.phone_home_listview);
			final int rows = home.getAdapter().getCount();
			// the first pictures of the rows on screen
			TestShop.waitFor("images", () -> ImageLoader.getInstance().isInited()
					&& !ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
			View root = main.getWindow().getDecorView();
			System.out.println("== first screen (" + main.getClass().getSimpleName() + ") ==");
			for (String t : TestShop.texts(root)) {
				System.out.println("  " + t);
			}
			System.out.println("  (search field hint: " + ((android.widget.EditText) main.findViewById(R.id.home_item_top_search)).getHint() + ")");
			System.out.println("== home list, all " + rows + " rows ==");
			List<String> all = new ArrayList<String>();
			for (View row : TestShop.homeRows(main)) {
				all.add(String.join(" | ", TestShop.texts(row)));
			}
			for (String line : all) {
				if (line.length() > 0) {
					System.out.println("  " + line);
				}
			}
			// the rows just built load their pictures too: wait until no more come in
			final int[] seen = { -1, 0 };
			TestShop.waitFor("images", () -> {
				int n = ImageLoader.getInstance().getMemoryCache().keys().size();
				seen[1] = n == seen[0] ? seen[1] + 1 : 0;
				seen[0] = n;
				return seen[1] >= 25;
			});
			System.out.println("== images loaded ==");
			TreeSet<String> urls = new TreeSet<String>();
			for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
				urls.add(key.replaceAll("_\\d+x\\d+$", ""));
			}
			for (String u : urls) {
				System.out.println("  " + u);
			}
		}
	}
}
