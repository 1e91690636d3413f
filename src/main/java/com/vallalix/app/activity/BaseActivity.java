package com.vallalix.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vallalix.app.R;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.config.MC_Config;
import com.vallalix.app.tools.ActivityManagerTool;

import java.io.File;

/**
 * 所有界面的基类：提示框、等待框、图片加载
 */
public class BaseActivity extends FragmentActivity {

	/** 价格前缀 */
	public String zhY = "¥";

	private Dialog loadingDialog;

	/** 定位完成的回调，子类按需覆盖 */
	protected void locationSuccessful() {
	}

	public void sendAlertMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				new AlertDialog.Builder(BaseActivity.this).setTitle("提示").setMessage(message)
						.setPositiveButton("确定", null).show();
			}
		});
	}

	public void showToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	public void startLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing() || (loadingDialog != null && loadingDialog.isShowing())) {
					return;
				}
				loadingDialog = new Dialog(BaseActivity.this);
				loadingDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
				loadingDialog.setContentView(new ProgressBar(BaseActivity.this));
				loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				loadingDialog.setCancelable(true);
				loadingDialog.show();
			}
		});
	}

	public void stopLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				loadingDialog = null;
			}
		});
	}

	/** 异步加载图片；设置里关闭了“下载图片”时只显示默认图 */
	public void loadImageSys(String url, ImageView imageView) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			File cacheDir = new File(MC_Config.MESSAGE_UPLOAD_PATH);
			cacheDir.mkdirs();
			loader.init(new ImageLoaderConfiguration.Builder(getApplicationContext())
					.diskCache(new UnlimitedDiskCache(cacheDir)).build());
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_sku)
				.showImageForEmptyUri(R.drawable.default_sku).showImageOnFail(R.drawable.default_sku)
				.cacheInMemory(true).cacheOnDisk(true).build();
		if ("0".equals(VerbierData.getSetting(this, "USER_SET_isDownImg"))) {
			imageView.setImageResource(R.drawable.default_sku);
			return;
		}
		loader.displayImage(url, imageView, options);
	}

	/** 打开其他模块的界面 */
	public void startOutActivity(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

	public void showExitDialog() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityManagerTool.getActivityManager().delNotBottomActivity();
						finish();
					}
				}).setNegativeButton("取消", null).show();
	}
}
