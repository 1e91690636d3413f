/*
 * Shows the signed-in user's favorites in two tabs, a grid of goods (request type 0) and a list of
 * stores (type 1), and lets the user remove entries. requestServer queues a list_favorite call on
 * the single-thread worker and tags it with the type in force at call time. showMsgHeader receives
 * the result, drops replies whose type no longer matches the type field, and passes the JSON to
 * initData or initDianData to rebuild the adapters. Edit mode, shared by both tabs through
 * isEditStatus, shows selection icons on goods or delete buttons on stores. Deletes go through
 * requestFavoriteServer on the same worker, queued ahead of the reload so the refreshed list no
 * longer holds them.
 */
package com.vallalix.app.activity.phone.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.activity.phone.store.PhoneStoreActivity;
import com.vallalix.app.adapter.PhoneFavoriteDianListAdapter;
import com.vallalix.app.adapter.PhoneFavoriteListAdapter;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机版我的收藏
 *
 */
public class PhoneFavoriteFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView; used for resources, the loading indicator, the side
     * menu and switching the main content.
     */
    private PhoneMainActivity main;
    private View mView;
    private GridView listview;
    private ListView dianListView;
    private RelativeLayout delLayout;
    private View delView;

    private RelativeLayout goodsEmptylayout; // 收藏的商品空列表
    private RelativeLayout dianEmptyLayout; // 收藏的店铺空列表
    private Button goodsGoSBtn; // 商品列表去逛逛
    private Button dianGosBtn; // 店铺列表去逛逛
    // 文本框
    private TextView topEditText;
    private TextView titleText;
    private RelativeLayout zhankaiLayout;
    private EditText searchEdit;

    private Button deleteBtn;
    private Button cancelBtn;

    private ImageView readImg;

    /**
     * Select-all state toggled by readImg; true means every goods check icon was last set to
     * selected.
     */
    private boolean isReadImg = false;
    /**
     * Edit mode for whichever tab is showing; while true, goods taps toggle selection instead of
     * opening the product, and the tab buttons are ignored.
     */
    private boolean isEditStatus = false;

    private RelativeLayout productBtn;
    private RelativeLayout dianBtn;

    /**
     * Decides which adapter the edit button acts on; productBtn and dianBtn set it together with
     * type.
     */
    private int selectIndex = 0; //0为商品收藏，1为店收藏

    private TextView tagProduct; // 商品标签
    private TextView TagDian; //店标签

    // 商品收藏动画
    private Animation animTableTop;
    private Animation animTableBottom;
    // 动画
    private Animation animTableShow;
    private Animation animTableHide;
    private RelativeLayout productListViewLayout;
    private RelativeLayout dianListViewLayout;
    // 是否已经加载过店数据
    private boolean dainIsLoad = false;
    // 店列表中已切换删除按钮的条目数
    private int dianIndex = 0;
    //请求参数
    private int type = 0;
    // 删除和刷新按先后顺序在同一个线程里执行，刷新在删除之后
    private java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * The order matters: initComponse binds the views that initValues and the listeners use,
     * initAnim loads the animations before any click can start them, and requestServer runs last
     * with type still 0, so the goods tab loads first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.phone_favorite_main, null);
        main = (PhoneMainActivity) getActivity();
        initComponse();
        initValues();
        initAnim();
        requestServer();
        return mView;
    }

    /**
     * 初始化组件
     */
    @SuppressLint("NewApi")
    private void initComponse() {
        goodsEmptylayout = (RelativeLayout) mView.findViewById(R.id.shan_listdata_goods_empty_layout);
        dianEmptyLayout = (RelativeLayout) mView.findViewById(R.id.shan_listdata_dian_empty_layout);
        goodsGoSBtn = (Button) mView.findViewById(R.id.shan_goods_empty_submit);
        dianGosBtn = (Button) mView.findViewById(R.id.shan_dian_empty_submit);
        goodsGoSBtn.setOnClickListener(click);
        dianGosBtn.setOnClickListener(click);
        zhankaiLayout = (RelativeLayout) mView.findViewById(R.id.home_item_top);
        zhankaiLayout.setOnClickListener(click);
        searchEdit = (EditText) mView.findViewById(R.id.home_item_top_search);
        searchEdit.setVisibility(View.GONE);

        titleText = (TextView) mView.findViewById(R.id.common_title);
        titleText.setVisibility(View.VISIBLE);

        topEditText = (TextView) mView.findViewById(R.id.common_right_title);
        topEditText.setVisibility(View.VISIBLE);
        listview = (GridView) mView.findViewById(R.id.phone_favorite_gridView);
        dianListView = (ListView) mView.findViewById(R.id.phone_favorite_listView);
        delLayout = (RelativeLayout) mView.findViewById(R.id.favorite_delete_layout);
        delView = mView.findViewById(R.id.favorite_delete_back_view);
        deleteBtn = (Button) mView.findViewById(R.id.favorite_delete_btn);
        cancelBtn = (Button) mView.findViewById(R.id.favorite_cancel_btn);
        deleteBtn.setOnClickListener(click);
        cancelBtn.setOnClickListener(click);
        delView.setAlpha(0.7f);

        readImg = (ImageView) mView.findViewById(R.id.history_select_all_btn);
        readImg.setOnClickListener(click);

        productBtn = (RelativeLayout) mView.findViewById(R.id.favorite_product_layout);
        dianBtn = (RelativeLayout) mView.findViewById(R.id.favorite_dian_layout);
        productBtn.setOnClickListener(click);
        dianBtn.setOnClickListener(click);

        tagProduct = (TextView) mView.findViewById(R.id.favorite_product_layout_text);
        TagDian = (TextView) mView.findViewById(R.id.favorite_dian_layout_text);

        productListViewLayout = (RelativeLayout) mView.findViewById(R.id.phone_favorite_gridView_layout);
        dianListViewLayout = (RelativeLayout) mView.findViewById(R.id.phone_favorite_dian_layout);

        // In edit mode the check icon's Boolean tag is the selection state that deleteBtn later
        // reads; outside edit mode the row's own tag holds the goods map built by getGoodsList.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isEditStatus) {

                    ImageView ponts = (ImageView) view.findViewById(R.id.product_favorite_del_btn);
                    // The cast expects the adapter to have stored a Boolean in the icon's tag
                    // before any tap.
                    boolean status = (Boolean) ponts.getTag();
                    if (status) {
                        status = false;
                        ponts.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_n));
                    } else {
                        status = true;
                        ponts.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_y));
                    }
                    ponts.setTag(status);
                } else {
                    // goods_id is the key getGoodsList writes from the server's goodsId field.
                    Map<String, String> map = (Map<String, String>) view.getTag();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("goodsId", map.get("goods_id"));
                    intent.putExtras(bundle);
                    intent.setClass(main, PhoneProductInfoActivity.class);
                    main.startActivity(intent);
                    main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }
            }
        });

        topEditText.setOnClickListener(click);

    }

    /**
     * 初始化值
     */
    private void initValues() {
        titleText.setText("我的收藏");
        topEditText.setText("编辑");
        // listData is not assigned yet at this point; initData later hands each loaded list to
        // this same adapter through ChangeListData.
        mAdpter = new PhoneFavoriteListAdapter<HomeData>(main, listData);
        listview.setAdapter(mAdpter);

    }

    /**
     * 初始化动画控件
     */
    private void initAnim() {
        // The up and down slides move the goods delete bar in and out; the alpha fades show and
        // hide the per-store delete buttons.
        animTableTop = AnimationUtils.loadAnimation(main, R.anim.anim_weather_up2);
        animTableBottom = AnimationUtils.loadAnimation(main, R.anim.anim_weather_down2);

        animTableShow = AnimationUtils.loadAnimation(main, R.anim.anim_alpha_in);
        animTableHide = AnimationUtils.loadAnimation(main, R.anim.anim_alpha_out);

    }

    /**
     * The goods adapter is created once and refilled on each load, while the store adapter is
     * rebuilt on every store load and every store delete.
     */
    private PhoneFavoriteListAdapter<HomeData> mAdpter;
    private PhoneFavoriteDianListAdapter mDianAdpter;
    private List<HomeData> listData;
    private List<HomeData> listDianData;

    /**
     * Builds the goods list from a list_favorite reply; store replies are passed on to
     * initDianData, and every path ends by stopping the loading indicator.
     */
    @SuppressWarnings("unchecked")
    private void initData(JSONObject homeJson) {
        // The branch follows the current value of the shared type field when the response arrives.
        // showMsgHeader drops responses whose request type no longer matches that field.
        if (type == 1) {
            initDianData(homeJson);
        } else {
            // 初始化列表数据
            listData = new ArrayList<HomeData>();
            try {
                // 获取收藏数据
                JSONArray listArray = homeJson.getJSONArray("favoriteList");
                // An empty favoriteList clears the grid, shows the empty-goods layout with its
                // browse button, and returns before the empty layout can be hidden again below.
                if (listArray.length() < 1) {
                    mAdpter.ChangeListData(listData);
                    goodsEmptylayout.setVisibility(View.VISIBLE);
                    main.stopLoading();
                    return;
                }
                // 获取商品的详细信息
                List<Map<String, String>> goodsList = getGoodsList(listArray);

                HomeData lastData = new HomeData();
                lastData.setPostion(121);
                // Each goods entry becomes its own HomeData holding only the left map, all with
                // position 121; for example, four favorites give four grid cells.
                for (int i = 0; i < goodsList.size(); i++) {
                    HomeData data = new HomeData();
                    data.setPostion(121);
                    data.setGoodsLeftMap(goodsList.get(i));
                    listData.add(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            goodsEmptylayout.setVisibility(View.GONE);
            mAdpter.ChangeListData(listData);
            mAdpter.notifyDataSetChanged();
            main.stopLoading();
        }

    }

    /**
     * Builds the store list from a list_favorite reply of type 1, giving each store its name, id,
     * logo, service score and add time plus a preview of up to three of its goods.
     */
    @SuppressWarnings("unchecked")
    private void initDianData(JSONObject homeJson) {
        // 初始化列表数据
        listDianData = new ArrayList<HomeData>();
        try {
            // 获取收藏数据
            JSONArray listArray = homeJson.getJSONArray("favoriteList");
            // On the first store load no adapter exists yet, so only the empty layout is shown.
            if (listArray.length() < 1) {
                if (mDianAdpter != null) {
                    mDianAdpter.ChangeListData(listDianData);
                }
                dianEmptyLayout.setVisibility(View.VISIBLE);
                main.stopLoading();
                return;
            }
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject json = listArray.getJSONObject(i);
                HomeData data = new HomeData();
                data.argtMap.put("storeName", json.getString("storeName"));
                data.argtMap.put("storeId", json.getString("storeId"));
                data.argtMap.put("storeLogo", json.getString("storeLogo"));
                data.argtMap.put("scoreServe", json.getString("scoreServe"));
                data.argtMap.put("addTime", json.getString("addTime"));
                List<Map<String, String>> goodsList = getGoodsList(json.getJSONArray("goodsList"));
                // Preview goods fill left, centre and right in order; for example, two goods fill
                // left and centre. A store with zero or more than three goods gets no preview
                // maps.
                if (goodsList.size() == 1) {
                    data.setGoodsLeftMap(goodsList.get(0));
                } else if (goodsList.size() == 2) {
                    data.setGoodsLeftMap(goodsList.get(0));
                    data.setGoodsCenterMap(goodsList.get(1));
                } else if (goodsList.size() == 3) {
                    data.setGoodsLeftMap(goodsList.get(0));
                    data.setGoodsCenterMap(goodsList.get(1));
                    data.setGoodsRightMap(goodsList.get(2));
                }
                listDianData.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dianEmptyLayout.setVisibility(View.GONE);
        // A new adapter is built on every load and given handler and productClick, so store rows
        // can post enter or delete messages and preview goods can open products.
        mDianAdpter = new PhoneFavoriteDianListAdapter<HomeData>(main, listDianData, handler, productClick);
        dianListView.setAdapter(mDianAdpter);
        main.stopLoading();
    }

    /**
     * 获取商品数据
     *
     * @param goodsArray
     * @return
     */
    private List<Map<String, String>> getGoodsList(JSONArray goodsArray) {
        // Converts an array of goods JSON objects into maps keyed goods_id, goods_name, price and
        // default_image, the keys the adapters and click listeners read.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < goodsArray.length(); i++) {
            // The try sits inside the loop, so one malformed entry is skipped and the rest are
            // kept; for example, three entries with the second missing price give two maps.
            try {
                JSONObject binner = goodsArray.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("goods_id", binner.getString("goodsId"));
                map.put("goods_name", binner.getString("goodsName"));
                map.put("price", binner.getString("price"));
                map.put("default_image", binner.getString("defaultImage"));
                list.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    // 店收藏：进入店铺或删除收藏
    Handler handler = new Handler() {
        // Receives messages from store rows: the bundle's type string chooses between opening the
        // store and deleting it from the favorites.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bd = msg.getData();
            // This local String named type hides the int field of the same name, which is why the
            // field is reached through PhoneFavoriteFragment.this below.
            String type = bd.getString("type");
            //进入商店内
            if (!type.equals("del")) {
                Intent intent = new Intent();
                Bundle bdarg = new Bundle();
                String storeId = bd.getString("storeId");
                bdarg.putString("storeId", storeId);
                intent.putExtras(bdarg);
                intent.setClass(main, PhoneStoreActivity.class);
                startActivity(intent);
                main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else { //进行删除
                // position indexes listDianData, the list the current store adapter was built
                // from.
                int position = bd.getInt("position");
                String storeId = bd.getString("storeId");
                //刷新当前数据
                if (mAdpter != null) {
                    List<View> list = mAdpter.getListView();
                    for (View view : list) {
                        Button delBtn = (Button) view.findViewById(R.id.favorite_dian_del_btn);
                        if (delBtn != null) {
                            delBtn.startAnimation(animTableHide);
                            delBtn.setVisibility(View.GONE);
                        }
                    }
                }
                // Removing the row and rebuilding the adapter at once hides the store before the
                // server confirms the delete.
                listDianData.remove(position);
                mDianAdpter = new PhoneFavoriteDianListAdapter<HomeData>(main,
                        listDianData, handler, productClick);
                mDianAdpter.setDelStatus(isEditStatus);
                dianListView.setAdapter(mDianAdpter);
                //请求服务器获取信息
                PhoneFavoriteFragment.this.type = 1;
                isEditStatus = false;
                topEditText.setText("编辑");
                mDianAdpter.setDelStatus(isEditStatus);
                // The delete request and the reload below are queued on one worker, so the reload
                // sees the store already removed.
                requestFavoriteServer(storeId);
                requestServer();
            }

        }
    };

    /**
     * Opens the product page for a store's preview goods; the clicked view's tag holds the goods
     * map from getGoodsList.
     */
    View.OnClickListener productClick = new View.OnClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            Map<String, String> map = (Map<String, String>) v.getTag();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("goodsId", map.get("goods_id"));
            intent.putExtras(bundle);
            intent.setClass(main, PhoneProductInfoActivity.class);
            main.startActivity(intent);
            main.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    };

    /**
     * One listener for every button; it tells them apart by comparing the clicked view with the
     * stored fields.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == topEditText) { // 点击编辑
                if (selectIndex == 0) { //商品
                    if (mAdpter != null) {
                        // 获取全部子控件
                        List<View> list = mAdpter.getListView();
                        System.out.println("-------------------------" + list.size());
                        // With no row views there is nothing to mark, so edit mode is left
                        // unchanged.
                        if (list.size() == 0) {
                            return;
                        } else {

                            if (isEditStatus) {
                                delLayout.setVisibility(View.INVISIBLE);
                                delLayout.startAnimation(animTableBottom);
                                isEditStatus = false;
                                topEditText.setText("编辑");
                            } else {
                                delLayout.setVisibility(View.VISIBLE);
                                delLayout.startAnimation(animTableTop);
                                isEditStatus = true;
                                topEditText.setText("完成");
                            }
                            // Each existing row shows or hides its check icon to match the new
                            // mode.
                            for (View view : list) {
                                ImageView ponts = (ImageView) view.findViewById(R.id.product_favorite_del_btn);
                                if (isEditStatus) {
                                    ponts.setVisibility(View.VISIBLE);
                                } else {
                                    ponts.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Also told to the adapter, presumably so rows it creates afterwards match
                        // the mode.
                        mAdpter.setDelStatus(isEditStatus);
                    }
                    //店
                } else {
                    if (mDianAdpter != null) {
                        // 获取全部子控件
                        List<View> list = mDianAdpter.getListView();
                        if (list.size() == 0) {
                            return;
                        } else {
                            // Reset and then counted up once per row, so after the loop it equals
                            // the number of store rows.
                            dianIndex = 0;
                            if (isEditStatus) {
                                isEditStatus = false;
                                topEditText.setText("编辑");
                            } else {
                                isEditStatus = true;
                                topEditText.setText("完成");
                            }
                            for (View view : list) {
                                Button delBtn = (Button) view.findViewById(R.id.favorite_dian_del_btn);
                                if (isEditStatus) {
                                    delBtn.startAnimation(animTableShow);
                                    delBtn.setVisibility(View.VISIBLE);
                                } else {
                                    delBtn.startAnimation(animTableHide);
                                    delBtn.setVisibility(View.GONE);
                                }
                                dianIndex++;
                            }
                        }
                        mDianAdpter.setDelStatus(isEditStatus);
                    }
                }
            } else if (v == deleteBtn) { // 删除
                //只删除商品
                // 获取全部子控件
                List<View> list = mAdpter.getListView();
                // i pairs each row view with the listData entry at the same index, so getListView
                // must return rows in list order; for example, tags [true, false, true] queue
                // deletes for entries 0 and 2, then a single reload.
                int i = 0;
                for (View view : list) {
                    ImageView ponts = (ImageView) view.findViewById(R.id.product_favorite_del_btn);
                    boolean status = (Boolean) ponts.getTag();
                    // The Boolean tag is the selection set by taps in edit mode or by select-all.
                    if (status) {

                        HomeData data = listData.get(i);
                        String goodsId = data.getGoodsLeftMap().get("goods_id");
                        // One delete request is queued per selected item, and type is still the
                        // goods value here. The reload below is queued after them.
                        requestFavoriteServer(goodsId);
                    }
                    i++;

                }
                // The reload is queued after every delete request on the single worker, so it runs
                // after them.
                type = 0;
                requestServer();
                delLayout.setVisibility(View.INVISIBLE);
                delLayout.startAnimation(animTableBottom);
                isEditStatus = false;
                topEditText.setText("编辑");
                mAdpter.setDelStatus(isEditStatus);
            } else if (v == cancelBtn) { // 取消删除
                // Cancelling leaves edit mode and hides the icons but keeps their selection tags
                // as they were.
                delLayout.setVisibility(View.INVISIBLE);
                delLayout.startAnimation(animTableBottom);
                isEditStatus = false;
                topEditText.setText("编辑");
                // 获取全部子控件
                List<View> list = mAdpter.getListView();
                for (View view : list) {
                    ImageView ponts = (ImageView) view.findViewById(R.id.product_favorite_del_btn);
                    if (isEditStatus) {
                        ponts.setVisibility(View.VISIBLE);
                    } else {
                        ponts.setVisibility(View.GONE);
                    }
                }
                mAdpter.setDelStatus(isEditStatus);
            } else if (v == readImg) { //全选
                // Sets every row's check icon and tag to the same state, and tells the adapter so
                // that rows created later match.
                List<View> list = mAdpter.getListView();
                if (isReadImg) {
                    isReadImg = false;
                    mAdpter.setIsSelectAll(false);
                    readImg.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_n));
                    for (View view : list) {
                        ImageView ponts = (ImageView) view.findViewById(R.id.product_favorite_del_btn);
                        ponts.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_n));
                        ponts.setTag(false);
                    }
                } else {
                    isReadImg = true;
                    mAdpter.setIsSelectAll(true);
                    readImg.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_y));
                    for (View view : list) {
                        ImageView ponts = (ImageView) view.findViewById(R.id.product_favorite_del_btn);
                        ponts.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_y));
                        ponts.setTag(true);
                    }
                }
            } else if (v == productBtn) { // 商品收藏列表
                // Switching tabs is blocked in edit mode, so isEditStatus always refers to the
                // visible tab; a tap on the tab already shown still fetches its list again.
                if (!isEditStatus) {
                    tagProduct.setTextColor(main.getResources().getColor(R.color.findpwd_text));
                    TagDian.setTextColor(main.getResources().getColor(R.color.textGray));
                    productListViewLayout.setVisibility(View.VISIBLE);
                    dianListViewLayout.setVisibility(View.GONE);
                    // 和当前类别不同
                    if (selectIndex != 0) {
                        selectIndex = 0;
                    }
                    //抓取数据商品
                    type = 0;
                    requestServer();
                }
            } else if (v == dianBtn) { //店收藏
                if (!isEditStatus) {
                    TagDian.setTextColor(main.getResources().getColor(R.color.findpwd_text));
                    tagProduct.setTextColor(main.getResources().getColor(R.color.textGray));
                    productListViewLayout.setVisibility(View.GONE);
                    dianListViewLayout.setVisibility(View.VISIBLE);
                    // 和当前类别不同
                    if (selectIndex != 1) {
                        selectIndex = 1;
                    }
                    //抓取数据店。
                    type = 1;
                    requestServer();
                }
            } else if (v == zhankaiLayout) { //打开菜单
                // The top-left area opens the activity's side menu.
                main.showLeftMenu();
            } else if (v == goodsGoSBtn || v == dianGosBtn) {
                // The browse buttons on either empty layout replace the main content with the home
                // fragment.
                main.phoneMainFragment.changeMainFragment(new PhoneHomeFragment(), 0);
            }
        }
    };

    AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            System.out.println("arg2:" + arg2);
        }
    };


    /**
     * Posted by requestServer when the user is not logged in; opens the login screen sliding up
     * from the bottom and switches the main content back to home.
     */
    Handler loginHeader = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            intent.setClass(main, PhoneLoginActivity.class);
            startActivity(intent);
            main.overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
            main.phoneMainFragment.changeMainFragment(new PhoneHomeFragment(), 0);
        }
    };

    /**
     * Runs on the thread that created the fragment and builds the lists from the JSON passed in
     * the bundle. When flag is false, loading stops and the message is shown.
     */
    Handler showMsgHeader = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // Example: tapping the store tab sets type to 1 while a goods request tagged 0 is
            // still queued; that goods reply is dropped here, and the store request queued after
            // it refreshes the screen.
            if (data.getInt("type") != type) {
                // 类别已切换，后续请求会刷新
                return;
            }
            boolean flag = data.getBoolean("flag");
            String message = data.getString("message");
            if (flag) {
                // The Bundle carries the reply only as a string, so it is parsed again here on the
                // handler's thread before the lists are built.
                String jsonStr = data.getString("json");
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                initData(json);
            } else {
                // On failure only the indicator stops and a toast shows the message; the lists
                // keep their current contents.
                main.stopLoading();
                Toast.makeText(main, message, Toast.LENGTH_SHORT).show();
            }
        }

    };


    /**
     * 删除收藏的商品或店
     * type 0为商品  1为店
     */
    private void requestFavoriteServer(final String goodsId) {
        // Removes one favorite, a goods id or a store id, for the stored userId; the type field is
        // read when the task runs on the worker, not when it is queued.
        Thread downLoadData = new Thread(new Runnable() {
            @Override
            public void run() {
                TreeMap<String, String> map = new TreeMap<String, String>();
                map.put("type", String.valueOf(type));
                map.put("favoriteValue", goodsId);
                map.put("userId", (String) VerbierData.getUserInfo(main).get("userId"));
                BaseData baseData = new BaseData();
                // The delete reply is not inspected; the reload queued after it shows what the
                // server now holds.
                HttpHelper.requestServerToParse(main, "delete_favorite", "Member", map, baseData);
                main.stopLoading();
            }
        });
        worker.execute(downLoadData);
    }

    // 访问服务器
    private void requestServer() {
        // The loading indicator is started before the thread and is stopped in initData or
        // initDianData when data arrives, or in showMsgHeader on a failure result.
        main.startLoading();
        // Copying type here tags the reply with the tab it was requested for, even if the field
        // changes before the reply arrives.
        final int reqType = type;
        Thread downLoadData = new Thread(new Runnable() {
            @Override
            public void run() {
                // 没有登录进入登录界面。
                if (!VerbierData.isLogin(main)) {
                    // A user who is not logged in gets no request and no list message, only the
                    // login redirect.
                    loginHeader.sendMessage(new Message());
                } else {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", reqType);
                    TreeMap<String, String> map = new TreeMap<String, String>();
                    map.put("userId", (String) VerbierData.getUserInfo(main).get("userId"));
                    map.put("type", String.valueOf(reqType));
                    BaseData baseData = new BaseData();
                    baseData = HttpHelper.requestServerToParse(main, "list_favorite", "Member", map, baseData);
                    // HTTP_STATUS 2 is reported as a failure with a fixed server-error message.
                    if (baseData.HTTP_STATUS == 2) {
                        bundle.putBoolean("flag", false);
                        bundle.putString("message", "服务器错误");
                        msg.setData(bundle);
                        showMsgHeader.sendMessage(msg);
                    } else {
                        // On success the whole reply JSON is passed along as a string for
                        // showMsgHeader to parse.
                        if (baseData.isSuccess()) {
                            bundle.putBoolean("flag", true);
                            bundle.putString("message", "服务器错误");
                            bundle.putString("json", baseData.json.toString());
                            msg.setData(bundle);
                            showMsgHeader.sendMessage(msg);
                        } else {
                            // Otherwise a return code of "0000" still counts as a success and any
                            // other code as a failure, and either way the server's return message
                            // is passed along for display.
                            if (!baseData.getReturnCode().equals("0000")) {
                                bundle.putBoolean("flag", false);
                            } else {
                                bundle.putBoolean("flag", true);
                            }
                            bundle.putString("message", baseData.getReturnMessage());
                            msg.setData(bundle);
                            showMsgHeader.sendMessage(msg);
                        }
                    }
                }
            }
        });
        worker.execute(downLoadData);
    }

}
