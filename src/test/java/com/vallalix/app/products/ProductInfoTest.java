/*
 * Tests the goods detail screen on the stub server. open() starts the screen for a goods id and
 * waits until storeId is set. The first test checks the header fields and the description WebView.
 * It then checks the comment tab and its picture filter, the image viewer opened from a thumbnail,
 * and the store's goods tab in best-seller order. The second test checks that sharing reports
 * success by toast and that copy link puts the goods' page path on the clipboard.
 */
package com.vallalix.app.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.TestShop;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.activity.phone.ViewPagerIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The detail of a goods with its three tabs and the image viewer; share and copy link. */
@RunWith(RobolectricTestRunner.class)
public class ProductInfoTest {

	/**
	 * Makes sure the stub server is running, starts the screen with the goodsId extra and polls
	 * until storeId is non-null, which the screen sets once the goods has loaded.
	 */
	static PhoneProductInfoActivity open(String goodsId) {
		Products.server();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PhoneProductInfoActivity.class).putExtra("goodsId", goodsId);
		PhoneProductInfoActivity a = Robolectric.buildActivity(PhoneProductInfoActivity.class, i).setup().get();
		TestShop.waitFor("the goods", () -> a.storeId != null);
		return a;
	}

	private static int count(PhoneProductInfoActivity a, int list) {
		ListView l = (ListView) a.findViewById(list);
		// Gives -1 while the tab's list is not inflated yet, so a polling condition keeps waiting
		// instead of throwing.
		return l == null ? -1 : l.getAdapter().getCount();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void detailTabsAndImageViewer() {
		PhoneProductInfoActivity a = open("1");
		View root = a.getWindow().getDecorView();
		assertEquals("坚果大礼包 1kg", text(root, R.id.product_info_description));
		assertEquals("¥89.00元", text(root, R.id.product_info_price_value));
		assertEquals("山野食品旗舰店", text(root, R.id.product_info_dian_title));
		// Three banner points, one per image of goods 1.
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.product_info_img_banner_points)).getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.product_info_webinfo).getVisibility());
		// The description WebView is added after the content arrives, so the test waits for it to
		// exist.
		TestShop.waitFor("the description", () -> a.findViewById(R.id.product_info_content_webview) != null);
		WebView web = (WebView) a.findViewById(R.id.product_info_content_webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("精选好物，品质保证"));

		Products.click(root, R.id.product_info_evaluate_btn);
		// The adapter holds two rows besides the comments, so ten comments give a count of 12.
		TestShop.waitFor("ten comments", () -> count(a, R.id.product_info_evaluate_listview) == 10 + 2);
		ListView comments = (ListView) a.findViewById(R.id.product_info_evaluate_listview);
		Products.click(root, R.id.product_info_evaluate_line_img);
		// only the three comments with pictures
		TestShop.waitFor("comments with pictures", () -> comments.getAdapter().getCount() == 3 + 2);
		// Position 1 is the first comment, after the extra row at position 0.
		View first = comments.getAdapter().getView(1, null, comments);
		assertEquals("味道很好，包装也结实，下次还来。", text(first, R.id.product_evaluate_item_content));
		ViewGroup thumbs = (ViewGroup) first.findViewById(R.id.show_evaluate_img_layout);
		assertEquals(2, thumbs.getChildCount());
		// Tapping the second thumbnail opens the viewer.
		thumbs.getChildAt(1).performClick();
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewPagerIndicator.class.getName(), viewer.getComponent().getClassName());

		ViewPagerIndicator v = Robolectric.buildActivity(ViewPagerIndicator.class, viewer).setup().get();
		ViewPager pager = (ViewPager) v.findViewById(R.id.view_pager);
		// The viewer has one page and one indicator dot per picture of that comment, 2 of each.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) v.findViewById(R.id.view_group)).getChildCount());
		pager.getChildAt(0).performClick();
		// Tapping a page closes the viewer.
		assertTrue(v.isFinishing());

		Products.click(root, R.id.product_info_promotion_btn);
		// the store's goods, best sellers first, two a row
		TestShop.waitFor("the store's hot goods", () -> count(a, R.id.product_info_promotion_listview) >= 4 + 2);
		ListView hot = (ListView) a.findViewById(R.id.product_info_promotion_listview);
		// The first seven ids in best-seller order, read row by row with two goods to a row.
		assertEquals(Arrays.asList("3", "1", "7", "2", "4", "5", "6"), Products.goods(hot, "goods_id").subList(0, 7));
	}

	@Test
	public void shareReportsBackAndCopyLinkFillsTheClipboard() {
		PhoneProductInfoActivity a = open("2");
		View root = a.getWindow().getDecorView();
		Products.click(root, R.id.product_info_share_btn);
		assertEquals(View.VISIBLE, a.findViewById(R.id.product_info_share_box).getVisibility());
		Products.click(root, R.id.share_weixin_quan_btn);
		// Sharing to the moments target reports back with the success toast.
		TestShop.waitFor("the share's report", () -> "商品分享成功！".equals(ShadowToast.getTextOfLatestToast()));
		// a weibo post carries its link in the text
		ShadowToast.reset();
		Products.click(root, R.id.share_weibo_btn);
		TestShop.waitFor("the weibo share's report", () -> "商品分享成功！".equals(ShadowToast.getTextOfLatestToast()));

		Products.click(root, R.id.share_link_btn);
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// The link on the clipboard ends with the goods page path for id 2.
		assertTrue(clip.getText().toString().endsWith("/index.php/Goods/index/id/2"));
		TestShop.waitFor("the copy toast", () -> "商品地址复制成功！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
