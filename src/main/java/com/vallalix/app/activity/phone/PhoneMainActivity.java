/*
 * Hosts the phone home screen: a sliding menu whose left, right and center panes each get a
 * fragment, but only if a network is present when the activity is created. On resume it refreshes
 * the left menu, applies a center-tab switch requested through the static flags, and handles a
 * pending light-login logout. requestServer fetches the cart goods count on a background thread
 * and posts it to showMsgHeader. That handler updates the shared badge in PhoneMainFragment and
 * forwards the count to argHand when one is set. A static map holds shared arguments and is
 * recreated in every onCreate.
 */
package com.vallalix.app.activity.phone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.fragment.PhoneCatageFragment;
import com.vallalix.app.activity.phone.fragment.PhoneHomeFragment;
import com.vallalix.app.activity.phone.fragment.PhoneLeftMenuFragment;
import com.vallalix.app.activity.phone.fragment.PhoneMainFragment;
import com.vallalix.app.activity.phone.fragment.PhoneMineFragment;
import com.vallalix.app.activity.phone.fragment.PhoneRightFragment;
import com.vallalix.app.activity.phone.fragment.PhoneShopCatFragment;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.slidemenu.SlidingMenu;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 移动端 首页
 */
public class PhoneMainActivity extends BaseActivity {

    /**
     * Assigned only by init when a network is available; changeSlider, showLeftMenu and showRight
     * dereference it directly.
     */
    public SlidingMenu mSlidingMenu;
    /**
     * Optional listener; when non-null, showMsgHeader sends it each successful cart count in a
     * bundle under "cartGoodsNumber".
     */
    public Handler argHand;
    public PhoneLeftMenuFragment phoneLeftMenuFragment;
    public PhoneRightFragment phoneRightFragment;
    public PhoneMainFragment phoneMainFragment;
    /**
     * Static request flag, read and cleared by onResume together with fragmentIsChangValue, which
     * picks the center tab (0, 1, 3 or 4).
     */
    public static boolean fragmentIsChang = false;
    public static int fragmentIsChangValue = 0;
    private boolean isLoad = false;
    public String minLine;
    /**
     * Created by initArgMap, so that must run before addArgStr or getArgsMap use it.
     */
    private static Map<String, Object> commonArgsMap;
    // 轻登录是否注销
    public static boolean isLogout = false;

