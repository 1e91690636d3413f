/*
 * Runs the refund request screen for one ordered item. On creation it fills the order details from
 * the intent extras and fetches the maximum refundable amount on a background thread. The reply
 * lands in tuikuPrice, which then caps the amount field. The user picks a refund type and reason
 * from single-choice dialogs and may attach up to three photos; each is shot or picked, cropped
 * into a per-slot file, and has its path kept in its ImageView's tag. Submitting checks the amount
 * and description, collects the tagged files, sets requextIndex to 1 and reuses requestServer.
 * requextIndex is shared state that decides both what the thread sends and how showMsgHeader reads
 * the reply.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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
import android.widget.Toast;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.TextUploadUtil;
import com.vallalix.app.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Screen for applying for a refund on one order item. Its views are bound in initComponse and
 * filled in initValues, and all network replies come back through showMsgHeader.
 */
public class PhoneTuiKuanActivity extends BaseActivity {

    /** 顶部返回按钮 */
    private LinearLayout topReturn;
    /** 头部标题 */
    private TextView titleText;
    /** 评价信息滚动布局 */
    private ScrollView evalationScrolly;
    /** 提交申请按钮 */
    private Button confirmBtn;
    /** 订单编号 */
    private TextView orderSnText;
    /** 订单金额 */
    private TextView orderPriceText;
    /** 下单时间 */
    private TextView orderTimeText;
    /** 商品名称 */
    private TextView goodsNameText;
    /** 商品数量 */
    private TextView goodsNumberText;
    /** 订单状态 */
    private TextView orderStatusText;
    /** 商品图片 */
    private ImageView productImage;
    /** 最大金额 */
    private TextView maxPriceText;
    /** 退款金额 */
    private EditText tkPriceEdit;
    /** 退款类型 */
    private TextView classText;
    /** 退款信息 */
    private TextView infoText;
    /** 退款说明 */
    private EditText descEdit;

    /** 跟布局 */
    private RelativeLayout rootLayout;
    /** 图片1显示位置 */
    private ImageView picText1;
    /** 图片2显示位置 */
    private ImageView picText2;
    /** 图片3显示位置 */
    private ImageView picText3;
    /** 支持图片存放数据 */
    private List<ImageView> listView = new ArrayList<ImageView>();
    /** 背景界面 */
    private View backView;
    /** 选择图片来源背景 1 */
    private LinearLayout selectLangLayout;
    /** 底部取消按钮 */
    private Button cancelSelectBtn;
    /** 顶部按钮 */
    private TextView topBtn;
    /** 底部按钮 */
    private TextView botBtn;
    /** 请求参数MAP */
    private Bundle argMap;

    /** 动画对象 */
    private Animation aninUp;
    /**
     * Hide animation for the photo source picker; initAnim loads both animations with a 500 ms
     * duration.
     */
    private Animation animDown;

    /** 是否从本地获取 */
    private boolean isFromLocat = false;
    /* 拍照请求码 */
    private final int PIC_FROM_CAMERA = 1;
    /* 相册请求码 */
    private final int PIC_FROM＿LOCALPHOTO = 0;
    /** 本地存储图片URI */
    private Uri photoUri;
    /** 存储加载图片路径 */
    private String imgPath = "";
    /** 图片来源 1=拍照，2=相册 */
    private int imageSourceType = 1;
    /** 请求类型，0=获取退款最大金额 ，1表示提交申请 */
    private int requextIndex = 0;
    /**  点击当前图片*/
    private ImageView clickImg;
    /** 退款类型 */
    private String[] classArr = {"未收到货", "已收到货"};
    /** 退款信息*/
    private String[] infoArr = {"虚假发货", "缺货", "协商一致退款", "未按约定时间发货", "其他"};
    /** 退款最大金额 */
    private double tuikuPrice = 0.00;
    /**  选择上传图片序号*/
    private int imageSelect = 0;

