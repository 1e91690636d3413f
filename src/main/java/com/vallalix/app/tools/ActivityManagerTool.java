/*
 * Keeps one process-wide list of open activities so groups of them can be finished together. add
 * records each new activity after pruning those that are finishing or destroyed. The two removal
 * methods finish matching activities, by class or by simple class name, and drop them from the
 * list. getActivityManager creates the shared instance on first use.
 */
package com.vallalix.app.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的界面栈：底层界面（首页）之上的界面可一次关闭
 */
public class ActivityManagerTool {
	private static ActivityManagerTool manager;
	private final List<Activity> activities = new ArrayList<Activity>();
	private Class<?> bottomActivity;

	public static ActivityManagerTool getActivityManager() {
		if (manager == null) {
			manager = new ActivityManagerTool();
		}
		return manager;
	}

	public void add(Activity activity) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing() || activities.get(i).isDestroyed()) {
				activities.remove(i);
			}
		}
		activities.add(activity);
	}

	public void setBottomActivities(Class<?> bottom) {
		bottomActivity = bottom;
	}

	/** 关闭除底层界面以外的所有界面 */
	public void delNotBottomActivity() {
		// Loops over a copy because matching entries are removed from the list inside the loop.
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (a.getClass() != bottomActivity) {
				a.finish();
				activities.remove(a);
			}
		}
	}

	/** 关闭已打开的购物车界面（按类名） */
	public void removeCartActivity(String simpleName) {
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (a.getClass().getSimpleName().equals(simpleName)) {
				a.finish();
				activities.remove(a);
			}
		}
	}
}
