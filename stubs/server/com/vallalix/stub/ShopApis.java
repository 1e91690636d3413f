/*
 * Part of the shop backend stand-in (see ShopServer): registers the calls of each part of the shop.
 */
package com.vallalix.stub;

class ShopApis {
	static void registerAll(ShopServer s) {
		s.data.imageBase = s.url("img.shop.example", "");
		AppApi.register(s);
		StoreApi.register(s);
		MemberApi.register(s);
		MineApi.register(s);
		AddressApi.register(s);
		CartPages.register(s);
		GoodsApi.register(s);
		OrderApi.register(s);
	}
}