    /** 文本框内容输入监听  */
    TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        // Keeps the typed amount at or below tuikuPrice. Replacing the text fires this method
        // again, but the new value equals the cap and is not greater, so it stops there. Example:
        // cap 50.0, the user types 60, and the text becomes "50.0". Until the first server reply,
        // tuikuPrice is 0.0, so any positive entry is reset to "0.0".
        public void afterTextChanged(Editable s) {

            String pStr = s.toString();
            /** 当金额有值时 */
            if (!Tools.isNull(pStr)) {
                try {
                    /** 转化成浮点型 */
                    double price = Double.parseDouble(pStr);
                    if (price > tuikuPrice) {
                        tkPriceEdit.setText(String.valueOf(tuikuPrice));
                    }
                } catch (NumberFormatException e) {
                    /** 金额非数字型 */
                    sendAlertMessage("退款金额必须是数字！");
                    e.printStackTrace();
                }
            }
        }
    };

    /** 返回编辑框 */
    View.OnTouchListener backTouchLisnter = new View.OnTouchListener() {

        // Tapping the dimmed background closes the photo source picker. Returning true consumes
        // the touch so it does not reach the form underneath.
        public boolean onTouch(View v, MotionEvent event) {
            selectLangLayout.setAnimation(animDown);
            backView.setVisibility(View.GONE);
            selectLangLayout.setVisibility(View.GONE);
            return true;
        }
    };

    /** 虚拟键盘按钮监听    */
    View.OnTouchListener funTouch = new View.OnTouchListener() {
        // Attached to the root layout and the scroll view, so a press anywhere outside the inputs
        // closes the soft keyboard for both edit fields.
        public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager inputManager = (InputMethodManager) PhoneTuiKuanActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && (v != tkPriceEdit || v != descEdit)) {
                inputManager.hideSoftInputFromWindow(tkPriceEdit.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(descEdit.getWindowToken(), 0);
            }
            // Returning false leaves the event unconsumed, so the scroll view still scrolls on the
            // same gesture.
            return false;
        }
    };

    /** 按钮监听事件 */
    View.OnClickListener click = new View.OnClickListener() {
        // Dispatches every button in the screen by comparing the clicked view with the stored view
        // fields.
        public void onClick(View v) {
            if (v == topReturn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left,
                        R.anim.anim_to_right);

            } else if (v == confirmBtn) {
                // An empty field makes parseDouble throw as well, so a blank amount gets the same
                // alert as text that is not a number.
                final String priceStr = tkPriceEdit.getText().toString();
                double price;
                try {
                    price = Double.parseDouble(priceStr);
                } catch (NumberFormatException e) {
                    sendAlertMessage("退款金额必须是数字！");
                    return;
                }
                // The amount must exceed 0 and may equal tuikuPrice. Example: cap
                // 30.5 accepts 30.5 but rejects 30.51.
                if (price <= 0)
                    sendAlertMessage("退款金额大于　¥ 0.00元");
                else if (price > tuikuPrice)
                    sendAlertMessage("退款金额最大为　¥ " + tuikuPrice + "元");
                else {
                    // Only plain spaces are removed before the emptiness check, so a description
                    // made only of spaces counts as missing.
                    if (!Tools.isNull(descEdit.getText().toString().replaceAll(" ", ""))) {

                        /** 提交申请退款 */
                        requextIndex = 1;
                        // Only slots whose tag holds a path to an existing file are uploaded, in
                        // slot order 1 to 3. A slot that was never filled has no tag and is
                        // skipped.
                        final List<File> listArr = new ArrayList<File>();
                        for (ImageView img : listView) {
                            String path = (String) img.getTag();
                            if (!Tools.isNull(path)) {
                                File file1 = new File(path);
                                if (file1.exists())
                                    listArr.add(file1);
                            }

                        }

                        // requextIndex was set to 1 just before this call, so the worker thread
                        // takes the submit branch and the handler treats the reply as the submit
                        // result.
                        requestServer(listArr);

                    } else {
                        sendAlertMessage("退款说明必须填写！");
                    }
                }
            } else if (v == cancelSelectBtn) {
                backView.setVisibility(View.GONE);
                selectLangLayout.setVisibility(View.GONE);
                selectLangLayout.setAnimation(animDown);
            } else if (v == topBtn) {
                backView.setVisibility(View.GONE);
                selectLangLayout.setVisibility(View.GONE);
                selectLangLayout.setAnimation(animDown);
                // Gallery route: imageSourceType 2 marks it. isFromLocat true makes the first result
                // under request code 0 be forwarded to cropping.
                imageSourceType = 2;
                isFromLocat = true;
                doHandlerPhoto(0);
            } else if (v == botBtn) {
                backView.setVisibility(View.GONE);
                selectLangLayout.setVisibility(View.GONE);
                selectLangLayout.setAnimation(animDown);
                // Camera route: isFromLocat stays false, and the camera result comes back under
                // request code 1.
                imageSourceType = 1;
                doHandlerPhoto(1);
            } else if (v == classText) {
                // A fresh RadioOnClick starting at index 0 is built on every click, so the dialog
                // always preselects the first item, not the last choice.
                RadioOnClick radioOnClick = new RadioOnClick(0, classArr,classText);
                AlertDialog ad = new AlertDialog.Builder(PhoneTuiKuanActivity.this).setTitle("选择退款类型").setSingleChoiceItems(classArr, radioOnClick.getIndex(), radioOnClick).create();
                ad.setCancelable(true);
                // Only the refund type dialog gets an icon; the reason dialog below is otherwise
                // built the same way.
                ad.setIcon(R.drawable.ic_launcher);
                ad.show();
            }else if(v == infoText){
                RadioOnClick radioOnClick = new RadioOnClick(0, infoArr,infoText);
                AlertDialog ad = new AlertDialog.Builder(PhoneTuiKuanActivity.this).setTitle("选择退款原因").setSingleChoiceItems(infoArr, radioOnClick.getIndex(), radioOnClick).create();
                ad.setCancelable(true);
                ad.show();
            }
        }
    };

    /** 图片上传点击事件 */
    View.OnClickListener photoClick = new View.OnClickListener() {
        // imageSelect chooses the file name for the slot (upload0 to upload2), and clickImg
        // remembers which ImageView receives the cropped preview. Both are read later in
        // doHandlerPhoto and onActivityResult.
        public void onClick(View v) {
            if (v == picText1)
                imageSelect = 0;
            else if (v == picText2)
                imageSelect = 1;
            else if (v == picText3)
                imageSelect = 2;
            clickImg = (ImageView) v;
            backView.setVisibility(View.VISIBLE);
            // The background is shown at 30% opacity behind the source picker that slides up from
            // the bottom.
            backView.setAlpha(0.3f);
            selectLangLayout.setVisibility(View.VISIBLE);
            selectLangLayout.setAnimation(aninUp);
        }
    };

    /** 消息控制器 */
    Handler showMsgHeader = new Handler() {
        // Runs on the thread that created the activity, so it may touch views. The worker thread
        // in requestServer only posts Bundles here.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();

            // flag is also true when the server reported return code "0000" without isSuccess; in
            // that case no json entry is present.
            boolean success = data.getBoolean("flag");

            String message = data.getString("message");
            if (success) {
                String jsonStr = data.getString("json");

                try {
                    JSONObject json = new JSONObject(jsonStr != null ? jsonStr : "{}");

                    // The request type is recorded when the request is made, so it decides
                    // whether the JSON is the maximum amount or the submit result.
                    if (data.getInt("requextIndex") == 0) {
                        // A missing refundMoney key or a non-numeric value throws. The catch below
                        // then leaves tuikuPrice unchanged, so it stays 0.0 after the first
                        // request.
                        String maxValue = json.getString("refundMoney");
                        maxPriceText.setText(" ¥ " + maxValue);
                        tuikuPrice = Double.parseDouble(maxValue);
                    } else {
                        // stopLoading runs here and again after the if/else, because every path
                        // through this handler reaches the final call.
                        stopLoading();
                        /** 更新订单列表 */
                        PhoneOrderInfoActivity.ischange = true;
                        Toast.makeText(getApplicationContext(),"提交申请成功！", Toast.LENGTH_LONG).show();
                        finish();
                        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                sendAlertMessage(message);
            }
            // Always hides the loading indicator, whether the reply failed, succeeded, or failed
            // to parse.
            stopLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be bound before initValues writes into them. The request
        // runs last with requextIndex still 0, so it fetches the maximum amount, and the null list
        // is not read on that branch.
        super.onCreate(savedInstanceState);
        ActivityManagerTool.getActivityManager().add(this);
        setContentView(R.layout.phone_shan_order_tuikuan);
        initComponse();
        initValues();
        initAnim();
        initData();
        requestServer(null);
    }

    /**
     * 初始化控件
     */
    private void initComponse() {
        /** 父类根布局对象 */
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        // Both the root and the scroll view need the keyboard-closing listener, because the scroll
        // view takes touches before its parent.
        rootLayout.setOnTouchListener(funTouch);
        /** 评价信息滚动布局 */
        evalationScrolly = (ScrollView) findViewById(R.id.evaluation_scrollview);
        evalationScrolly.setOnTouchListener(funTouch);
        /** 点击返回按钮 */
        topReturn = (LinearLayout) findViewById(R.id.top_common_return);
        /** 头部标题 */
        titleText = (TextView) findViewById(R.id.common_title);
        topReturn.setOnClickListener(click);
        /** 底部提交申请 */
        confirmBtn = (Button) findViewById(R.id.order_evaluate_btn);
        confirmBtn.setOnClickListener(click);
        /** 订单编号 */
        orderSnText = (TextView) findViewById(R.id.shan_order_id_number);
        /** 订单金额 */
        orderPriceText = (TextView) findViewById(R.id.shan_order_amount_number);
        /** 下单时间 */
        orderTimeText = (TextView) findViewById(R.id.shan_order_time_number);
        /** 商品名称 */
        goodsNameText = (TextView) findViewById(R.id.phone_shan_order_product_title);
        /** 商品数量 */
        goodsNumberText = (TextView) findViewById(R.id.phone_shan_order_product_number_value);
        /** 订单状态 */
        orderStatusText = (TextView) findViewById(R.id.shan_order_status_number);
        /** 退款最大金额 */
        maxPriceText = (TextView) findViewById(R.id.shan_tuikuan_max_value);
        /** 退款类型 */
        classText = (TextView) findViewById(R.id.shan_order_tkclass_value);
        /** 退款信息*/
        infoText = (TextView) findViewById(R.id.shan_order_tkinfo_value);
        classText.setOnClickListener(click);
        infoText.setOnClickListener(click);
        /** 商品图片 */
        productImage = (ImageView) findViewById(R.id.phone_shan_order_product_imm);
        /** 退款金额 */
        tkPriceEdit = (EditText) findViewById(R.id.shan_tuikuan_value);
        /** 退款描述 */
        descEdit = (EditText) findViewById(R.id.shan_order_tkdesc_value);
        // From here on, every change to the amount field passes through the cap check against
        // tuikuPrice.
        tkPriceEdit.addTextChangedListener(mTextWatcher);
        /** 上传图片 */
        picText1 = (ImageView) findViewById(R.id.evaluate_shan_img1);
        picText2 = (ImageView) findViewById(R.id.evaluate_shan_img2);
        picText3 = (ImageView) findViewById(R.id.evaluate_shan_img3);

        /** 单独三张图片 */
        listView.add(picText1);
        // listView keeps the three slots in order; the submit handler reads each one's tag in this
        // order.
        listView.add(picText2);
        listView.add(picText3);

        picText1.setOnClickListener(photoClick);
        picText2.setOnClickListener(photoClick);
        picText3.setOnClickListener(photoClick);

        // setting_back is the dimmed overlay, and user_select_source holds the two source buttons
        // (select_1 for the gallery, select_2 for the camera) plus cancel.
        backView = (View) findViewById(R.id.setting_back);
        backView.setOnTouchListener(backTouchLisnter);
        selectLangLayout = (LinearLayout) findViewById(R.id.user_select_source);
        topBtn = (TextView) findViewById(R.id.select_1);
        botBtn = (TextView) findViewById(R.id.select_2);
        cancelSelectBtn = (android.widget.Button) findViewById(R.id.user_select_cancel);

        cancelSelectBtn.setOnClickListener(click);
        topBtn.setOnClickListener(click);
        botBtn.setOnClickListener(click);

    }

    /**
     * 初始化值设置
     */
    private void initValues() {

        /** 标题 */
        titleText.setText("申请退款");
        /** 获取参数MAP */
        argMap = getIntent().getExtras();
        /** 订单编号 */
        orderSnText.setText(argMap.getString("orderSn"));
        /** 订单金额 */
        orderPriceText.setText("¥ " + argMap.getString("orderAmount"));
        /** 下单时间 */
        orderTimeText.setText(argMap.getString("addTime"));
        /** 商品名称 */
        goodsNameText.setText(argMap.getString("goodsName"));
        /** 商品数量 */
        goodsNumberText.setText(argMap.getString("quantity"));
        /** 订单状态 */
        orderStatusText.setText(argMap.getString("statusStr"));
        /** 商品图片 */
        String imgUrl = argMap.getString("defaultImage");
        loadImageSys(imgUrl, productImage);

    }

    /**
     * 初始化动画
     */
    private void initAnim() {
        // The explicit 500 ms duration replaces whatever duration the animation resource defines.
        aninUp = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.anim_from_bottom);
        aninUp.setDuration((long) 500);

        animDown = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.anim_to_bottom);
        animDown.setDuration((long) 500);
    }

    private void initData() {
    }

    /**
     * 处理图片
     */
    @SuppressLint("SdCardPath")
    private void doHandlerPhoto(int type) {
        try {
            // All photo slots share one upload directory at the root of external storage, created
            // on first use.
            File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "/upload");
            if (!pictureFileDir.exists()) {
                pictureFileDir.mkdirs();
            }
            // One file per slot, for example imageSelect 1 gives upload1.jpeg. Choosing a new
            // image for the same slot reuses and overwrites that file.
            File picFile = new File(pictureFileDir, "upload" + imageSelect + ".jpeg");

            // The empty file is created ahead of time so that the camera and crop activities have
            // a target for the file URI.
            if (!picFile.exists())
                picFile.createNewFile();

            photoUri = Uri.fromFile(picFile);
            // type 0 equals PIC_FROM＿LOCALPHOTO. Here the picked image is later cropped into
            // photoUri in onActivityResult.
            if (type == PIC_FROM＿LOCALPHOTO) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择图片"), PIC_FROM＿LOCALPHOTO);

            } else {
                /** 获取相机拍照路径 */
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The camera writes the full-size photo straight into the slot file instead of
                // returning a thumbnail.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(cameraIntent, PIC_FROM_CAMERA);
            }
        } catch (Exception e) {
            // Any failure, such as storage being unavailable, is only logged; no picker starts and
            // the slot stays as it was.
            Log.i("HandlerPicError", "处理图片出现错误");
        }
    }

    /**
     * 获取选择并裁剪图片的Intent
     */
    public Intent getCropImageIntent() {
        // Builds a gallery pick intent carrying the same square-crop extras as the crop step.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");

        setIntentParams(intent);

        return intent;
    }

    /**
     * 将相机拍摄的图片，进行裁剪
     */
    @SuppressLint("SdCardPath")
    private void cropImageUriByTakePhoto(Uri source) {

        // Cleared before cropping so that the crop result, which also arrives under request code
        // 0, takes the display branch of onActivityResult instead of being cropped again.
        isFromLocat = false;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        setIntentParams(intent);
        // Request code 0 is reused on purpose. onActivityResult tells a gallery pick from a
        // finished crop only through isFromLocat.
        startActivityForResult(intent, 0);

    }

    /**
     * 设置裁剪参数
     */
    private void setIntentParams(Intent intent) {
        // Asks for a 1:1 crop scaled to 800 by 800 pixels. return-data false requests the result
        // through EXTRA_OUTPUT (photoUri) rather than inside the result intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    }

    /**
     * 返回裁剪数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Flow: a camera shot returns as code 1 and goes to crop. A gallery pick returns as code 0
        // with isFromLocat true and goes to crop. Every crop returns as code 0 with isFromLocat
        // false and is shown. A cancelled pick, shot or crop changes nothing.
        if (resultCode != RESULT_OK) {
            isFromLocat = false;
            return;
        }
        switch (requestCode) {
            case 0:
                try {
                    if (isFromLocat) {
                        cropImageUriByTakePhoto(data.getData());
                    } else {
                        if (photoUri != null) {


                            String picPath = "";
                            String[] pojo = {MediaStore.Images.Media.DATA};

                            // Looks up the file system path behind the URI, which is used for
                            // imgPath only when photoUri is not a file URI.
                            Cursor cursor = managedQuery(photoUri, pojo, null, null, null);

                            if (cursor != null) {
                                int colunm_index = cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                cursor.moveToFirst();
                                String path = cursor.getString(colunm_index);
                                // Only paths ending in "jpg" or "png" are kept. A path ending in
                                // ".jpeg" does not match, so picPath stays empty and that slot's
                                // tag becomes "".
                                if (path.endsWith("jpg") || path.endsWith("png")) {
                                    picPath = path;

                                }

                            }
                            // For the slot file URI of either route, the path comes straight from
                            // it, which the crop step wrote over.
                            if (imageSourceType == 1 || "file".equals(photoUri.getScheme())) {
                                imgPath = photoUri.getPath();
                            } else {
                                imgPath = picPath;
                            }

                            // The preview is decoded from photoUri at full size. A null bitmap
                            // from decodeUriAsBitmap clears the ImageView.
                            Bitmap bitmap = decodeUriAsBitmap(photoUri);
                            clickImg.setImageBitmap(bitmap);
                            // The tag is what the submit handler turns into a File for upload.
                            clickImg.setTag(imgPath);


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isFromLocat = false;
                }
                break;
            case 1:
                try {

                    // The camera has finished writing the slot file, which is now cropped in
                    // place, since photoUri is both the crop input and its output.
                    cropImageUriByTakePhoto(photoUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 获取图片信息
     * @param uri
     * @return Bitmap
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            // Reads through the content resolver, so both file URIs and content URIs from the
            // gallery work. A missing source returns null instead of throwing.
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                if (in != null)
                    in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 请求退款最大金额或提交退款申请
     */
    private void requestServer(final List<File> list) {
        // The loading indicator is cleared by showMsgHeader, whichever way the request ends.
        startLoading();
        final int index = requextIndex;
        // The network call runs off the main thread, and results reach the UI only as a Message
        // with a Bundle.
        Thread downLoadData = new Thread(new Runnable() {

            @SuppressWarnings("static-access")
            public void run() {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("requextIndex", index);
                BaseData baseData = new BaseData();
                // A TreeMap keeps the request parameters sorted by key.
                TreeMap<String, String> map = new TreeMap<String, String>();

                // requextIndex 0 asks money_refund for the cap; any other value submits the refund
                // with the attached files.
                if (index == 0) {
                    map.put("orderId", argMap.getString("orderId"));
                    map.put("goodsId", argMap.getString("goodsId"));
                    map.put("orderGoodsId", argMap.getString("orderGoodsId"));
                    baseData = HttpHelper.requestServerToParse(getApplicationContext(), "money_refund", "Member", map, baseData);
                } else {
                    TextUploadUtil util = new TextUploadUtil();
                    /** 用户ID */
                    map.put("userId", (String) VerbierData.getUserInfo(getApplicationContext()).get("userId"));
                    map.put("orderId", argMap.getString("orderId"));
                    map.put("orderGoodsId", argMap.getString("orderGoodsId"));
                    map.put("goodsId", argMap.getString("goodsId"));
                    // Reason and type are sent as the visible text the dialogs wrote, not their
                    // indexes. The amount is sent as the raw text of the field, which the submit
                    // click already validated.
                    map.put("reason", infoText.getText().toString());
                    map.put("isReceivceGoods", classText.getText().toString());
                    map.put("explain", descEdit.getText().toString());
                    map.put("money", tkPriceEdit.getText().toString());
                    baseData = util.uploadFile(list, map, getApplicationContext(), baseData, "submit_refund", "Member");
                }
                // HTTP_STATUS 2 is reported as a generic server error, whatever the body contains.
                if (baseData.HTTP_STATUS == 2) {
                    bundle.putBoolean("flag", false);
                    bundle.putString("message", "服务器错误");
                    msg.setData(bundle);
                    showMsgHeader.sendMessage(msg);

                } else {
                    if (baseData.isSuccess()) {

                        bundle.putBoolean("flag", true);
                        // The message is ignored by the handler when flag is true, so this text is
                        // never shown on success.
                        bundle.putString("message", "服务器错误");
                        bundle.putString("json", baseData.json.toString());
                        msg.setData(bundle);
                        showMsgHeader.sendMessage(msg);
                    } else {
                        /** 其他错误CODE */
                        if (baseData.getReturnCode().equals("0000")) {
                            /** 成功请求有数据 */
                            bundle.putBoolean("flag", true);
                        } else {
                            bundle.putBoolean("flag", false);
                        }

                        // The server's own message reaches the handler. When flag is false it is
                        // shown as an alert.
                        bundle.putString("message", baseData.getReturnMessage());
                        msg.setData(bundle);
                        showMsgHeader.sendMessage(msg);
                    }
                }
            }
        });
        downLoadData.start();
    }

    /**
     * 定位或者获取定位信息
     */
    @Override
    protected void locationSuccessful() {

    }

    /**
     * 单选对话框点击，将选中项写入对应文本框
     */
    class RadioOnClick implements DialogInterface.OnClickListener {
        /**
         * Index of the currently checked item; it starts at the value passed by the caller, always
         * 0 in this screen.
         */
        private int index;
        private String[] arrs;
        private TextView textView;

        public RadioOnClick(int index, String[] arr,TextView text) {
            this.index = index;
            arrs = arr;
            textView = text;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Records the chosen row, writes its label into the target TextView, stores the index as a
         * string tag (for example "1"), and closes the dialog on the first tap.
         */
        public void onClick(DialogInterface dialog, int whichButton) {
           setIndex(whichButton);
            textView.setText(arrs[index]);
            textView.setTag(index+"");
            dialog.dismiss();
        }
    }
}
