/*
 * Draws one dashed line through the centre of the view, vertical or horizontal by the orientation
 * attribute, with a stroke as thick as the view's cross dimension so the dashes fill it. The
 * three-argument constructor reads the attributes, initPaint builds the paint from them,
 * onSizeChanged sets the stroke width and onDraw draws the line.
 */
package edu.jalnevan.view_lib.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import edu.jalnevan.view_lib.R;

public class DashView extends View {

  /**
   * Compared only with LinearLayout.VERTICAL; every other value draws horizontally.
   */
  private int orientation = LinearLayout.VERTICAL;
  /**
   * Pixel length of each dash, with dashCap as the gap after it; with 4 and 2 the pattern repeats
   * every 6 pixels.
   */
  private int dashWidth = 1;
  private int dashCap = 1;
  private int dashColor = Color.BLACK;

  private final Paint paint = new Paint();

  public DashView(Context context) {
    super(context);
    initPaint();
  }

  /**
   * Attributes are read only when attrs is present; otherwise the field defaults stay.
   */
  public DashView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    if (attrs != null) {
      final TypedArray array = context.getTheme()
          .obtainStyledAttributes(attrs, R.styleable.DashView, defStyleAttr, 0);
      orientation = array.getInteger(R.styleable.DashView_orientation, LinearLayout.VERTICAL);
      dashWidth = array.getDimensionPixelSize(R.styleable.DashView_dash_width, 1);
      dashCap = array.getDimensionPixelSize(R.styleable.DashView_dash_cap, 1);
      dashColor = array.getColor(R.styleable.DashView_dash_color, Color.BLACK);
      array.recycle();
    }
    initPaint();
  }

  public DashView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Has to run after the attributes are read, since the colour and dash pattern are copied into
   * the paint here and not read again. Antialiasing is off so dash edges are not blended.
   */
  private void initPaint() {
    paint.setAntiAlias(false);
    paint.setDither(false);
    paint.setColor(dashColor);
    paint.setStyle(Paint.Style.STROKE);
    paint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashCap}, 0.0f));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The stroke is as wide as the view (as tall for horizontal), so centred on the midline it
    // covers the whole view.
    if (orientation == LinearLayout.VERTICAL) {
      paint.setStrokeWidth(w);
    } else {
      paint.setStrokeWidth(h);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (orientation == LinearLayout.VERTICAL) {
      final float hX = getWidth() * 0.5f;
      canvas.drawLine(hX, 0f, hX, getHeight(), paint);
    } else {
      final float hY = getHeight() * 0.5f;
      canvas.drawLine(0f, hY, getWidth(), hY, paint);
    }
  }
}
