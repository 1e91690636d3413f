/*
 * Exercises the main screen as TestShop launches it: home banners, floors and best sellers, paging
 * of recommended goods, keyword search with its history, the left sliding menu, the categories
 * tab, and a tab switch asked for through static flags. Most checks gather the texts of home or
 * list rows through TestShop.homeRows and TestShop.texts and compare them with the seeded server
 * data. Where work finishes later, a test either polls with TestShop.waitFor or drains the main
 * looper before asserting. One test removes the active network to check that the start only alerts
 * and builds no home fragment.
 */
package com.vallalix.app.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.autoscroll.AutoScrollViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The start, home, search, left menu and categories, from the launcher against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	/**
	 * Flattens the texts of every home row, in row order, into one list, so content can be checked
	 * with containsAll whichever row holds it.
	 */
	private static List<String> homeTexts(PhoneMainActivity main) {
		List<String> out = new ArrayList<String>();
		for (View row : TestShop.homeRows(main)) {
			out.addAll(TestShop.texts(row));
		}
		return out;
	}

	@Test
	public void startShowsTheServersBannersFloorsAndGoods() {
		PhoneMainActivity main = TestShop.launch();
		assertFalse(main.mSlidingMenu.isShowLeft());
		// The banner sits in the first home row; three pages in its adapter means three banners
		// were served.
		AutoScrollViewPager banner = (AutoScrollViewPager) TestShop.homeRows(main).get(0).findViewById(R.id.phone_home_item_banner);
		assertEquals(3, banner.getAdapter().getCount());
		List<String> texts = homeTexts(main);
		// floors 1 and 2 with their goods' names and prices, then the six best sellers
		assertTrue(texts.toString(), texts.containsAll(List.of("美食特产", "坚果大礼包 1kg", "¥89.00", "服饰鞋包", "为你推荐")));
		assertTrue(texts.toString(), texts.containsAll(List.of("快充数据线 1.5m", "¥29.90", "手机支架")));
	}

	@Test
	public void withoutANetworkTheStartOnlyAlerts() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later in the test.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection at start.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<PhoneMainActivity> started = Robolectric.buildActivity(PhoneMainActivity.class).setup();
		PhoneMainActivity main = started.get();
		// Drains pending main-thread work so the alert is shown before its message is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有连接到网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No home fragment is made when the start stops at the missing network.
		assertNull(main.phoneMainFragment);
		// the network comes back while the screen is away: its return doesn't crash
		shadowOf(cm).setActiveNetworkInfo(network);
		// Pause and resume with the network back; the test only needs this not to throw.
		started.pause().resume();
	}

	@Test
	public void pullUpLoadsMoreGoodsUntilNoneAreLeftAndPullDownStartsAgain() {
		final PhoneMainActivity main = TestShop.launch();
		// Row count of the first page, the base for every later count.
		final int firstPage = TestShop.homeRows(main).size();
		final ListView list = (ListView) main.findViewById(R.id.phone_home_listview);
		// Takes the footer from the adapter's last position; clicking its content asks for the
		// next page.
		final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		// Page 2 adds exactly three rows.
		TestShop.waitFor("page 2", () -> TestShop.homeRows(main).size() == firstPage + 3);
		assertTrue(homeTexts(main).containsAll(List.of("无线静音鼠标", "男士纯棉衬衫")));
		// For pages 3 to 5 each wait ends when rows grow or any toast is showing; once the
		// empty-list toast has appeared, the remaining waits end at once.
		for (int page = 3; page <= 5; page++) {
			final int rows = TestShop.homeRows(main).size();
			footer.performClick();
			TestShop.waitFor("page " + page, () -> TestShop.homeRows(main).size() > rows || ShadowToast.getTextOfLatestToast() != null);
		}
		assertEquals("没有推荐商品了~~~", ShadowToast.getTextOfLatestToast());
		// 22 goods two a row: pages 2 and 3 add three rows each, page 4 two
		assertEquals(firstPage + 8, TestShop.homeRows(main).size());

		// A drag down the list from y=10 to y=460 in steps of 50, every event with the same
		// timestamp.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
		// Pull-down reloads from the first page, so the row count falls back to firstPage.
		TestShop.waitFor("home again", () -> TestShop.homeRows(main).size() == firstPage);
	}

	@Test
	public void aKeywordEnteredOnHomeOpensTheProductListAndIsKeptInTheHistory() {
		PhoneMainActivity main = TestShop.launch();
		EditText search = (EditText) main.findViewById(R.id.home_item_top_search);
		search.performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.phone_home_search_layout).getVisibility());
		search.setText("耳机");
		// Enter in the search box starts the product list with type "keywords" and the typed
		// value.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		PhoneProductListActivity list = TestShop.follow(main, PhoneProductListActivity.class);
		assertEquals("keywords", list.getIntent().getStringExtra("type"));
		assertEquals("耳机", list.getIntent().getStringExtra("value"));
		// the list's search keeps the keyword with the server's count; home offers it again
		TestShop.waitFor("the search", () -> VerbierData.getSearchKeyword(main).contains("耳机"));
		// Closing the list leaves home, where clicking the search box again shows the history.
		list.finish();
		search.performClick();
		ListView history = (ListView) main.findViewById(R.id.phone_home_search_listview);
		// The only stored keyword is row 0; its texts are the keyword and the count line built
		// from the server's result.
		View row = history.getAdapter().getView(0, null, history);
		assertEquals(List.of("耳机", "1件商品"), TestShop.texts(row));
		// Tapping the history row starts a new product list for the same keyword.
		history.performItemClick(row, 0, 0);
		Intent again = TestShop.nextStarted(main, PhoneProductListActivity.class);
		assertEquals("耳机", again.getStringExtra("value"));
	}

	@Test
	public void leftMenuShowsTheLoginStateOpensCategoriesAndTheAboutArticleAndLogsOut() throws Exception {
		// logged in as the seed's user, as the login screen stores it
		JSONObject seed = TestShop.server().data.find("users", "userId", "1");
		// Only the name and token come from the seed; the pay password and head image are empty
		// strings.
		JSONObject user = new JSONObject().put("userId", "1").put("userName", seed.getString("userName"))
				.put("token", seed.getString("token")).put("payPassword", "").put("headImg", "");
		VerbierData.setUserInfo(RuntimeEnvironment.getApplication(), user, "");
		PhoneMainActivity main = TestShop.launch();
		// The top bar opens the left menu, whose login row shows the user name while logged in.
		main.findViewById(R.id.home_item_top).performClick();
		assertTrue(main.mSlidingMenu.isShowLeft());
		assertEquals(seed.getString("userName"), ((TextView) main.findViewById(R.id.expansion_login_txt)).getText().toString());

		// While logged in, the login row closes the menu and shows the mine tab.
		main.findViewById(R.id.expansion_login_layout).performClick();
		assertFalse(main.mSlidingMenu.isShowLeft());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_fragment_vallalix).getVisibility());

		main.findViewById(R.id.home_item_top).performClick();
		main.findViewById(R.id.expansion_vallalix_layout).performClick();
		PhoneHelpInfoActivity about = TestShop.follow(main, PhoneHelpInfoActivity.class);
		// The about row opens article id 5, whose title then arrives from the server.
		assertEquals("5", about.getIntent().getStringExtra("id"));
		TestShop.waitFor("about article", () -> "关于我们".equals(((TextView) about.findViewById(R.id.common_title)).getText().toString()));

		// The category row closes the menu, shows the category tab, and its list is polled until
		// it holds five categories.
		main.findViewById(R.id.expansion_catage_layout).performClick();
		assertFalse(main.mSlidingMenu.isShowLeft());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_fragment_catage).getVisibility());
		TestShop.waitFor("categories", () -> main.findViewById(R.id.catage_listview) != null
				&& ((ListView) main.findViewById(R.id.catage_listview)).getCount() == 5);
		// there a drag to the right opens the menu and it stays open when the finger lifts
		long t = SystemClock.uptimeMillis();
		// Each pair is an action and an x position; y stays at 300 for all four events.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 220 }, { MotionEvent.ACTION_UP, 220 } }) {
			main.mSlidingMenu.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 300, 0));
		}
		assertTrue(main.mSlidingMenu.isShowLeft());
		// A tap at x=300 on the open menu closes it.
		main.mSlidingMenu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		main.mSlidingMenu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 300, 0));
		assertFalse(main.mSlidingMenu.isShowLeft());

		// settings open over the mine tab; from the menu, back leads home
		main.findViewById(R.id.home_item_top).performClick();
		main.findViewById(R.id.expansion_setting_layout).performClick();
		// Drains the looper so the settings fragment is attached before its title is read.
		shadowOf(Looper.getMainLooper()).idle();
		View settings = main.findViewById(R.id.main_fragment_vallalix);
		assertEquals("用户设置", ((TextView) settings.findViewById(R.id.common_title)).getText().toString());
		settings.findViewById(R.id.top_common_return).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_fragment_home).getVisibility());

		main.findViewById(R.id.home_item_top).performClick();
		main.findViewById(R.id.expansion_logout_layout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Drains the looper so the log out has run before the login state and menu are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(VerbierData.isLogin(main));
		// Once logged out, the login row shows the logged-out label and the log-out row is hidden.
		assertEquals("登陆/注册", ((TextView) main.findViewById(R.id.expansion_login_txt)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.expansion_logout_layout).getVisibility());
		assertFalse(main.mSlidingMenu.isShowLeft());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_fragment_home).getVisibility());
		main.findViewById(R.id.home_item_top).performClick();
		// The login row now starts the login screen instead of showing the mine tab.
		main.findViewById(R.id.expansion_login_layout).performClick();
		TestShop.nextStarted(main, PhoneLoginActivity.class);
	}

	@Test
	public void categoriesTabListsTheServersCategoriesAndAChildOpensTheProductList() {
		final PhoneMainActivity main = TestShop.launch();
		main.findViewById(R.id.phone_home_bottom_catage).performClick();
		// Waits for five sections in the right-hand panel, one for each name in the left list.
		TestShop.waitFor("category sections", () -> {
			ViewGroup info = (ViewGroup) main.findViewById(R.id.catage_info_linearLayout);
			return info != null && info.getChildCount() == 5;
		});
		ListView left = (ListView) main.findViewById(R.id.catage_listview);
		List<String> names = new ArrayList<String>();
		// getView with a null convertView gives each left row's view, so every name is read
		// whether or not the list has laid it out.
		for (int i = 0; i < left.getCount(); i++) {
			names.addAll(TestShop.texts(left.getAdapter().getView(i, null, left)));
		}
		assertEquals(List.of("食品饮料", "服装鞋包", "家居家电", "数码产品", "推荐品牌"), names);
		ViewGroup info = (ViewGroup) main.findViewById(R.id.catage_info_linearLayout);
		// Section index 3 carries the fourth left name; cell 1 of its grid opens the product list
		// for category 42.
		assertEquals("数码产品", ((TextView) info.getChildAt(3).findViewById(R.id.phone_catage_two_name)).getText().toString());
		GridView grid = (GridView) info.getChildAt(3).findViewById(R.id.phone_catage_gridView);
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals(List.of("耳机音箱"), TestShop.texts(cell));
		grid.performItemClick(cell, 1, 1);
		Intent list = TestShop.nextStarted(main, PhoneProductListActivity.class);
		assertEquals("42", list.getStringExtra("cate_id"));
		// Section 4 holds brands: a brand cell searches by keyword with the brand name instead of
		// a category id.
		GridView brands = (GridView) info.getChildAt(4).findViewById(R.id.phone_catage_gridView);
		View brand = brands.getAdapter().getView(0, null, brands);
		brands.performItemClick(brand, 0, 0);
		Intent byBrand = TestShop.nextStarted(main, PhoneProductListActivity.class);
		assertEquals("keywords", byBrand.getStringExtra("type"));
		assertEquals("山野", byBrand.getStringExtra("value"));
	}

	@Test
	public void aSwitchToCategoriesThatAnotherScreenAsksForIsMadeOnReturn() {
		PhoneMainActivity main = TestShop.launch();
		// Static flags another screen sets to ask the main screen for a tab; value 1 picks
		// categories.
		PhoneMainActivity.fragmentIsChang = true;
		PhoneMainActivity.fragmentIsChangValue = 1;
		// The request is acted on during the resume, which also clears fragmentIsChang.
		TestShop.launched.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_fragment_catage).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_fragment_home).getVisibility());
		assertFalse(PhoneMainActivity.fragmentIsChang);
	}
}
