/*
 * Draws the same icon-above-text layout as MyImageTextView, except that the square's left edge is
 * computed from the text size as well as the icon side. The icon comes from iconSrc in the
 * two-argument constructor or from changeImage. The canvas is translated below the icon before the
 * TextView draws its text.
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
public class MyImageTextView2 extends TextView { 
	private final String namespace="http://com.mightcloud.mobile"; 
	private Bitmap bitmap; 
	private int resourceId=0; 
public MyImageTextView2(Context context, AttributeSet attrs, int defStyle) { 
    super(context, attrs, defStyle); 

} 

public MyImageTextView2(Context context, AttributeSet attrs) { 

    super(context, attrs); 
    //得到用户自定义图片 
    resourceId = attrs.getAttributeResourceValue(namespace, "iconSrc", 0); 
    if (resourceId > 0) { 
        bitmap = BitmapFactory.decodeResource(getResources(), resourceId); 
    } 
} 

public MyImageTextView2(Context context) { 
    super(context); 
   
} 

public void changeImage(int id){ 
    // If the resource does not decode, bitmap becomes null and the next draw shows only text.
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
        // Side length: with height 100 and text size 30 it is 100 - 30 - 5 = 65.
        int imageHeight = theHeight - textSize  - 5; //画的图真实高度 
        
        int theWeidth = this.getWidth(); 
        
        System.out.println("==============="+(textSize-imageHeight)/2);
        // Integer division truncates at each step: width 200, text size 30 and side 65 give (200 -
        // 30) / 2 = 85 plus (30 - 65) / 2 = -17, so left is 68, one pixel right of the 67 that
        // MyImageTextView computes for the same sizes.
        target.left = (theWeidth - textSize)/2+(textSize-imageHeight)/2; //让图居中 
        target.top = 0; 
        // Bottom is the top plus the side length. Same numbers: 0 + 65 = 65, so the
        // drawn rectangle is 65 wide by 65 high.
        target.bottom = target.top + imageHeight; 
        target.right = target.left + imageHeight; 
        canvas.drawBitmap(bitmap, src, target, getPaint()); 
        // The text shift uses the same side value, 65 in the example, so the text starts right
        // under the icon.
        int translateYLength = theHeight - textSize - 5; 
        canvas.translate(0, translateYLength); //文字显示在下，要移动画布 
    } 
    super.onDraw(canvas); 
} 
}
