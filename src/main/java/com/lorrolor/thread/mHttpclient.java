package com.lorrolor.thread;

import android.os.Handler;

import com.lorrolor.utils.LorrolorUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

/**
 * 聊天模块的网络请求线程池。addTask2 为轮询: 只有一个循环, 在 LorrolorUtils.t 为 true 时每隔
 * pollInterval 毫秒请求一次, 再次调用只换掉请求地址和接收者。
 */
public class mHttpclient {

	private static mHttpclient mClient = null;
	public static long pollInterval = 5000;

	private ExecutorService pool = Executors.newCachedThreadPool();
	private boolean polling = false;
	private MyRunnable pollRunnable;
	private String pollUrl;

	public static synchronized mHttpclient getInstance() {
		if (mClient == null) {
			mClient = new mHttpclient();
		}
		return mClient;
	}

	/** 一次 GET */
	public void addTask(MyRunnable runnable, String url, Handler handler) {
		runnable.url = url;
		pool.execute(runnable);
	}

	/** 轮询 GET */
	public synchronized void addTask2(MyRunnable runnable, String url, Handler handler) {
		pollRunnable = runnable;
		pollUrl = url;
		if (!polling) {
			polling = true;
			pool.execute(new Runnable() {
				@Override
				public void run() {
					poll();
				}
			});
		}
	}

	private void poll() {
		while (true) {
			MyRunnable r;
			synchronized (this) {
				if (!LorrolorUtils.t) {
					polling = false;
					return;
				}
				r = pollRunnable;
				r.url = pollUrl;
			}
			r.run();
			try {
				Thread.sleep(pollInterval);
			} catch (InterruptedException e) {
				synchronized (this) {
					polling = false;
				}
				return;
			}
		}
	}

	/** 表单 POST (UTF-8) */
	public void addTaskpost(MyRunnable runnable, String url, Handler handler, List<NameValuePair> params) {
		runnable.url = url;
		runnable.form = params;
		pool.execute(runnable);
	}

	/** multipart POST: 文字字段和文件 */
	public void addTaskimage(MyRunnable runnable, String url, Handler handler, Map<String, String> params,
			Map<String, File> files) {
		runnable.url = url;
		runnable.fields = params;
		runnable.files = files;
		pool.execute(runnable);
	}
}
