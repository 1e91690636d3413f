package com.vallalix.app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.vallalix.app.TestShop;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.stub.ShopServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	@Test
	public void signedPostReachesTheNamedCallWithItsFields() throws Exception {
		ShopServer server = TestShop.server();
		// The echo joins a and b in that fixed order and also returns the request's Class header.
		server.api("Test", "echo", req -> new JSONObject().put("got", req.param("a") + "," + req.param("b"))
				.put("cls", req.header("Class")));
		Context ctx = RuntimeEnvironment.getApplication();
		// A LinkedHashMap puts b before a, with a space, an ampersand and a non-ASCII character,
		// so the expected reply "一,2 & 3" shows the fields arrive decoded and are matched by name,
		// not by order.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("b", "2 & 3");
		params.put("a", "一");
		BaseData bd = HttpHelper.requestServerToParse(ctx, "echo", "Test", params, new BaseData());
		assertEquals(HttpHelper.HTTP_STATUS_SUCCESS, bd.HTTP_STATUS);
		assertTrue(bd.getReturnMessage(), bd.isSuccess());
		assertEquals("一,2 & 3", bd.json.getString("got"));
	}
}
