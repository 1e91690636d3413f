/*
 * Checks the news list for user 8105 against the server's "news" records and follows a tap into
 * the article screen. The second record is read first and used as the expected values: its
 * add_time on the list row, then its title and content on the info screen. The info screen is
 * built from the intent the list started, so the tap decides which record it loads.
 */
package com.vallalix.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.mine.PhoneKuaiBaoActivity;
import com.vallalix.app.activity.phone.mine.PhoneKuaiBaoInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneKuaiBaoActivityTest {
	@Test
	public void newsListOpensTheTappedArticle() throws Exception {
		// Index 1 of the server's news list is expected at row 1, so the list keeps the server's
		// order.
		JSONObject second = TestShop.server().data.list("news").getJSONObject(1);
		MineUser.login("8105");
		PhoneKuaiBaoActivity a = Robolectric.buildActivity(PhoneKuaiBaoActivity.class, new Intent()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.shan_setting_address_listview);
		// Waits for all three records, not only for the adapter, because rows arrive after the
		// request returns.
		TestShop.waitFor("news list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		TextView date = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.kuaibao_date);
		assertEquals(second.getString("add_time"), date.getText().toString());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(PhoneKuaiBaoInfoActivity.class.getName(), open.getComponent().getClassName());
		// The info screen is built from the started intent, so it loads the record the tapped row
		// chose.
		PhoneKuaiBaoInfoActivity info = Robolectric.buildActivity(PhoneKuaiBaoInfoActivity.class, open).setup().get();
		TextView title = (TextView) info.findViewById(R.id.kuaibao_value);
		// Polls until the title matches, because the article is fetched after the screen is set
		// up.
		TestShop.waitFor("news article", () -> second.optString("title").equals(title.getText().toString()));
		WebView web = (WebView) info.findViewById(R.id.kuaibao_webview);
		// The WebView receives the record's content unchanged, with no wrapping markup added.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.equals(second.getString("content")));
	}
}
