/*
 * Holds the string constants the client uses to reach its server: class names and method names
 * that HttpHelper sends in the Class and Method headers of a POST to BASE_URL, plus base and page
 * addresses. HttpHelper and TextUploadUtil extend this class so they can use the constants without
 * qualification. Each address is passed once through MC_Config.host when the class is initialized,
 * and the returned string is what the field holds.
 */
package com.vallalix.app.config;

/**
 * 常用到的方法、Class 名、方法名、H5地址
 */
public class MC_Mapi {
	/********************************************* Class Name ********************************************/

	public static final String CLASS_NAME_GOODS = "Goods";
	/**
	 * Class names go in the Class header, and the server chooses the handler from it together with
	 * Method, so a value here must match a server class name exactly, including case.
	 */
	public static final String CLASS_NAME_APP = "App";
	public static final String CLASS_NAME_MEMBER = "Member";
	public static final String CLASS_NAME_GBUY = "Gbuy";
	public static final String CLASS_NAME_CART = "Cart";
	public static final String CLASS_NAME_CASHIER = "Cashier";
	public static final String CLASS_NAME_USER = "User";

	/********************************************* Method Name ********************************************/

	// 首页——App
	public static final String METHOD_NAME_INDEX_GET_MORE = "goodsList";
	/**
	 * Method names are sent verbatim as the Method header, so changing a string here changes which
	 * server action is called. One string can serve several classes: METHOD_NAME_INDEX,
	 * METHOD_NAME_GOODS_INDEX and METHOD_NAME_CASHIER_INDEX are all "index", and only the Class
	 * header tells them apart.
	 */
	public static final String METHOD_NAME_INDEX = "index";
	public static final String METHOD_NAME_INDEX_GET_NEW_VERSION = "get_new_version";

	public static final String METHOD_NAME_ARTICLE = "article";
	public static final String METHOD_NAME_LORROLOR = "lorrolor";
	
	// 新闻资讯——App
	public static final String METHOD_NAME_NEWS = "news";
	public static final String METHOD_NAME_NEWSFLASH = "newsflash";
	// 新闻资讯——App
	public static final String METHOD_NAME_ARTICLELIST = "articleList";

	// 分类及分类商品列表——Goods
	public static final String METHOD_NAME_CATEGORY = "category";

	// 商品详情——Goods
	public static final String METHOD_NAME_GOODS_INDEX = "index";
	public static final String METHOD_NAME_GOODS_HOTGOODS = "hotGoods";
	public static final String METHOD_NAME_GOODS_COMMENTS = "comments";
	public static final String METHOD_NAME_GOODS_GOODS_ID = "search_goods_id";

	// 会员相关——Member
	public static final String METHOD_NAME_MEMBER_LOGIN = "login";
	public static final String METHOD_NAME_MEMBER_REGISTER = "register";
	public static final String METHOD_NAME_MEMBER_THIRDLOGIN = "thirdLogin";
	public static final String METHOD_NAME_MEMBER_USERINFO = "userInfo";

	public static final String METHOD_NAME_MEMBER_LIST_COUPON = "list_coupon";
	public static final String METHOD_NAME_MEMBER_ADD_COUPON = "add_coupon";
	public static final String METHOD_NAME_MEMBER_LIST_FAVORITE = "list_favorite";
	public static final String METHOD_NAME_MEMBER_ADD_FAVORITE = "add_favorite";
	public static final String METHOD_NAME_MEMBER_DELETE_FAVORITE = "delete_favorite";
	public static final String METHOD_NAME_MEMBER_LIST_ADDRESS = "list_address";
	public static final String METHOD_NAME_MEMBER_ADD_ADDRESS = "add_address";
	public static final String METHOD_NAME_MEMBER_DELETE_ADDRESS = "delete_address";
	public static final String METHOD_NAME_MEMBER_EDIT_ADDRESS = "edit_address";
	public static final String METHOD_NAME_MEMBER_EDIT_DEFAULT_ADDRESS = "edit_default_address"; // 设为默认地址

	public static final String METHOD_NAME_MEMBER_EDIT_PAY_PASSWORD = "edit_pay_passowrd";
	public static final String METHOD_NAME_MEMBER_EDIT_PASSWORD = "edit_passowrd";
	public static final String METHOD_NAME_MEMBER_FIND_PASSWORD = "find_passowrd";
	public static final String METHOD_NAME_MEMBER_FIND_PASSWORD_VERIFY = "find_passowrd_verify";
	public static final String METHOD_NAME_MEMBER_SEND_MOBILE_CODE = "send_mobile_code";// 发送手机验证码

