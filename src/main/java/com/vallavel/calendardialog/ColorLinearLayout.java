/*
 * A LinearLayout that paints itself as a rounded rectangle filled with one color, with an optional
 * stroked border, behind its children. Fill color, border color, border width and corner radius
 * come from XML attributes in the three-argument constructor, or from the setters. The color and
 * width setters rebuild both paints through init() and then request a redraw. onSizeChanged builds
 * the two rectangles that onDraw paints, so drawing depends on a size change having happened
 * first.
 */
package com.vallavel.calendardialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ColorLinearLayout extends LinearLayout {

   private int ctvBackgroundColor;

   private int cllBorderColor;

   private int cllBorderWidth;

   private int mCornerSize;

   private Paint mtitlePaint;
   private Rect mtitleBound;
   RectF rec;
   RectF rec2;
   Paint paint;
   Paint paint2;

   // 设置边框色
   public void setCllBorderColor(int cllBorderColor) {
      // If no color attribute was given, the field stays 0, which is a fully transparent color.
      this.cllBorderColor = cllBorderColor;
      init();
      postInvalidate();
   }

   // 设置边框粗细
   public void setCllBorderWidth(int cllBorderWidth) {
      this.cllBorderWidth = cllBorderWidth;
      init();
      if (rec != null) {
         // The rectangles are inset by half the stroke width, so a stroke centred on the edge
         // stays inside the view. For example, width 4 on a 100x40 view gives (2, 2, 98, 38). They
         // are updated only if onSizeChanged has already created them.
         rec.set(cllBorderWidth * 1.0f / 2, cllBorderWidth * 1.0f / 2, getMeasuredWidth() - cllBorderWidth * 1.0f / 2, getMeasuredHeight() - cllBorderWidth * 1.0f / 2);
         rec2.set(cllBorderWidth * 1.0f / 2, cllBorderWidth * 1.0f / 2, getMeasuredWidth() - cllBorderWidth * 1.0f / 2, getMeasuredHeight() - cllBorderWidth * 1.0f / 2);
      }
      postInvalidate();
   }

   // 设置圆角尺寸
   public void setmCornerSize(int mCornerSize) {
      // No init() call is needed, because onDraw passes the radius directly.
      this.mCornerSize = mCornerSize;
      postInvalidate();
   }

   public ColorLinearLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public ColorLinearLayout(Context context) {
      this(context, null);
   }

   public void setCtvBackgroundColor(int ctvBackgroundColor) {
      this.ctvBackgroundColor = ctvBackgroundColor;
      init();
      postInvalidate();
   }

   public ColorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      // LinearLayout normally skips onDraw when it has no background, so the custom painting would
      // never run without this.
      setWillNotDraw(false);
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorLinearLayout, defStyle, 0);
      int n = a.getIndexCount();

      for (int i = 0; i < n; i++) {
         int attr = a.getIndex(i);
         if (attr == R.styleable.ColorLinearLayout_cllBackground) {
            ctvBackgroundColor = a.getColor(attr, Color.WHITE);
         } else if (attr == R.styleable.ColorLinearLayout_cllCornerSize) {
            mCornerSize = a.getDimensionPixelSize(attr, 0);
         }
         // 读取边框色
         if (attr == R.styleable.ColorLinearLayout_cllBorderColor) {
            cllBorderColor = a.getColor(attr, Color.WHITE);
         }
         // 读取边框尺寸
         if (attr == R.styleable.ColorLinearLayout_cllBorderWidth) {
            cllBorderWidth = a.getDimensionPixelSize(attr, 0);
         }
      }
      // The TypedArray is recycled once all attributes have been read into fields.
      a.recycle();
      mtitleBound = new Rect();
      paint = new Paint(Paint.FILTER_BITMAP_FLAG);//创建一个画笔
      paint.setAntiAlias(true);
      paint.setColor(ctvBackgroundColor);

      paint2 = new Paint(Paint.FILTER_BITMAP_FLAG);//创建一个画笔
      paint2.setColor(cllBorderColor);
      paint2.setAntiAlias(true);
      paint2.setStrokeWidth(cllBorderWidth);
      paint2.setStyle(Paint.Style.STROKE);
   }

   /**
    * Recreates both paints from the current field values, so later color or width changes take
    * effect.
    */
   private void init() {
      paint = new Paint(Paint.FILTER_BITMAP_FLAG);//创建一个画笔
      paint.setAntiAlias(true);
      paint.setColor(ctvBackgroundColor);

      paint2 = new Paint(Paint.FILTER_BITMAP_FLAG);//创建一个画笔
      paint2.setColor(cllBorderColor);
      paint2.setAntiAlias(true);
      paint2.setStrokeWidth(cllBorderWidth);
      paint2.setStyle(Paint.Style.STROKE);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // Both rectangles share the same bounds but are separate objects, one filled and one
      // stroked.
      rec = new RectF(cllBorderWidth * 1.0f / 2, cllBorderWidth * 1.0f / 2, getMeasuredWidth() - cllBorderWidth * 1.0f / 2, getMeasuredHeight() - cllBorderWidth * 1.0f / 2);
      rec2 = new RectF(cllBorderWidth * 1.0f / 2, cllBorderWidth * 1.0f / 2, getMeasuredWidth() - cllBorderWidth * 1.0f / 2, getMeasuredHeight() - cllBorderWidth * 1.0f / 2);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      // A zero stroke width would draw a hairline, so the border is skipped entirely when the
      // width is 0.
      if (cllBorderWidth != 0) {
         canvas.drawRoundRect(rec, mCornerSize, mCornerSize, paint);

         // 画边框
         canvas.drawRoundRect(rec2, mCornerSize, mCornerSize, paint2);
      } else {
         canvas.drawRoundRect(rec, mCornerSize, mCornerSize, paint);
      }
      // This runs after the fill, so anything LinearLayout draws lands on top of it. Children are
      // drawn later, in dispatchDraw.
      super.onDraw(canvas);
   }
}
