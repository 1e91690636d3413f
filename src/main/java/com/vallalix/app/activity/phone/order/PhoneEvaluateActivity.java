/*
 * Collects an order review: a star rating, text and up to three photos for each product, plus
 * three star widgets for the shop as a whole, then uploads one request per product. onCreate
 * builds the views, reads the order map kept in PhoneMainActivity's args, and inflates one row for
 * each entry in "orderGoods". Each row's widgets are kept in a map in listView. Tapping a photo
 * slot opens a source panel; gallery and camera results both pass through the system crop activity
 * and return to onActivityResult, which shows the image and stores its path as the slot's tag.
 * Confirm starts one background upload per row, and showMsgHeader counts the replies on the main
 * thread until every row has succeeded.
 */
package com.vallalix.app.activity.phone.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.MyRetStar;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.TextUploadUtil;
import com.vallalix.app.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PhoneEvaluateActivity extends BaseActivity{
	private TextView titleText,orderSnText,selectText,topBtn,botBtn,defNickText;
	private ScrollView evalationScrolly;
	private Button confirmBtn,cancelSelectBtn,gotoHomeBtn;
	private LinearLayout topReturn,productListLayout,selectLangLayout;
	private RelativeLayout fuwuLayout,fahuoLayout,wuliuLayout,successLayout;
	private RelativeLayout rootLayout;
	private Map<String, Object> orderInfo;
	private LayoutInflater inflater;
	private Animation aninUp,animDown;
	/**
	 * One map per product row, with keys pingfen (MyRetStar), content (EditText), goodsId, orderId
	 * and picText1..picText3; the confirm handler adds fileList just before the upload, and
	 * showMsgHeader adds uploaded once the row has succeeded.
	 */
	private List<Map<String, Object>> listView = new ArrayList<Map<String,Object>>();
	private ImageView readImg,clickImg;
	/**
	 * isReadImg is the anonymity toggle (true sends anonymity "1"). isFromLocat marks that the
	 * next PIC_FROM＿LOCALPHOTO result is a raw gallery pick still to be cropped, not the crop
	 * output.
	 */
	private boolean isReadImg = true,isFromLocat=false ;
	private final int PIC_FROM_CAMERA = 1;
	/**
	 * The crop result also arrives under this code, so isFromLocat is what tells the two results
	 * apart.
	 */
	private final int PIC_FROM＿LOCALPHOTO = 0;
	private String imgPath = "";
	private Uri photoUri;
	/**
	 * 1 means camera and 2 means gallery; onActivityResult uses it to choose where imgPath comes
	 * from.
	 */
	private int imageSourceType = 1;
	private View backView;
	/**
	 * Count of product uploads that have reported success; compared with listView.size() in
	 * showMsgHeader.
	 */
	private int uploadSize = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that delNotBottomActivity can close this screen together with the others
		// on the stack.
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_order_evaluate);
		// Order matters: initValues needs the views found here, and initData needs orderInfo from
		// initValues as well as the inflater.
		initComponse();
		initValues();
		initAnim();
		initData();
	}

	/**
	 * 初始化(界面控件)
	 */
	private void initComponse(){
		successLayout = (RelativeLayout) findViewById(R.id.shan_evalation_success_layout);
		gotoHomeBtn = (Button) findViewById(R.id.shan_order_empty_submit);
		gotoHomeBtn.setOnClickListener(click);
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		rootLayout.setOnTouchListener(funTouch);
		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		titleText = (TextView) findViewById(R.id.common_title);
		topReturn.setOnClickListener(click);
		confirmBtn = (Button) findViewById(R.id.order_evaluate_btn);
		confirmBtn.setOnClickListener(click);
		inflater = LayoutInflater.from(this);
		productListLayout = (LinearLayout) findViewById(R.id.order_evaluate_listvew);
		orderSnText = (TextView) findViewById(R.id.shan_order_id_number);
		evalationScrolly = (ScrollView) findViewById(R.id.evaluation_scrollview);
		evalationScrolly.setOnTouchListener(funTouch);
		fuwuLayout = (RelativeLayout) findViewById(R.id.evaluate_fuwutaidu_layout);
		fahuoLayout = (RelativeLayout) findViewById(R.id.evaluate_fahusudu_layout);
		wuliuLayout = (RelativeLayout) findViewById(R.id.evaluate_wuliusudu_layout);
		readImg = (ImageView) findViewById(R.id.evaluate_name_btn);
		defNickText = (TextView) findViewById(R.id.evaluate_name_text);
		backView = (View) findViewById(R.id.setting_back);
		backView.setOnTouchListener(backTouchLisnter);
		selectLangLayout = (LinearLayout) findViewById(R.id.user_select_source);
		selectText = (TextView) findViewById(R.id.select_0);
		topBtn = (TextView) findViewById(R.id.select_1);
		botBtn = (TextView) findViewById(R.id.select_2);
		cancelSelectBtn = (Button) findViewById(R.id.user_select_cancel);
		cancelSelectBtn.setOnClickListener(click);
		topBtn.setOnClickListener(click);
		botBtn.setOnClickListener(click);
		readImg.setOnClickListener(click);
		defNickText.setOnClickListener(click);
		//视图初始化星+描述
		MyRetStar fuwuStar = new MyRetStar(this);
		fuwuStar.initStart();
		fuwuLayout.addView(fuwuStar);
		MyRetStar fahuoStar = new MyRetStar(this);
		fahuoStar.initStart();
		fahuoLayout.addView(fahuoStar);
		MyRetStar wuliuStar = new MyRetStar(this);
		wuliuStar.initStart();
		wuliuLayout.addView(wuliuStar);
	}
	
	/**
	 * 初始化(数据)
	 */
	private void initValues(){
		titleText.setText("订单评价");
		// Expects the map to hold "orderSn" and "orderGoods"; if either key is missing, a
		// NullPointerException is thrown here or in initData.
		orderInfo = (Map<String, Object>) PhoneMainActivity.getArgsMap("orderInfo");
		orderSnText.setText(orderInfo.get("orderSn").toString());
	}
	
	/**
	 * 加载动画
	 */
	private void initAnim(){
		aninUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_from_bottom);
		aninUp.setDuration(500);
		animDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_to_bottom);
		animDown.setDuration(500);
	}
	
	/**
	 * 加载订单商品列表
	 */
	private void initData(){
		// Each entry is a string map read for goodsName, price, quantity, defaultImage, goodsId
		// and orderId.
		List<Map<String, String>> list = (List<Map<String, String>>) orderInfo.get("orderGoods");
		Iterator<Map<String, String>> itor = list.iterator();
		while(itor.hasNext()){
			Map<String, String> data = itor.next();
			Map<String, Object> goodsView = new HashMap<String, Object>();
			View convertView = inflater.inflate(R.layout.phone_shan_order_evaluate_item, null);
			TextView productName = (TextView) convertView.findViewById(R.id.phone_shan_order_product_title);
			TextView productPrice = (TextView) convertView.findViewById(R.id.phone_shan_order_phone_price_value);
			TextView productNumber = (TextView) convertView.findViewById(R.id.phone_shan_order_product_number_value);
			EditText pingjiaContent = (EditText) convertView.findViewById(R.id.evaluate_content);
			ImageView productImg = (ImageView) convertView.findViewById(R.id.phone_shan_order_product_imm);
			// Registered so that funTouch ignores touches on these boxes and can hide the keyboard
			// for each of them.
			listEdit.add(pingjiaContent);
			RelativeLayout descLayout = (RelativeLayout) convertView.findViewById(R.id.evaluate_desc_layout);
			ImageView picText1 = (ImageView) convertView.findViewById(R.id.evaluate_shan_img1);
			ImageView picText2 = (ImageView) convertView.findViewById(R.id.evaluate_shan_img2);
			ImageView picText3 = (ImageView) convertView.findViewById(R.id.evaluate_shan_img3);
			picText1.setOnClickListener(photoClick);
			picText2.setOnClickListener(photoClick);
			picText3.setOnClickListener(photoClick);
			MyRetStar descStar = new MyRetStar(this);
			descStar.initStart();
			descLayout.addView(descStar);
			productName.setText(data.get("goodsName"));
			productPrice.setText(data.get("price"));
			productNumber.setText(data.get("quantity"));
			loadImageSys(data.get("defaultImage"), productImg);
			pingjiaContent.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Scrolls 200 px further down so the tapped box is lifted above the soft
					// keyboard.
					evalationScrolly.setScrollY(evalationScrolly.getScrollY()+200);
				}
			});
			//设置存储Map
			goodsView.put("pingfen", descStar);
			goodsView.put("content", pingjiaContent);
			goodsView.put("goodsId",data.get("goodsId"));
			goodsView.put("orderId",data.get("orderId"));
			goodsView.put("picText1", picText1);
			goodsView.put("picText2", picText2);
			goodsView.put("picText3", picText3);
			listView.add(goodsView);
			productListLayout.addView(convertView);
		}
		stopLoading();
	}

	/**
	 * 点击选择图片
	 */
	OnClickListener photoClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Remembers which of the three slots was tapped; onActivityResult later writes the
			// image and path into this view.
			clickImg = (ImageView)v;
			backView.setVisibility(View.VISIBLE);
			// Dims the overlay; touching it closes the source panel through backTouchLisnter.
			backView.setAlpha(0.3f);
			selectLangLayout.setVisibility(View.VISIBLE);
			selectLangLayout.setAnimation(aninUp);
		}
	};
	
	/**
	 * 处理本地图片
	 */
	private void doHandlerPhoto(int selectORcamera){
		try {
			//保存路径
			File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "/upload");  
			if (!pictureFileDir.exists()) {  
				pictureFileDir.mkdirs();   
			}  
			// One file per photo slot (clickImg), so each slot keeps its own photo.
			File picFile = new File(pictureFileDir, "upload" + System.identityHashCode(clickImg) + ".jpeg");
			if(!picFile.exists()){
				// Created in advance so the camera and the crop step have an existing target file
				// to write into.
				picFile.createNewFile();			
			}			
			photoUri = Uri.fromFile(picFile);
			//选择本地图片
			if(selectORcamera == PIC_FROM＿LOCALPHOTO){	
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);  
				intent.setType("image/*");  
				// The click handler has already set isFromLocat, so this result goes to the branch
				// that crops the picked image.
				startActivityForResult(Intent.createChooser(intent, "选择图片"), PIC_FROM＿LOCALPHOTO);	
		
			}else{
				//摄像头获取图片
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
				// The camera writes the full image to photoUri instead of returning a thumbnail in
				// the result intent.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  
				startActivityForResult(cameraIntent, PIC_FROM_CAMERA);
			}
		} catch (Exception e) {
			// On any failure nothing is launched and the error is only logged, so the slot keeps
			// its old image and tag.
			Log.i("HandlerPicError", "处理图片出现错误");
		}
		
	}
	
	/**
	 * 构建Intent 用于裁剪图片
	 */
	public Intent getCropImageIntent(){
		// Builds a gallery pick intent that carries the same crop extras as the crop step.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);  
		intent.setType("image/*");  
		setIntentParams(intent);
		return intent;
	}
	
	/**
	 * 裁剪图片
	 */
	private void cropImageUriByTakePhoto(Uri source){
		// Reset first because the crop result comes back with the same request code and must reach
		// the display branch.
		isFromLocat = false;
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(source, "image/*");  
		setIntentParams(intent);
		startActivityForResult(intent, PIC_FROM＿LOCALPHOTO);  
	}
	
	/**
	 * 设置启动系统裁切图片的参数
	 * @param intent
	 */
	private void setIntentParams(Intent intent){
		// Square 1:1 crop scaled to 800x800. Because return-data is false, the result is written
		// to EXTRA_OUTPUT (photoUri), and decodeUriAsBitmap reads it back from there.
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 800);  
		intent.putExtra("outputY", 800);
		intent.putExtra("noFaceDetection", true); //关闭人脸识别 
		intent.putExtra("scale", true);	
        intent.putExtra("return-data", false);  
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); 
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}
	
	
	/**
	 * 处理选图、拍照和裁剪的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera path: botBtn, then code 1, then crop, then code 0 with isFromLocat false, then
		// display. Gallery path: topBtn sets isFromLocat, then code 0 with the flag true, then
		// the picked URI is cropped into photoUri, then code 0 again, then display.
		if(resultCode != RESULT_OK){
			isFromLocat = false;
			return;
		}
		switch (requestCode) {
		case PIC_FROM＿LOCALPHOTO:
			try {  	
				if(isFromLocat){
					// The picked content URI is only read by the crop; the crop output is written
					// to the slot's file at photoUri.
					cropImageUriByTakePhoto(data.getData());
				}else{
					if(photoUri != null){
						//获取图片路径 先保存当作修改用
						String picPath = "";
						String[] pojo = {MediaStore.Images.Media.DATA}; 
						// Reads the DATA column, which is the filesystem path, when photoUri is a
						// content URI; for the slot's file URI no cursor is returned.
						Cursor cursor = this.managedQuery(photoUri, pojo, null, null,null); 
						if (cursor != null) {
			                int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
			                cursor.moveToFirst();  
			                String path = cursor.getString(colunm_index);				                			                
			                //判断图片是否是JPG或者PNG
			                if (path.endsWith("jpg") || path.endsWith("png")) {  
			                	picPath = path;
			                } 			               
			            }
						// For both sources, photoUri is the file URI of the slot's file holding the
						// crop output, so its path can be used directly.
						if(imageSourceType == 1 || "file".equals(photoUri.getScheme())){
							imgPath = photoUri.getPath();
						}else{
							imgPath = picPath;
						}
						Bitmap bitmap = decodeUriAsBitmap(photoUri);
						clickImg.setImageBitmap(bitmap);
						// The tag is the only link to the confirm handler, which reads it back as
						// the upload file path.
						clickImg.setTag(imgPath);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Cleared even after an exception, so a failed pick does not leave the next result
				// treated as a gallery pick.
				isFromLocat = false;
			}
			break;
			
		case PIC_FROM_CAMERA:
			try {
				cropImageUriByTakePhoto(photoUri);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			break;
		}
		
	}
	
	/**
	 * 解析Uri Bitmap
	 * @param uri
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){  
	    Bitmap bitmap = null;  
	    try {  
	        // Decodes the whole stream at full size; a missing file is caught and gives null,
	        // which clears the slot's image.
	        InputStream in = getContentResolver().openInputStream(uri);
	        try {
	            bitmap = BitmapFactory.decodeStream(in);
	        } finally {
	            if (in != null) in.close();
	        }
	    } catch (IOException e) {  
	        e.printStackTrace();  
	        bitmap = null;  
	    }       
	    return bitmap;  
	}  
	/**
	 * 控制软键盘显示或者隐藏
	 */
	private List<EditText> listEdit =new ArrayList<EditText>();
	/**
	 * On a touch-down anywhere outside the registered boxes, hides the keyboard for every one of
	 * them. It returns false, so scrolling and clicks still happen.
	 */
	OnTouchListener funTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(listEdit.contains(v)){
				return false;
			}
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				for(EditText edit : listEdit){
					inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0); 
				}
			}
			return false;
		}
	};
	/**
	 * 控制取消
	 */
	OnTouchListener backTouchLisnter = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			selectLangLayout.setAnimation(animDown);
			backView.setVisibility(View.GONE);
			selectLangLayout.setVisibility(View.GONE);
			// Consumes the touch so it does not reach the views under the dimmed overlay.
			return true;
		}
	};	
	
	/**
	 * 上传服务器
	 */	
	private void requestServer(final Map<String, Object> mapArg){		
		// Runs the network call off the main thread; the result goes back through showMsgHeader as
		// a flag and message in a Bundle.
		Thread downLoadData = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = mapArg;
				Bundle bundle = new Bundle();
				BaseData baseData = new BaseData();
				List<File> fileList = (List<File>) mapArg.get("fileList");
				//上传评价内容和图片到服务器
				TextUploadUtil util = new TextUploadUtil();
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("userId", (String) VerbierData.getUserInfo(getApplicationContext()).get("userId"));
				map.put("orderId", mapArg.get("orderId").toString());
				map.put("goodsId", mapArg.get("goodsId").toString());
				MyRetStar descStar = (MyRetStar) mapArg.get("pingfen");
				// Sends the row's selected star index as a string.
				map.put("evaluation",descStar.getSelectIndex()+"");
				map.put("comment", ((EditText)mapArg.get("content")).getText().toString());
				if(isReadImg){
					map.put("anonymity", "1");
				}else{
					map.put("anonymity", "0");
				}				
				// Sends the row's files and text fields with "goods_evaluation" and "Member" and
				// returns the filled BaseData.
				baseData = util.uploadFile(fileList, map, getApplicationContext(), baseData, "goods_evaluation","Member");
				// HTTP_STATUS 2 is treated as a failure, so flag false makes the handler show an
				// alert.
				if(baseData.HTTP_STATUS == 2){			
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
					msg.setData(bundle);
					//发送消息
					showMsgHeader.sendMessage(msg);
				}else if (baseData.isSuccess()) {
					bundle.putBoolean("flag", true);
					bundle.putString("message", "服务器错误");
					bundle.putString("json", baseData.json.toString());
					msg.setData(bundle);
					//发送消息
					showMsgHeader.sendMessage(msg);
				}else{
					// If isSuccess is false, a return code of "0000" still counts as success.
					if(!baseData.getReturnCode().equals("0000")){
						bundle.putBoolean("flag", false);
					}else{
						bundle.putBoolean("flag", true);
					}
					bundle.putString("message", baseData.getReturnMessage());
					msg.setData(bundle);
					//发送消息
					showMsgHeader.sendMessage(msg);
				}
			}					
		});
		downLoadData.start();
	}
	
	View.OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==topReturn){
				finish();	
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}else if(v==confirmBtn){
				// The loading state ends when every row has succeeded or when any row fails.
				startLoading();
				// One upload thread per product not yet uploaded; for example, three products start
				// three threads, and uploadSize must reach 3.
				Iterator<Map<String, Object>> itor = listView.iterator();
				while(itor.hasNext()){
					Map<String, Object> mapArg = itor.next();
					if(mapArg.containsKey("uploaded")){
						continue;
					}
					//收集已选择的图片文件
					List<File> list = new ArrayList<File>();
					ImageView picText1 = (ImageView) mapArg.get("picText1");
					String path = (String) picText1.getTag();
					// Slots with no path or with a file that no longer exists are skipped, so a
					// row can upload anywhere from zero to three files.
					if(!Tools.isNull(path)){
						File file = new File(path);
						if(file.exists()){
							list.add(file);
						}
					}
					ImageView picText2 = (ImageView) mapArg.get("picText2");
					String path2 = (String) picText2.getTag();
					if(!Tools.isNull(path2)){
						File file = new File(path2);
						if(file.exists()){
							list.add(file);
						}
					}
					ImageView picText3 = (ImageView) mapArg.get("picText3");
					String path3 = (String) picText3.getTag();
					if(!Tools.isNull(path3)){
						File file = new File(path3);
						if(file.exists()){
							list.add(file);
						}
					}
					mapArg.put("fileList", list);
					requestServer(mapArg);
				}				
			}else if(v==readImg || v==defNickText){
				// Flips the anonymity flag and swaps the icon to match it.
				if(isReadImg){
					isReadImg = false;
					readImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_n));					
				}else{
					isReadImg = true;
					readImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_y));
				}
			}else if(v==cancelSelectBtn){
				backView.setVisibility(View.GONE);
				selectLangLayout.setVisibility(View.GONE);
				selectLangLayout.setAnimation(animDown);
			}else if(v==topBtn){
				backView.setVisibility(View.GONE);
				selectLangLayout.setVisibility(View.GONE);
				selectLangLayout.setAnimation(animDown);
				// Gallery choice; isFromLocat must be set before the launch so the first result is
				// cropped.
				imageSourceType = 2;
				isFromLocat = true;
				doHandlerPhoto(0);
			}else if(v==botBtn){
				backView.setVisibility(View.GONE);
				selectLangLayout.setVisibility(View.GONE);
				selectLangLayout.setAnimation(animDown);
				// Camera choice; isFromLocat keeps its false value, so the crop result goes
				// straight to display.
				imageSourceType = 1;
				doHandlerPhoto(1);
			}else if(v==gotoHomeBtn){
				// Sets PhoneMainActivity's static fragmentIsChang and fragmentIsChangValue (0),
				// then closes the stacked activities and this one.
				PhoneMainActivity.fragmentIsChang = true;
				PhoneMainActivity.fragmentIsChangValue = 0;
				ActivityManagerTool.getActivityManager().delNotBottomActivity();
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
		}
	};
	//返回
	Handler showMsgHeader = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean flag = data.getBoolean("flag");
			String message = data.getString("message");
			if(flag){
				// For example, with two products the first success gives 1 and nothing happens;
				// the second gives 2 and shows the dialog.
				((Map<String, Object>) msg.obj).put("uploaded", true);
				uploadSize++;
				if(uploadSize == listView.size()){
					stopLoading();
					AlertDialog.Builder adb = new AlertDialog.Builder(PhoneEvaluateActivity.this);
					adb.setTitle("提示");
					adb.setMessage("评价成功~~");
					adb.setNegativeButton("确认", new DialogInterface.OnClickListener(){
						@Override
						/**
						 * 点确定按钮后，触发的函数
						 * @param dialog
						 * @param i
						 */
						public void onClick(DialogInterface dialog, int i){
							dialog.cancel();
							finish();
							ActivityManagerTool.getActivityManager().delNotBottomActivity();
							Bundle bd = new Bundle();
							// Status "4" is passed to PhoneOrderListActivity in the extras.
							bd.putString("status", "4");
							Intent intent  = new Intent();
							intent.putExtras(bd);
							intent.setClass(PhoneEvaluateActivity.this, PhoneOrderListActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
						}
						});						
						adb.show();
				}
			}else{
				//失败
				sendAlertMessage(message);
				stopLoading();
			}
		}
	};

	/**
	 * Left empty; this screen takes no action on a location result.
	 */
	@Override
	protected void locationSuccessful() {
		
	}

}
