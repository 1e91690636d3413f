package com.lorrolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;

import com.example.entity.ChatMsgEntity;
import com.lorrolor.cache.MyMethod;
import com.lorrolor.menu.Chat;
import com.lorrolor.stub.ChatServer;
import com.lorrolor.thread.mHttpclient;
import com.lorrolor.utils.LorrolorUtils;
import com.lorrolor.utils.SharedPreferencesHelper;
import com.vallalix.app.TestShop;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test helpers for the chat module: its server stand-in, started once, and the shop's entry points. */
final class ChatTestSupport {
	static final String SITE = "kf_1001";
	private static ChatServer server;

	static synchronized ChatServer server() {
		try {
			if (server == null) {
				server = ChatServer.startForApp();
			}
			mHttpclient.pollInterval = 200;
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** What a shop screen does in onCreate: MyMethod.mRMsg, then MessageReceived (the started activity) runs. */
	static void startPolling(String userId, boolean forgetServers) {
		server();
		if (forgetServers) {
			SharedPreferencesHelper.instance(RuntimeEnvironment.getApplication(), "servicelist").putValue("agentserver", null);
			LorrolorUtils.mAgentserver = null;
		}
		// polling stops by itself after 36 empty polls in a row (LorrolorUtils.mTimer reaching 180)
		LorrolorUtils.mTimer = 0;
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		MyMethod.mRMsg(caller, userId);
		Intent started = shadowOf(caller).getNextStartedActivity();
		Robolectric.buildActivity(MessageReceived.class, started).setup();
		TestShop.waitFor("the agent server", () -> LorrolorUtils.mAgentserver != null);
	}

	/** The Intent PhoneProductInfoActivity.openNatalkChat builds for a logged-in user. */
	static Intent productConsult(Activity from, String userId, String team) {
		Intent it = new Intent(from, Chat.class);
		it.putExtra("username", "Tom" + "[android]");
		it.putExtra("userid", userId);
		it.putExtra("sellerid", "YOUR_LORROLOR_SELLER_ID");
		it.putExtra("settingid", team);
		it.putExtra("group", "商品咨询");
		it.putExtra("itemparam", "");
		it.putExtra("useridup", "0");
		it.putExtra("id", "12");
		it.putExtra("name", "Tea cup");
		it.putExtra("currency", "¥");
		it.putExtra("price", "19.90");
		return it;
	}

	/** Opens the chat from a product page after polling has started, as the shop does. */
	static Chat openChat(String userId, String team) {
		startPolling(userId, false);
		Activity product = Robolectric.buildActivity(Activity.class).setup().get();
		return Robolectric.buildActivity(Chat.class, productConsult(product, userId, team)).setup().get();
	}

	/** The messages the chat list shows (header row skipped). */
	static List<ChatMsgEntity> shown(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chatListView);
		List<ChatMsgEntity> l = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			l.add((ChatMsgEntity) list.getAdapter().getItem(i));
		}
		return l;
	}

	static String full(String userId) {
		return SITE + "_ISME9754_" + userId;
	}

	/** The phone's gallery: one picture, whose file path is its _data column. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
