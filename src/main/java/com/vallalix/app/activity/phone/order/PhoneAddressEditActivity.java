/*
 * Creates or edits a delivery address: the user types name, phone and street, picks province, city
 * and area on three linked wheels filled from CityDbOpter, and submits on a background thread.
 * onCreate keeps a fixed order: open the database, size the wheels, find views, read the arguments
 * (which seed regionId, cityId and shengId in edit mode), and only then build the wheels so they
 * start on the saved region. A province change reloads cities and a city change reloads areas.
 * okBtn commits the wheel choice into regionId, regionName and regionLabels, and the worker thread
 * reports back through showMsgHeader.
 */
package com.vallalix.app.activity.phone.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.common.sqlite.CityDbOpter;
import com.vallalix.app.componse.pickervew.ArrayWheelAdapter;
import com.vallalix.app.componse.pickervew.OnWheelChangedListener;
import com.vallalix.app.componse.pickervew.WheelView;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 地址修改
 */
public class PhoneAddressEditActivity extends BaseActivity {
	
	private LinearLayout topReturn;
	private TextView titleText;
	
	private RelativeLayout rootLayout;
	private Button submitBtn;	//提交按钮
	
	private LinearLayout areaLayout;
	private RelativeLayout defBtn;//默认按钮
	private ImageView defImg;
	private Button cancelBtn;
	private Button okBtn;
	private ImageView selectBtn;
	
	private WheelView provinceView;
	private WheelView cityView;
	private WheelView areaView;
	
	private CityDbOpter db;
	
	private TextView provText;
	private TextView cityText;
	private TextView areaText;
	
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addrEdit;
	
	
	/**
	 * Rows from CityDbOpter.getList, read by their "id" and "name" keys; they hold the provinces,
	 * the cities of one province and the areas of one city.
	 */
	private List<Map<String,String>> provinceList;	//省
	private List<Map<String,String>> cityList;	//市
	private List<Map<String,String>> areaList;	//区域
	
	/**
	 * Display labels matching the lists by index: entry i is row i's name, shortened by getArray.
	 */
	private String[] provinceArray;
	private String[] cityArray;
	private String[] areaArray;
	
	/**
	 * Starts at 1, so a new address is default unless toggled; in edit mode the stored "isDefault"
	 * replaces it, with any value other than "0" becoming 1.
	 */
	private int isDefault = 1;	//0非默认，1默认
	/**
	 * "add" selects create mode; any other value is handled as edit mode, which also reads the
	 * "info" map.
	 */
	private String otype;
	private Map<String,String> addrMap;
	
	private String regionId; //区域id
	/**
	 * In add mode cityId and shengId stay null, so getCurrentIndex falls back to 0 and the wheels
	 * start on their first entries.
	 */
	private String cityId;	//市id
	private String shengId;	//省id
	private String regionName;	//已确定的省、市、区域全名
	/**
	 * Labels of the last confirmed choice; cancelBtn restores the three text views from them.
	 */
	private String[] regionLabels = new String[3];	//已确定的省、市、区域显示名
	
