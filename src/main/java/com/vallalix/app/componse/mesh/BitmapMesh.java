/*
 * Animates a bitmap collapsing into one target point, or expanding back out of it, by drawing it
 * through a 20x20 grid of vertices with Canvas.drawBitmapMesh. The constructor lays out the
 * undistorted grid once into mOrig and copies it into mVerts. startAnimation stamps a start time.
 * onDraw then turns elapsed time into a progress in 0..1, lets warp rebuild mVerts from mOrig,
 * draws, and invalidates itself until progress reaches 1. The target point starts at the bottom
 * centre of the bitmap and can be moved with setPt before the animation starts.
 */
package com.vallalix.app.componse.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/**
 * 网格扭曲动画(drawBitmapMesh)：把一张截图像“神灯”一样吸进一个点(购物车图标)
 */
public class BitmapMesh {

	/** 网格的横竖格数 */
	private static final int WIDTH = 20;
	private static final int HEIGHT = 20;
	/** 动画时长 ms */
	private static final int DURATION = 800;

	public static class SampleView extends View {
		private final Bitmap mBitmap;
		/**
		 * 21 x 21 = 441 vertices, because a mesh of WIDTH by HEIGHT cells needs one more vertex
		 * per row and per column; the arrays hold x,y pairs, so 882 floats each.
		 */
		private final int COUNT = (WIDTH + 1) * (HEIGHT + 1);
		/** 原始网格顶点 */
		private final float[] mOrig = new float[COUNT * 2];
		/** 当前网格顶点 */
		private final float[] mVerts = new float[COUNT * 2];
		private final Paint mPaint = new Paint();
		private boolean mIsDebug = false;
		/** 目标点 */
		private float mPtX;
		private float mPtY;
		private boolean mReverse = false;
		/**
		 * -1 means no animation has started, so onDraw draws the grid undistorted and schedules no
		 * further frames.
		 */
		private long mStartTime = -1;

		public SampleView(Context context, Bitmap bitmap) {
			super(context);
			mBitmap = bitmap;
			float w = bitmap == null ? 0 : bitmap.getWidth();
			float h = bitmap == null ? 0 : bitmap.getHeight();
			int index = 0;
			for (int y = 0; y <= HEIGHT; y++) {
				// Rows are filled top to bottom and each row left to right, the order
				// drawBitmapMesh reads them in; for a 200x100 bitmap, row y=5 sits at fy =
				// 100*5/20 = 25.
				float fy = h * y / HEIGHT;
				for (int x = 0; x <= WIDTH; x++) {
					float fx = w * x / WIDTH;
					mOrig[index * 2] = mVerts[index * 2] = fx;
					mOrig[index * 2 + 1] = mVerts[index * 2 + 1] = fy;
					index++;
				}
			}
			mPtX = w / 2;
			mPtY = h;
			mPaint.setColor(Color.RED);
			mPaint.setStrokeWidth(2);
		}

		/** 是否画出网格顶点 */
		public void setIsDebug(boolean isDebug) {
			mIsDebug = isDebug;
		}

		/** 吸入的目标点 */
		public void setPt(float x, float y) {
			mPtX = x;
			mPtY = y;
		}

		/**
		 * 开始动画
		 * @param reverse false 图片收进目标点；true 从目标点展开
		 */
		public void startAnimation(boolean reverse) {
			mReverse = reverse;
			mStartTime = SystemClock.uptimeMillis();
			invalidate();
		}

		/** 当前进度(0..1)下的网格：离目标点越近的行越早到达，左右向目标点收拢 */
		private void warp(float progress) {
			float h = mBitmap.getHeight();
			for (int i = 0; i < COUNT; i++) {
				float ox = mOrig[i * 2];
				float oy = mOrig[i * 2 + 1];
				// 距离目标点越远，开始得越晚
				float lag = h == 0 ? 0 : Math.abs(mPtY - oy) / Math.max(h, Math.abs(mPtY)) * 0.5f;
				// Rescales progress into the row's own window so every row still finishes at
				// progress 1; for example lag 0.5 and progress 0.75 give t = 0.25/0.5 = 0.5.
				float t = Math.max(0, Math.min(1, (progress - lag) / (1 - lag)));
				// 先横向收窄，再竖直移动
				float tx = Math.min(1, t * 1.5f);
				mVerts[i * 2] = ox + (mPtX - ox) * tx;
				mVerts[i * 2 + 1] = oy + (mPtY - oy) * t * t;
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mBitmap == null)
				return;
			float progress = 0;
			if (mStartTime >= 0) {
				progress = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) DURATION);
				// Reverse feeds warp the same progress backwards, from 1 to 0, so the image
				// unfolds from the point.
				warp(mReverse ? 1 - progress : progress);
			}
			canvas.drawBitmapMesh(mBitmap, WIDTH, HEIGHT, mVerts, 0, null, 0, null);
			if (mIsDebug) {
				canvas.drawPoints(mVerts, mPaint);
			}
			// Keeps requesting frames until progress hits 1; the last frame leaves mVerts in its
			// final shape.
			if (mStartTime >= 0 && progress < 1) {
				invalidate();
			}
		}
	}
}
