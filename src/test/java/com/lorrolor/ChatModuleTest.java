/*
 * Robolectric tests of the customer-service chat module against a stub ChatServer from
 * ChatTestSupport. They cover sending text, images and ratings, receiving agent replies by
 * polling, unread totals across closed conversations, the conversation list, a guest's identity,
 * and the emoji and plus panels. Each test opens Chat screens through helpers or Robolectric
 * controllers and acts on their views. Sending and polling finish off the test's own call path, so
 * each test then uses TestShop.waitFor until the stub server or the shown message list reaches the
 * expected state. Polling is stopped after every test.
 */
package com.lorrolor;

import static com.lorrolor.ChatTestSupport.SITE;
import static com.lorrolor.ChatTestSupport.full;
import static com.lorrolor.ChatTestSupport.openChat;
import static com.lorrolor.ChatTestSupport.server;
import static com.lorrolor.ChatTestSupport.shown;
import static com.lorrolor.ChatTestSupport.startPolling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.entity.ChatMsgEntity;
import com.lorrolor.cache.MyMethod;
import com.lorrolor.cache.Receivechat;
import com.lorrolor.menu.Chat;
import com.lorrolor.menu.Listservice;
import com.lorrolor.menu.MyDialog;
import com.lorrolor.menu.MyDialogImage;
import com.lorrolor.menu.Showphoto;
import com.lorrolor.stub.ChatServer;
import com.lorrolor.utils.LorrolorUtils;
import com.vallalix.app.TestShop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatModuleTest {

	@After
	public void stopPolling() {
		// Ends message polling so it does not keep running into the next test.
		MyMethod.mCloseMsg();
	}

	/**
	 * Fills the input and clicks send as a user would; passing an empty string lets a test check
	 * that nothing is sent.
	 */
	private static void type(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** The plus panel's item (0 camera, 1 photo, 2 rating) clicked; returns the screen it starts. */
	private static Intent plusItem(Activity chat, int item) {
		chat.findViewById(R.id.btn_plus).performClick();
		// Runs queued main-thread work so the panel's visibility change has happened before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_pluschoose).getVisibility());
		GridView grid = (GridView) ((ViewPager) chat.findViewById(R.id.vp_plus)).getChildAt(0);
		// Hands the click listener a view built by the grid's adapter, with the position also used
		// as the id.
		grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
		// Robolectric records started activities instead of running them, so the caller gets the
		// Intent and launches or checks it itself.
		return shadowOf(chat).getNextStartedActivity();
	}

	@Test
	public void mRMsgFetchesServerListAndPolls() {
		ChatServer s = server();
		// Reads baselines first so the checks compare increases, which holds even if the stub has
		// already served earlier tests.
		int lists = s.serverListHits.get();
		int polls = s.polls.get();
		startPolling("u41", true);
		// Starting to poll fetches the server list exactly once and points
		// LorrolorUtils.mAgentserver at the stub's base address.
		assertEquals(lists + 1, s.serverListHits.get());
		assertTrue(LorrolorUtils.mAgentserver.startsWith(s.base));
		// At least two polls show that polling repeats instead of running only once.
		TestShop.waitFor("two polls", () -> s.polls.get() >= polls + 2);
	}

	// replies while two conversations are closed: unread broadcast, floating badge, list counts
	@Test
	public void replyWhileChatClosedIsAnnounced() {
		ChatServer s = server();
		Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityController<Chat> chat = Robolectric.buildActivity(Chat.class, ChatTestSupport.productConsult(shop, "u47", "t47"));
		startPolling("u47", false);
		chat.setup();
		// Leaving through the back button yields the Intent for the conversation list, which is
		// reused below to open the list twice.
		chat.get().findViewById(R.id.sdt_chat_back).performClick();
		Intent toList = shadowOf(chat.get()).getNextStartedActivity();
		// Every chat is closed before replies arrive, so each reply counts as unread instead of
		// being shown in an open chat.
		chat.pause().stop().destroy();
		// a store's 客服 is the second conversation
		Intent store = ChatTestSupport.productConsult(shop, "u47", "t47s").putExtra("group", "山野食品旗舰店");
		Robolectric.buildActivity(Chat.class, store).setup().pause().stop().destroy();
		// the list opened once and closed, then opened again
		Robolectric.buildActivity(Listservice.class, toList).setup().pause().stop().destroy();
		// This second list instance stays open, and its rows are read after the replies.
		Listservice list = Robolectric.buildActivity(Listservice.class, toList).setup().get();

		List<String> totals = new ArrayList<>();
		// Collects each unread total carried by a com.lorrolor.broadcast Intent, in delivery
		// order.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				totals.add(intent.getStringExtra("total"));
			}
		}, new IntentFilter("com.lorrolor.broadcast"));
		// Polling is started again for the same user after the chats were set up and destroyed.
		startPolling("u47", false);
		s.reply(SITE, "t47", full("u47"), "Amy", "您好");
		// Totals add up across conversations: one reply gives "1", a reply in the second
		// conversation "2", and another reply in the first "3".
		TestShop.waitFor("the unread broadcast", () -> totals.contains("1"));
		s.reply(SITE, "t47s", full("u47"), "Bob", "在的");
		TestShop.waitFor("the second conversation's", () -> totals.contains("2"));
		s.reply(SITE, "t47", full("u47"), "Amy", "请问有什么可以帮您");
		TestShop.waitFor("the sum over both", () -> totals.contains("3"));

		// The unread badge is a view added directly to the window manager rather than to an
		// activity, so it is found by scanning the shadow's views for the R.id.percent text; the
		// last match wins.
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		TextView badge = null;
		for (View v : wm.getViews()) {
			badge = v.findViewById(R.id.percent) != null ? (TextView) v.findViewById(R.id.percent) : badge;
		}
		assertEquals("3", badge.getText().toString());
		ListView rows = (ListView) list.findViewById(R.id.sdk_service_list);
		List<String> counts = new ArrayList<>();
		// Starts at 1 because row 0 is not one of the conversations; the assertion below expects
		// the rows in opening order with unread counts 2 and 1.
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			counts.add(((TextView) row.findViewById(R.id.sdk_service_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.sdk_service_total)).getText());
		}
		assertEquals("[商品咨询 2, 山野食品旗舰店 1]", counts.toString());

		// the first conversation read: the window shows what is left
		Robolectric.buildActivity(Chat.class, ChatTestSupport.productConsult(shop, "u47", "t47")).setup().pause().stop().destroy();
		// Checks the latest total, not any total, because "1" was already broadcast earlier;
		// opening the first conversation clears its two unread replies, so 3 drops to 1.
		TestShop.waitFor("the new total", () -> "1".equals(totals.get(totals.size() - 1)));
		assertEquals("1", badge.getText().toString());
		// an agent greets from a conversation never opened here (no row yet): still counted
		s.reply(SITE, "t47n", full("u47"), "Cat", "欢迎光临");
		// Again the latest total, since "2" also appeared earlier in the list.
		TestShop.waitFor("the unopened conversation's", () -> "2".equals(totals.get(totals.size() - 1)));
		assertEquals("2", badge.getText().toString());
	}

	@Test
	public void chatSendsTextsAndShowsAgentReply() {
		ChatServer s = server();
		Chat chat = openChat("u42", "t42");
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("你好");
		// The send button appears once the input holds text.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_send).getVisibility());
		chat.findViewById(R.id.btn_send).performClick();
		// A successful send clears the input.
		assertEquals("", input.getText().toString());
		type(chat, "在吗");
		ChatServer.Conversation c = s.conversation(SITE, "t42", full("u42"));
		TestShop.waitFor("two texts on the server", () -> c.fromUser().size() == 2);
		assertEquals("你好", c.fromUser().get(0).content);
		assertEquals("在吗", c.fromUser().get(1).content);
		// The server stores the sender's name with an "[android]" suffix.
		assertEquals("Tom[android]", c.username);

		s.reply(SITE, "t42", full("u42"), "Amy", "您好, 请问有什么可以帮您");
		// The reply is the third message shown, after the two sent texts.
		TestShop.waitFor("the reply shown", () -> shown(chat).size() == 3
				&& "您好, 请问有什么可以帮您".equals(shown(chat).get(2).getText()));
		// Received agent text carries getIsComMeg "0", while the image test below expects "3" for
		// a sent image.
		assertEquals("0", shown(chat).get(2).getIsComMeg());
		ListView list = (ListView) chat.findViewById(R.id.chatListView);
		// List positions run one ahead of the shown messages: message 0 sits at position 1 and
		// message 2 at position 3, and sent and received rows use different content view ids.
		View sent = list.getAdapter().getView(1, null, list);
		assertEquals(shown(chat).get(0).getText(), ((TextView) sent.findViewById(R.id.sdk_tv_chatcontent)).getText().toString());
		View got = list.getAdapter().getView(3, null, list);
		assertEquals("您好, 请问有什么可以帮您", ((TextView) got.findViewById(R.id.tv_chatcontent)).getText().toString());
	}

	// a guest (find password's contact, userid "") where the device id is refused
	@Test
	public void guestGetsRepliesUnderOneId() {
		ChatServer s = server();
		// With phone-state permission denied the device id cannot be read, so the chat has to use
		// its own guest id.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false);
		// Polls with an empty user id, matching the guest chat opened below.
		startPolling("", false);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), Chat.class);
		it.putExtra("username", "");
		it.putExtra("sellerid", "s1");
		it.putExtra("userid", "");
		it.putExtra("settingid", "t49");
		it.putExtra("group", "山山商城");
		it.putExtra("itemparam", "");
		it.putExtra("useridup", "0");
		Chat chat = Robolectric.buildActivity(Chat.class, it).setup().get();
		type(chat, "忘记密码");
		// The guest's server id is "guest" plus the value Receivechat.getOnly returns; the reply
		// is addressed to that id, so receiving it shows that sending and polling use the same id.
		String guest = full("guest" + Receivechat.getOnly(chat));
		ChatServer.Conversation c = s.conversation(SITE, "t49", guest);
		TestShop.waitFor("the guest's text", () -> c.fromUser().size() == 1);
		s.reply(SITE, "t49", guest, "Amy", "请留下手机号");
		TestShop.waitFor("the reply to the guest", () -> shown(chat).size() == 2);
	}

	@Test
	public void emptyMessageIsNotSent() {
		ChatServer s = server();
		Chat chat = openChat("u43", "t43");
		// The empty text goes first, so if it were sent it would be the first server message and
		// the check on "hi" would fail.
		type(chat, "");
		type(chat, "hi");
		ChatServer.Conversation c = s.conversation(SITE, "t43", full("u43"));
		TestShop.waitFor("the text", () -> c.fromUser().size() == 1);
		assertEquals("hi", c.fromUser().get(0).content);
		// Only the "hi" text appears in the chat.
		assertEquals(1, shown(chat).size());
	}

	@Test
	public void galleryPhotoUploadsShowsAndOpensFullSize() throws Exception {
		ChatServer s = server();
		Chat chat = openChat("u44", "t44");
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ChatTestSupport.Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(ChatTestSupport.Gallery.class, "media");

		Intent started = plusItem(chat, 1);
		assertEquals(Showphoto.class.getName(), started.getComponent().getClassName());
		Showphoto photo = Robolectric.buildActivity(Showphoto.class, started).setup().get();
		Intent pick = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Simulates the gallery returning a content Uri to Showphoto, as if the user had picked
		// the picture.
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		ChatServer.Conversation c = s.conversation(SITE, "t44", full("u44"));
		TestShop.waitFor("the image message", () -> c.fromUser().size() == 1);
		assertEquals("image", c.fromUser().get(0).type);
		String url = c.fromUser().get(0).content;
		// The message content is the upload URL, and the stub must hold a file for it.
		assertNotNull("uploaded file", s.uploaded(url));
		// Showphoto finishes itself once the image has been sent.
		assertTrue(photo.isFinishing());
		ChatMsgEntity shownImage = shown(chat).get(0);
		assertEquals("3", shownImage.getIsComMeg());
		assertEquals(url, shownImage.getText());

		ListView list = (ListView) chat.findViewById(R.id.chatListView);
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.i_tv_chatimage).performClick();
		Intent big = shadowOf(chat).getNextStartedActivity();
		assertEquals(MyDialogImage.class.getName(), big.getComponent().getClassName());
		// The full-size viewer opens the local file rather than the uploaded URL.
		assertEquals(picture.getPath(), big.getStringExtra("locationurl"));
		MyDialogImage viewer = Robolectric.buildActivity(MyDialogImage.class, big).setup().get();
		assertNotNull(((ImageView) viewer.findViewById(R.id.show_image_item)).getDrawable());
	}

	@Test
	public void ratingIsSent() {
		ChatServer s = server();
		Chat chat = openChat("u45", "t45");
		Intent started = plusItem(chat, 2);
		MyDialog dialog = Robolectric.buildActivity(MyDialog.class, started).setup().get();
		dialog.findViewById(R.id.re_good).performClick();
		// Clicking the good option recolours its label while the other option keeps its default
		// colour.
		assertEquals(0x9F157EFB, ((TextView) dialog.findViewById(R.id.sdk_item_good)).getCurrentTextColor());
		assertEquals(0xFF333333, ((TextView) dialog.findViewById(R.id.sdk_item_vgood)).getCurrentTextColor());
		dialog.findViewById(R.id.sdk_define).performClick();
		assertTrue(dialog.isFinishing());
		ChatServer.Conversation c = s.conversation(SITE, "t45", full("u45"));
		TestShop.waitFor("the score", () -> c.fromUser().size() == 1);
		assertEquals("score", c.fromUser().get(0).type);
		assertEquals("4", c.fromUser().get(0).content);
		// Submitting a rating adds a confirmation line to the chat instead of the score itself.
		assertEquals("您的评价已提交.", shown(chat).get(0).getText());
	}

	@Test
	public void conversationListReopensTheConversation() {
		Chat chat = openChat("u46", "t46");
		type(chat, "first");
		chat.findViewById(R.id.sdt_chat_back).performClick();
		Intent toList = shadowOf(chat).getNextStartedActivity();
		assertTrue(chat.isFinishing());
		Listservice list = Robolectric.buildActivity(Listservice.class, toList).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.sdk_service_list);
		// Two adapter entries: row 0 and one row for the conversation just used.
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("商品咨询", ((TextView) row.findViewById(R.id.sdk_service_name)).getText().toString());
		// The row click asks to start Chat again, and that Intent is launched by hand below.
		rows.performItemClick(row, 1, 1);
		Intent again = shadowOf(list).getNextStartedActivity();
		Chat reopened = Robolectric.buildActivity(Chat.class, again).setup().get();
		// The reopened chat loads its earlier message from history.
		TestShop.waitFor("the history", () -> shown(reopened).size() == 1);
		assertEquals("first", shown(reopened).get(0).getText());
		assertEquals("商品咨询", ((TextView) reopened.findViewById(R.id.chat_username)).getText().toString());
		type(reopened, "again");
		ChatServer.Conversation c = server().conversation(SITE, "t46", full("u46"));
		TestShop.waitFor("the second text", () -> c.fromUser().size() == 2);
		// The second text keeps the same user name on the server.
		assertEquals("Tom[android]", c.username);
	}

	@Test
	public void emojiAndPlusPanels() {
		Chat chat = openChat("u48", "t48");
		View faces = chat.findViewById(R.id.ll_facechoose);
		chat.findViewById(R.id.btn_face).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, faces.getVisibility());
		GridView grid = (GridView) ((ViewPager) chat.findViewById(R.id.vp_contains)).getChildAt(0);
		// The first emoji page holds 21 cells, and position 20 deletes, as the later click shows.
		assertEquals(21, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		// Picking an emoji inserts its text code backed by one ImageSpan that draws the picture.
		assertEquals("[微笑]", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_send).getVisibility());
		// With text in the input, the send button replaces the plus button.
		assertEquals(View.GONE, chat.findViewById(R.id.btn_plus).getVisibility());
		grid.performItemClick(null, 20, 20);
		// One delete removes the whole emoji code, not just one character.
		assertEquals("", input.getText().toString());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_plus).getVisibility());

		// Back is consumed while a panel is open and closes the panel instead of leaving the chat.
		assertTrue(chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, faces.getVisibility());
		Intent camera = plusItem(chat, 0);
		// The camera item starts Showcamera, which is named by string here.
		assertEquals("com.lorrolor.menu.Showcamera", camera.getComponent().getClassName());
	}
}