	/**
	 * Set whenever the launching intent carries any extras, whatever they contain.
	 */
	private boolean isFromOrder = false;	//是不是从订单进入
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_accout_addr_edit);
		
		db = new CityDbOpter(this);
		initSize();
		initComponse();
		initValues();
		initData();
	}
	
	private void initComponse(){
		topReturn = (LinearLayout)findViewById(R.id.top_common_return);
		titleText = (TextView)findViewById(R.id.common_title);						//标题
		topReturn.setOnClickListener(gotoHome);
		
		
		rootLayout = (RelativeLayout)findViewById(R.id.root_layout);				//根界面
		rootLayout.setOnTouchListener(funTouch);
		submitBtn = (Button)findViewById(R.id.addr_edit_sumbit_btn);				//提交按钮
		submitBtn.setOnClickListener(click);
		
		areaLayout = (LinearLayout)findViewById(R.id.shan_select_area);			//地区布局
		defBtn = (RelativeLayout)findViewById(R.id.shan_address_edit_default);		//默认地址
		cancelBtn = (Button)findViewById(R.id.shan_address_select_cancel);			//取消
		okBtn = (Button)findViewById(R.id.shan_address_select_ok);					//确定
		selectBtn = (ImageView)findViewById(R.id.shan_address_select_btn);			//地区选择按钮
		 
		defImg = (ImageView)findViewById(R.id.shan_address_select_img);				//默认按钮
		provinceView = (WheelView)findViewById(R.id.picker_provice);				//省
		cityView = (WheelView)findViewById(R.id.picker_city);						//市
		areaView = (WheelView)findViewById(R.id.picker_area);						//区域
		provText = (TextView)findViewById(R.id.shan_address_area_sheng);
		cityText = (TextView)findViewById(R.id.shan_address_area_shi);
		areaText = (TextView)findViewById(R.id.shan_address_area_qu);
		
		nameEdit = (EditText)findViewById(R.id.shan_address_username_value);
		phoneEdit = (EditText)findViewById(R.id.shan_address_tel_value);
		addrEdit = (EditText)findViewById(R.id.shan_address_info_value);
		
		defBtn.setOnClickListener(click);
		cancelBtn.setOnClickListener(click);
		okBtn.setOnClickListener(click);
		
		selectBtn.setOnClickListener(click);
	}
	
	private void initSize(){
		int width = getWindowManager().getDefaultDisplay().getWidth();
		System.out.println("width:" + width);
		// Widths are matched exactly: 480 keeps WheelView's current values, 1080 uses 40 and 45,
		// any other width uses 20 and 30. The two fields are static, so the values stay set for
		// the whole process, beyond this screen.
		if (width==480) {
			
		}else if(width==1080){
			WheelView.ADDITIONAL_ITEM_HEIGHT=40;
			WheelView.TEXT_SIZE=45;
		}else {
			WheelView.ADDITIONAL_ITEM_HEIGHT=20;
			WheelView.TEXT_SIZE=30;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void initValues(){
		Bundle bd = this.getIntent().getExtras();
		if (bd!=null) {
			isFromOrder = true;
		}
		
		// Mode and address data come from PhoneMainActivity.getArgsMap, not from the intent.
		otype = (String)PhoneMainActivity.getArgsMap("type");
		if (otype.equals("add")) {
			titleText.setText("新建地址");
		}else {
			addrMap = (Map<String,String>)PhoneMainActivity.getArgsMap("info");
			titleText.setText("修改地址");
			nameEdit.setText(addrMap.get("consignee"));
			phoneEdit.setText(addrMap.get("mobile"));
			addrEdit.setText(addrMap.get("address"));
			
			// Only the area id is stored on the address; the city and province ids are found by
			// walking parents in the city database, area to city to province.
			regionId = addrMap.get("regionId");
			cityId = db.getParentId(regionId);
			shengId = db.getParentId(cityId);
			
			if (addrMap.get("isDefault").equals("0")) {
				isDefault = 0;
				defImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_n));
			}else {
				isDefault = 1;
				defImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_y));
			}
		}
	}
	
	//初始化数据
	private void initData(){
		// The list loaded with parent id "0" serves as the province list.
		provinceList = db.getList("0");
		
		provinceArray = getArray(provinceList);
		int index = getCurrentIndex(provinceList, shengId);
		provText.setText(provinceArray[index]);
		
		provinceView.setAdapter(new ArrayWheelAdapter<String>(provinceArray));
		provinceView.setCurrentItem(index);
		
		provinceView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changeCityView(newValue);
			}
		});
		
		// changeCityView also fills the area wheel for the selected city
		changeCityView(index);
		// After changeCityView, cityList and areaList belong to the chosen province and its
		// selected city, so the indices are looked up there. This seeds regionName and
		// regionLabels so submit and cancel work before the picker is ever confirmed. In add mode
		// every id is missing, giving indices 0, 0, 0, so regionId becomes the first area of the
		// first city.
		saveSelection(index, getCurrentIndex(cityList, cityId), getCurrentIndex(areaList, regionId));
	}
	
	//保存已确定的地区
	private void saveSelection(int provIndex, int cityIndex, int areaIndex){
		// Indices must be valid for the lists loaded now; okBtn passes wheel positions, which
		// match because each wheel's adapter is built from the same arrays.
		regionId = areaList.get(areaIndex).get("id");
		regionName = provinceList.get(provIndex).get("name") + "\t" + cityList.get(cityIndex).get("name") + "\t" + areaList.get(areaIndex).get("name");
		regionLabels = new String[]{provinceArray[provIndex], cityArray[cityIndex], areaArray[areaIndex]};
	}
	
	//改变cityView
	private void changeCityView(int index){
		String id = provinceList.get(index).get("id");
		cityList = db.getList(id);
		cityArray = getArray(cityList);
		
		// cityId is searched in the newly loaded list; after a province change it is usually
		// absent, so the city wheel falls back to position 0.
		int currentIndex = getCurrentIndex(cityList, cityId);
		cityText.setText(cityArray[currentIndex]);
		cityView.setAdapter(new ArrayWheelAdapter<String>(cityArray));
		cityView.setCurrentItem(currentIndex);
		
		changeAreaView(currentIndex);
		
		cityView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changeAreaView(newValue);
			}
		});
	}
	
	//改变Area地区选择
	private void changeAreaView(int index){
		String id = cityList.get(index).get("id");
		areaList = db.getList(id);
		areaArray = getArray(areaList);
		
		// Same fallback as for cities: a regionId not in this city's areas puts the wheel at 0.
		int currentIndex = getCurrentIndex(areaList, regionId);
		areaText.setText(areaArray[currentIndex]);
		areaView.setCurrentItem(currentIndex);
		
		areaView.setAdapter(new ArrayWheelAdapter<String>(areaArray));
	}
	
	//获得省、市、区域的数据
	private String[] getArray(List<Map<String,String>> list){
		int size = list.size();
		String[] args = new String[size];
		for (int i = 0; i < size; i++) {
			String name = list.get(i).get("name");
			// Names of five or more characters keep the first four plus "...", so "ABCDEFG"
			// becomes "ABCD..."; these shortened labels are only shown, the full names are
			// submitted as regionName.
			if (name.length()>=5) {
				name = name.substring(0, 4);
				name += "...";
			}
			args[i] = name;
		}
		return args;
	}
	
	/**
	 * Linear scan returning the position of the first row whose "id" equals argId, or 0 when none
	 * does. Example: ids "11", "12", "13" with argId "13" return 2; argId "99" or null returns 0,
	 * since equals(null) is false.
	 */
	private int getCurrentIndex(List<Map<String,String>> list,String argId){
		int index = 0;
		int cd = 0;
		for (Map<String, String> map : list) {
			String id = map.get("id");
			if (id.equals(argId)) {
				index = cd;
				break;
			}
			cd++;
		}
		return index;
	}
	
	//软键盘消失
	View.OnTouchListener funTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (v!=nameEdit||v!=phoneEdit||v!=addrEdit) {
				InputMethodManager inputManager = (InputMethodManager)getSystemService(PhoneAddressEditActivity.INPUT_METHOD_SERVICE);
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
					inputManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
					inputManager.hideSoftInputFromWindow(addrEdit.getWindowToken(), 0);
					
				}
			}
			return false;
		}
	};
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button first hides the keyboard from all three edit fields.
			InputMethodManager inputManager = (InputMethodManager)getSystemService(PhoneAddressEditActivity.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
			inputManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
			inputManager.hideSoftInputFromWindow(addrEdit.getWindowToken(), 0);
			
			if (v==submitBtn) {	//提交
				requestServer();
			}else if(v==defBtn){ 	//默认地址
				if (isDefault==1) {
					isDefault = 0;
					defImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_n));
				}else {
					isDefault = 1;
					defImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_y));
				}
			}else if(v==cancelBtn){	//取消选择
				// Only the labels are restored; the wheels keep their positions, so reopening the
				// picker shows the abandoned choice until okBtn or a wheel change replaces it.
				provText.setText(regionLabels[0]);
				cityText.setText(regionLabels[1]);
				areaText.setText(regionLabels[2]);
				areaLayout.setVisibility(View.INVISIBLE);
			}else if(v==okBtn){	//确定选择
				// Wheel positions index both the label arrays and the lists, as saveSelection
				// requires.
				int provIndex = provinceView.getCurrentItem();
				int cityIndex = cityView.getCurrentItem();
				int areaIndex = areaView.getCurrentItem();
				
				provText.setText(provinceArray[provIndex]);
				cityText.setText(cityArray[cityIndex]);
				areaText.setText(areaArray[areaIndex]);
				saveSelection(provIndex, cityIndex, areaIndex);
				
				areaLayout.setVisibility(View.INVISIBLE);
			}else if(v==selectBtn){	//地址选择
				if (areaLayout.getVisibility()==View.INVISIBLE) {
					areaLayout.setVisibility(View.VISIBLE);
				}else {
					areaLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	
	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and may
	 * touch views. On success in add mode the screen closes; on success in edit mode it only shows
	 * the toast and stays open; on failure the message goes to sendAlertMessage.
	 */
	Handler showMsgHeader = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean flag = data.getBoolean("flag");
			String message = data.getString("message");
			if (flag) {
				Toast.makeText(PhoneAddressEditActivity.this, "操作成功！", 1).show();
				if (otype.equals("add")) {	 //添加成功
					stopLoading();
					finish();
					overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
					return  ;
				}
			}else {
				sendAlertMessage(message);
			}
			stopLoading();
		}
	};
	
	/**
	 * 提交修改地址
	 */
	private void requestServer(){
		// Loading starts before the thread; each path through the thread sends exactly one
		// message, so the handler always reaches a stopLoading call.
		startLoading();
		Thread downLoadData = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				BaseData baseData = new BaseData();
				
				TreeMap<String,String>map = new TreeMap<String,String>();
				// The user id comes from the stored user info read through VerbierData.
				map.put("userId", (String)VerbierData.getUserInfo(getApplicationContext()).get("userId"));	//userid
				map.put("consignee", nameEdit.getText().toString());	//姓名
				// Province, city and area names are joined with tab characters.
				map.put("regionName", regionName) ;	//地址
				map.put("address", addrEdit.getText().toString());	//址
				map.put("mobile", phoneEdit.getText().toString());	//手机号
				map.put("zipcode", "");	//邮编
				// regionId is the last confirmed selection, matching regionName.
				map.put("regionId", regionId);	//区域id	
				map.put("isDefault", String.valueOf(isDefault));//是否为默认
				
				if (otype.equals("add")) {	//新建地址
					// When the screen was opened with extras, a new address is sent as default
					// regardless of the toggle.
					if (isFromOrder) {
						map.put("isDefault", String.valueOf(1));//是否为默认
					}
					baseData = HttpHelper.requestServerToParse(getApplicationContext(), "add_address", "Member", map, baseData);
				}else {		//编辑地址
					// Edit mode identifies the record by the addressId from the argument map.
					map.put("addressId", addrMap.get("addressId"));
					baseData = HttpHelper.requestServerToParse(getApplicationContext(), "edit_address", "Member", map, baseData);
				}
				
				// HTTP_STATUS 2 is handled as a server failure with a fixed message, without
				// reading the response.
				if (baseData.HTTP_STATUS==2) {  //服务器异常
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					showMsgHeader.sendMessage(msg);
				}else {
					if (baseData.isSuccess()) {
						bundle.putBoolean("flag", true);
						bundle.putString("message", "服务器错误");
						bundle.putString("json", baseData.json.toString());
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}else {
						// When isSuccess is false, return code "0000" still counts as success; any
						// other code fails and shows the server's return message.
						if (!baseData.getReturnCode().equals("0000")) {
							bundle.putBoolean("flag", false);
						}else {
							bundle.putBoolean("flag", true);
						}
						bundle.putString("message", baseData.getReturnMessage());
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}
				}
			}
		});
		downLoadData.start();
	}
	
	@Override
	protected void locationSuccessful() {
		
	}
	
	View.OnClickListener gotoHome = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
		}
	};
}
