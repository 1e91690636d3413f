/*
 * Draws an optional bitmap as a square icon centred horizontally at the top of a TextView, then
 * shifts the canvas down so the text is drawn beneath it. The icon comes from the iconSrc
 * attribute in the two-argument constructor or later from changeImage; with no bitmap the view
 * draws as a plain TextView.
 */
package com.vallalix.app.componse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("DrawAllocation")
public class MyImageTextView extends TextView { 
	private final String namespace="http://com.mightcloud.mobile"; 
	private Bitmap bitmap; 
	private int resourceId=0; 
public MyImageTextView(Context context, AttributeSet attrs, int defStyle) { 
    super(context, attrs, defStyle); 

} 

public MyImageTextView(Context context, AttributeSet attrs) { 

    super(context, attrs); 
    //得到用户自定义图片 
    resourceId = attrs.getAttributeResourceValue(namespace, "iconSrc", 0); 
    // 0 is the default when the attribute is absent, so no bitmap is decoded and onDraw draws only
    // text.
    if (resourceId > 0) { 
        bitmap = BitmapFactory.decodeResource(getResources(), resourceId); 
    } 
} 

public MyImageTextView(Context context) { 
    super(context); 
   
} 

public void changeImage(int id){ 
    // Decodes the resource right away, and invalidate schedules a redraw; resourceId keeps the
    // iconSrc value and is not updated.
    bitmap = BitmapFactory.decodeResource(getResources(), id); //载入需要绘制的图片 
    invalidate(); 
} 

protected void onDraw(Canvas canvas) { 
    if (bitmap != null) { 
        Rect src = new Rect(); 
        Rect target = new Rect(); 
        src.left = 0; 
        src.top = 0; 
        src.right = bitmap.getWidth(); //也可以只画部分图形，这里是整个图片 
        src.bottom = bitmap.getHeight(); 
        int textSize = (int) this.getTextSize();  
        
        int theHeight = this.getHeight(); 
        // The icon side is the view height minus the text size minus a 5 px gap, used for both
        // width and height; height 100 and text size 30 give a 65 px square.
        int imageHeight = theHeight - textSize  - 5; //画的图真实高度 
        int theWeidth = this.getWidth(); 
        // Centred by width: with width 200 and side 65, left is (200 - 65) / 2 = 67 and right is
        // 132.
        target.left = (theWeidth - imageHeight) / 2; //让图居中 
        target.top = 0; 
        target.bottom = target.top + imageHeight; 
        target.right = target.left + imageHeight; 
        canvas.drawBitmap(bitmap, src, target, getPaint()); 
        int translateYLength = theHeight - textSize - 5; 
        // Moves the text origin down by the same 65, so the TextView text starts at the icon's
        // bottom edge.
        canvas.translate(0, translateYLength); //文字显示在下，要移动画布 
    } 
    super.onDraw(canvas); 
} 
}
