/*
 * Opens the help centre for user 8104 and waits until its list is filled from the server. The list
 * mixes category headers with article rows, and the test taps one of each. Tapping the article
 * starts the info screen, which is then built from that intent and must show the article row's
 * text as its title and HTML content in its WebView.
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
import com.vallalix.app.activity.phone.PhoneHelpInfoActivity;
import com.vallalix.app.activity.phone.mine.PhoneHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneHelpActivityTest {
	@Test
	public void helpCentreListsArticlesByCategoryAndOpensOne() {
		TestShop.server();
		MineUser.login("8104");
		PhoneHelpActivity a = Robolectric.buildActivity(PhoneHelpActivity.class, new Intent()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.help_listview);
		// The adapter is read without a null check, so this poll relies on the adapter being set
		// when the list view is created.
		TestShop.waitFor("help list", () -> list.getAdapter().getCount() > 0);
		// a category header opens nothing; the article row under it opens the article
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// Position 1 is the first article under that header.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(PhoneHelpInfoActivity.class.getName(), open.getComponent().getClassName());
		String id = open.getStringExtra("id");
		// The article's id is passed twice, under "id" and under "list", and both extras carry the
		// same value.
		assertEquals(id, open.getStringExtra("list"));

		// The info screen is built from the exact intent the list started, so it loads the article
		// the list chose.
		PhoneHelpInfoActivity info = Robolectric.buildActivity(PhoneHelpInfoActivity.class, open).setup().get();
		TextView title = (TextView) info.findViewById(R.id.common_title);
		// The expected title is read from the same list row that was tapped.
		String want = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.help_value)).getText().toString();
		TestShop.waitFor("article", () -> want.equals(title.getText().toString()));
		WebView web = (WebView) info.findViewById(R.id.kuaibao_webview);
		// The article body goes through loadDataWithBaseURL, and the content the server serves
		// begins with a paragraph tag.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<p>"));
	}
}