	/**
	 * Like the login and address entries above, these order and refund actions sit under the
	 * Member heading and pair with CLASS_NAME_MEMBER, while the order list and order detail
	 * further down pair with CLASS_NAME_USER.
	 */
	public static final String METHOD_NAME_MEMBER_CONFIRM_ORDER = "confirm_order";
	public static final String METHOD_NAME_MEMBER_NOTICE_SHIP = "notice_ship";
	public static final String METHOD_NAME_MEMBER_GET_WULIU_INFO = "get_wuliu_info";
	public static final String METHOD_NAME_MEMBER_LIST_ALLORDER_STATUS = "list_allorder_status";

	public static final String METHOD_NAME_MEMBER_MONEY_REFUND = "money_refund";
	public static final String METHOD_NAME_MEMBER_SUBMIT_REFUND = "submit_refund";
	public static final String METHOD_NAME_MEMBER_DETAIL_REFUND = "detail_refund";
	public static final String METHOD_NAME_MEMBER_GOODS_EVALUATION = "goods_evaluation";

	// 购物车操作——Cart
	public static final String METHOD_NAME_CART_ADD = "add";
	public static final String METHOD_NAME_CART_GET_CART_GOODS_NUMBER = "get_cart_goods_number";

	// 团购——Gbuy
	public static final String METHOD_NAME_GBUY_TUANGOU = "get_tuangou";

	// 门店相关——Store
	public static final String METHOD_NAME_STORE = "store";
	public static final String METHOD_NAME_STORE_LIST = "store_list";
	public static final String METHOD_NAME_STORE_CATEGORY = "get_store_category";

	// 相关支付操作及返利操作——Cashier
	public static final String METHOD_NAME_CASHIER_REBATES = "rebates";
	public static final String METHOD_NAME_CASHIER_INDEX = "index";
	public static final String METHOD_NAME_CASHIER_PLAT_COUPON_PAY = "plat_coupon_pay";
	public static final String METHOD_NAME_CASHIER_GOTO_PAY = "goto_pay";

	// 订单相关——User
	public static final String METHOD_NAME_USER_MY_ORDER = "list_order";
	public static final String METHOD_NAME_USER_MY_ORDER_DETAIL = "order_detail";

	

	/******************************************* URL （地址） ********************************************/

	public static final String BASE_URL = MC_Config.host("https://app.shopmall.example");

	/**
	 * URL_MBase is the root of the mobile web pages, and URL_SEARCH is where
	 * HttpHelper.requestServerToParse posts instead of BASE_URL when it gets neither a method name
	 * nor a class name.
	 */
	public static final String URL_MBase = MC_Config.host("https://m.shopmall.example");
	public static final String URL_SEARCH = MC_Config.host("https://search.shopmall.example");

	/**
	 * The store and goods page addresses end in an empty /id/ segment, so a value has to be
	 * appended to them to form a full page address.
	 */
	public static final String URL_STORE = MC_Config.host("https://m.shopmall.example/index.php/Store/index/id/");
	public static final String URL_SKU = MC_Config.host("https://m.shopmall.example/index.php/Goods/index/id/");
	/**
	 * Unlike the other page addresses, the login address passes its module and action as the query
	 * parameters m and a instead of as path segments.
	 */
	public static final String URL_LOGIN = MC_Config.host("https://m.shopmall.example/index.php/User/index.php?m=Member&a=login");

	public static final String URL_ADDRESS = MC_Config.host("https://m.shopmall.example/index.php/User/my_address/cart/1.html");
	public static final String URL_ADDRESS_ADD = MC_Config.host("https://m.shopmall.example/index.php/User/add_addressshow/cart/1.html");

	/**
	 * The payment, order, cart and category addresses are complete .html pages with nothing
	 * appended to them.
	 */
	public static final String URL_ORDER_PAYMENT = MC_Config.host("https://m.shopmall.example/index.php/Cashier/index.html");

	public static final String URL_ACCOUNT = MC_Config.host("https://m.shopmall.example/index.php/Order/index/goods/cart.html");

	public static final String URL_CART = MC_Config.host("https://m.shopmall.example/index.php/Cart/index.html");

	public static final String URL_CATEGORY = MC_Config.host("https://m.shopmall.example/index.php/Default/category.html");

}