    /**
     * 处理购物车数量请求结果
     */
    Handler showMsgHeader = new Handler() {

        // The handler is created as a field during activity construction, so it is bound to the
        // main looper and may touch views here.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // Only messages flagged true are processed; failure messages carry just a "message"
            // text, which is ignored.
            boolean isSuccess = data.getBoolean("flag");
            if (isSuccess) {
                String json = data.getString("json");
                try {
                    JSONObject res = new JSONObject(json);
                    // A missing or non-integer "cartGoodsNumber" throws and is caught below,
                    // leaving the badge as it was. For example, 5 shows "5", while 0 or a negative
                    // count hides the badge.
                    int cartNumerber = res.getInt("cartGoodsNumber");
                    if (cartNumerber > 0) {
                        PhoneMainFragment.cartNumText.setText(String.valueOf(cartNumerber));
                        PhoneMainFragment.cartNumText.setVisibility(View.VISIBLE);
                    } else {
                        PhoneMainFragment.cartNumText.setVisibility(View.GONE);
                    }
                    if (argHand != null) {
                        Message mg = new Message();
                        Bundle bd = new Bundle();
                        bd.putInt("cartGoodsNumber", cartNumerber);
                        mg.setData(bd);
                        argHand.sendMessage(mg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone_slide_main);

        //初始化当前界面
        ActivityManagerTool.getActivityManager().add(this);
        ActivityManagerTool.getActivityManager().setBottomActivities(PhoneMainActivity.class);
        init();

        // Runs on every creation, so a recreated activity starts with an empty argument map.
        initArgMap();

    }

    private void init() {
        // Without a network only an alert is shown; the menu and fragment fields stay null.
        if (!Tools.isAccessNetwork(this)) {
            sendAlertMessage("没有连接到网络");
        } else {
            mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
            mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.phone_slidemenu_left_frame, null));
            mSlidingMenu.setRightView(getLayoutInflater().inflate(R.layout.phone_slide_right_frame, null));
            mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.phone_slide_menu_main, null));

            // One transaction installs all three panes, so they appear together after commit.
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            phoneLeftMenuFragment = new PhoneLeftMenuFragment();
            t.replace(R.id.left_frame, phoneLeftMenuFragment);
            phoneRightFragment = new PhoneRightFragment();
            t.replace(R.id.right_frame, phoneRightFragment);
            phoneMainFragment = new PhoneMainFragment();
            t.replace(R.id.center_frame, phoneMainFragment);
            t.commit();

            // The first argument enables the left menu and the second the right one, matching
            // changeSlider; here only the left slides.
            mSlidingMenu.setCanSliding(true, false);
        }
    }


    public static void initArgMap() {
        commonArgsMap = new HashMap<String, Object>();
    }

    public static void addArgStr(String key, Object str) {

        commonArgsMap.put(key, str);
    }

    /**
     * Returns an empty string rather than null for an absent key. A key stored with a null value
     * still returns null.
     */
    public static Object getArgsMap(String key) {
        Object out = "";
        if (commonArgsMap.containsKey(key)) {
            commonArgsMap.get(key);
            out = commonArgsMap.get(key);
        }
        return out;
    }

    /**
     * Replaces whatever fills center_frame; the phoneMainFragment field keeps pointing at the
     * earlier fragment.
     */
    public void changeCenterFragMent(Fragment fragment) {
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        t.replace(R.id.center_frame, fragment);
        t.commit();
    }

    public void changeSlider(boolean isLeft, boolean isRight) {
        this.mSlidingMenu.setCanSliding(isLeft, isRight);
    }

    public void showLeftMenu() {
        mSlidingMenu.showLeftView();
    }

    public void showRight() {
        this.mSlidingMenu.showRightView();
    }

    @Override
    protected void locationSuccessful() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment fields are set only when init found a network, so a network that appears
        // after onCreate is skipped here while they are still null.
        if (Tools.isAccessNetwork(this) && phoneLeftMenuFragment != null) {
            VerbierData.isLogin(this);
            phoneLeftMenuFragment.initValues();
            // The pending switch is consumed and reset to home (0) after one resume. Values other
            // than 0, 1, 3 and 4 switch nothing but are still cleared.
            if (fragmentIsChang) {
                if (fragmentIsChangValue == 1) {
                    phoneMainFragment.changeMainFragment(new PhoneCatageFragment(), 1);
                } else if (fragmentIsChangValue == 3) {
                    phoneMainFragment.changeMainFragment(new PhoneShopCatFragment(), 3);
                } else if (fragmentIsChangValue == 0) {
                    phoneMainFragment.changeMainFragment(new PhoneHomeFragment(), 0);
                } else if (fragmentIsChangValue == 4) {
                    phoneMainFragment.changeMainFragment(new PhoneMineFragment(), 4);
                }
                fragmentIsChang = false;
                fragmentIsChangValue = 0;
            }

            // Runs after any pending tab switch, so a logout always ends on the home tab with the
            // badge reset to "0" and hidden.
            if (isLogout) {
                VerbierData.setUserLoginOut(getApplicationContext());
                phoneLeftMenuFragment.initValues();
                PhoneMainFragment.cartNumText.setText("0");
                PhoneMainFragment.cartNumText.setVisibility(View.GONE);
                isLogout = false;
                phoneMainFragment.changeMainFragment(new PhoneHomeFragment(), 0);
            }

            stopLoading();
        }
    }

    /**
     * 请求服务器
     */
    public void requestServer() {
        // With no network nothing is posted, so the badge keeps its last value.
        if (Tools.isAccessNetwork(this)) {
            Thread downLoadData = new Thread(new Runnable() {

                @Override
                public void run() {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    // A TreeMap keeps the request parameters in key order.
                    TreeMap<String, String> map = new TreeMap<String, String>();
                    Map<String, Object> userInfo = VerbierData.getUserInfo(getApplication());
                    // The stored "userId" must be a String, or this cast throws on the worker
                    // thread.
                    map.put("userId", (String) userInfo.get("userId"));
                    BaseData baseData = new BaseData();
                    baseData = HttpHelper.requestServerToParse(getApplication(), "get_cart_goods_number", "Cart", map, baseData);
                    // Status 2 is reported as a server error with flag false, so the handler
                    // leaves the badge unchanged.
                    if (baseData.HTTP_STATUS == 2) {
                        bundle.putBoolean("flag", false);
                        bundle.putString("message", "服务器错误");
                        msg.setData(bundle);
                        showMsgHeader.sendMessage(msg);
                    } else if (baseData.isSuccess()) {
                        bundle.putBoolean("flag", true);
                        bundle.putString("message", "服务器错误");
                        // Only this branch includes "json", which is the one the handler parses
                        // for the count.
                        bundle.putString("json", baseData.json.toString());
                        msg.setData(bundle);
                        showMsgHeader.sendMessage(msg);
                    } else {
                        // Any other response is flagged true only when its return code is "0000",
                        // and in that case it carries no json entry.
                        if (!baseData.getReturnCode().equals("0000"))
                            bundle.putBoolean("flag", false);
                        else
                            bundle.putBoolean("flag", true);
                        bundle.putString("message", baseData.getReturnMessage());
                        msg.setData(bundle);
                        showMsgHeader.sendMessage(msg);
                    }
                }
            });
            downLoadData.start();
        }
    }
}
