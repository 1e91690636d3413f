/*
 * Checks how BaseData reads a server reply: after init with a JSON object, isSuccess holds for
 * status "0000" and "0" only among those tried, and getReturnMessage gives the info text. An
 * HTTP_STATUS of 3 turns even a "0000" body into a failure with code 9999 and 服务器出错.
 */
package com.vallalix.app.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDataTest {

	/**
	 * Builds a BaseData and hands it the parsed reply; every test goes through this.
	 */
	private static BaseData reply(String json) throws Exception {
		BaseData bd = new BaseData();
		bd.init(new JSONObject(json));
		return bd;
	}

	@Test
	public void bothSuccessCodesCountAndOthersDoNot() throws Exception {
		assertTrue(reply("{status:'0000',info:'ok'}").isSuccess());
		assertTrue(reply("{status:'0',info:'ok'}").isSuccess());
		BaseData refused = reply("{status:'1001',info:'请先登录'}");
		assertFalse(refused.isSuccess());
		assertEquals("请先登录", refused.getReturnMessage());
	}

	@Test
	public void unreadableReplyIsAFailureWithServerMessage() throws Exception {
		BaseData bd = reply("{status:'0000',info:'ok'}");
		// Set after init, so the body's success status is overridden.
		bd.HTTP_STATUS = 3;
		assertFalse(bd.isSuccess());
		assertEquals("9999", bd.getReturnCode());
		assertEquals("服务器出错", bd.getReturnMessage());
	}
}
