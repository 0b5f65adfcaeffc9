/*
 * Animated row of vertical bars, centred horizontally. Each bar's height rises and falls over its
 * own duration, offset by its own delay. A java.util.Timer ticks every 41 ms while the view has
 * bars and is attached and visible: it advances timeCount and calls postInvalidate. onDraw then
 * walks the Line list and sizes each bar from timeCount. checkRunning starts the timer, and the
 * timer task cancels itself once any of those conditions fails; both share the view's lock, so at
 * most one timer exists.
 */
package edu.jalnevan.view_lib.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.custom_view.line_anime_view.Line;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LineAnimeView extends View {
    private final List<Line> lines = new ArrayList<>();
    /**
     * Running timer or null; created and cleared only while holding the view's lock.
     */
    private Timer loopTimer = null;
    private int drawLeft = 0, drawTop = 0, drawHeight = 0;
    private final RectF drawRect = new RectF();
    private final Paint paint = new Paint();
    /**
     * Animation clock in milliseconds, advanced 41 per tick on the timer thread and reset on
     * attach.
     */
    private long timeCount;
    @ColorInt
    private int backgroundColor = Color.WHITE;
    private int defaultLineCount = 5, defaultLineWidth = 3, defaultLineDis = 4, defaultDuration = 600, defaultDelay = 100;
    private boolean defaultLineRound = true;

    //region [share code]

    public LineAnimeView(Context context) {
        // Reads no attributes and creates no default bars, so nothing animates until AddLine is
        // called.
        super(context);
    }

    public LineAnimeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineAnimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets onDraw run for this view.
        setWillNotDraw(false);
        setAlpha(0.999f);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        TypedArray attr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LineAnimeView, defStyleAttr, 0);
        backgroundColor = attr.getColor(R.styleable.LineAnimeView_backgroundColor, backgroundColor);
        defaultLineCount = attr.getInt(R.styleable.LineAnimeView_defaultLineCount, defaultLineCount);
        // Without the attribute, the defaults 3 and 4 are used directly as pixels; attribute
        // values are converted to pixels.
        defaultLineWidth = attr.getDimensionPixelSize(R.styleable.LineAnimeView_defaultLineWidth, defaultLineWidth);
        defaultLineDis = attr.getDimensionPixelSize(R.styleable.LineAnimeView_defaultLineDistance, defaultLineDis);
        defaultLineRound = attr.getBoolean(R.styleable.LineAnimeView_defaultLineRound, defaultLineRound);
        defaultDuration = attr.getInt(R.styleable.LineAnimeView_defaultDuration, defaultDuration);
        defaultDelay = attr.getInt(R.styleable.LineAnimeView_defaultDelay, defaultDelay);
        attr.recycle();

        initData();
    }


    private void initData() {
        for (int i = 1; i <= defaultLineCount; i++) {
            Line item = new Line();
            item.setWidth(defaultLineWidth);
            item.setDis(defaultLineDis);
            item.setDuration(defaultDuration);
            // Staggers the bars: the defaults give delays of 100, 200, 300, 400 and 500 ms.
            item.setDelay(defaultDelay * i);
            item.setRound(defaultLineRound);
            lines.add(item);
        }
        refreshLeft();
    }

    private void refreshLeft() {
        int w = 0;
        for (Line one : lines) {
            w += one.getDis() * 2 + one.getWidth();
        }
        // Each bar takes 2 * dis + width: five bars of width 3 and distance 4 take 55 px, so a 200
        // px view starts at 72. Before layout the width is 0, and onSizeChanged recomputes this
        // value.
        drawLeft = (getWidth() - w) / 2;
    }

    //endregion

    //region [share code]

    /**
     * clear all custom lines
     */
    public void clearLine() {
        // The timer keeps running here; its next tick sees the empty list and cancels itself.
        lines.clear();
    }

    /**
     * @param line add a new custom line
     */
    public void AddLine(Line line) {
        // Width and distance of an added line are taken as dp, unlike the defaults: at density 2,
        // a distance of 4 becomes 8.
        line.setDis(dip2px(line.getDis()));
        line.setWidth(dip2px(line.getWidth()));
        lines.add(line);
        refreshLeft();
        checkRunning();
    }

    protected int dip2px(int dip) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * @param line remove a line
     */
    public void RemoveLine(Line line) {
        lines.remove(line);
        refreshLeft();
    }

    private void drawOne(Canvas c, Line line) {
        // Duration 600, delay 100 and timeCount 250 give process 150 and percent 0.25.
        long process = (timeCount - line.getDelay()) % line.getDuration();
        float percent = (float) process / line.getDuration();
        // Folds the phase so the height grows to half of drawHeight at mid-cycle, then shrinks
        // back.
        if (percent > 0.5f) {
            percent = 1 - percent;
        }

        // Gap before the bar here, then width plus gap after it, matching the 2 * dis + width used
        // by refreshLeft.
        drawRect.left += line.getDis();
        drawRect.right = drawRect.left + line.getWidth();
        float drawH = drawHeight * percent;
        // Centres the bar vertically: drawHeight 100 with percent 0.25 gives a bar 25 px tall
        // starting 37.5 px below drawTop.
        drawRect.top = drawTop + (drawHeight - drawH) * 0.5f;
        drawRect.bottom = drawRect.top + drawH;
        float r = line.getWidth() * 0.5f;
        int color = line.getColor();
        // A colour of 0 always means the view's background colour.
        if (color == 0) color = backgroundColor;
        paint.setColor(color);

        if (line.isRound())
            c.drawRoundRect(drawRect, r, r, paint);
        else
            c.drawRect(drawRect, paint);

        drawRect.left += line.getWidth() + line.getDis();
    }

    private synchronized void checkRunning() {
        // Starts nothing if a timer already runs, or if there are no bars, or if the view is
        // detached or not visible.
        if (loopTimer != null) return;
        if (lines.size() == 0 || !isAttachedToWindow() || getVisibility() != View.VISIBLE) return;
        paint.setStyle(Paint.Style.FILL);
        loopTimer = new Timer();
        // 41 ms between ticks, about 24 frames per second.
        final int interval = 41;
        loopTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Re-checks the start conditions on the timer thread under the same lock, and
                // clears loopTimer so a later checkRunning can start a new timer.
                synchronized (LineAnimeView.this) {
                    if (lines.size() == 0 || !isAttachedToWindow() || getVisibility() != View.VISIBLE) {
                        loopTimer.cancel();
                        loopTimer = null;
                        return;
                    }
                }

                // Wraps the clock back to 0 before it can overflow.
                if (timeCount >= Long.MAX_VALUE - 10) timeCount = 0;

                // Schedules onDraw on the UI thread from this background thread.
                postInvalidate();
                timeCount += interval;
            }
        }, 0, interval);
    }

    //endregion

    //region [share code]

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawTop = getPaddingTop();
        // Bars use the height inside the vertical padding; horizontal centring ignores padding.
        drawHeight = h - drawTop - getPaddingBottom();
        refreshLeft();
        checkRunning();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only restarts the timer; stopping is left to the timer's own check.
        if (visibility == VISIBLE) checkRunning();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the clock so the bars rise again in their staggered order.
        timeCount = 0;
        checkRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset on each frame because drawOne moves the left edge forward bar by bar.
        drawRect.left = drawLeft;
        for (Line one : lines) {
            drawOne(canvas, one);
        }
    }

    //endregion
}
