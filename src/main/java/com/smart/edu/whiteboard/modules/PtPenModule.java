/*
 * Draws strokes from an external pen whose coordinates come in a pWidth by pHeight space. input
 * moves itself to the main thread, maps the point and pressure onto the panel's size through
 * convertPoint according to scaleFlags, and tracks the pressed state: a press starts a PtPenStep,
 * further pressed input extends it, and a release adds it to the recorded steps. Once active()
 * registers the module as a mask module, OnUpdateCurrentDraw shows either the live stroke or a
 * translucent hover dot at the last mapped point. Touch events are declined.
 */
package com.smart.edu.whiteboard.modules;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.smart.edu.whiteboard.core.DrawPanel;
import com.smart.edu.whiteboard.core.DrawTool;
import com.smart.edu.whiteboard.core.SubModule;
import com.smart.edu.whiteboard.modules.pt_pen.PtPenStep;

public class PtPenModule extends SubModule {
    /**
     * Bit 0 keeps the aspect ratio, bits 1 to 3 choose the fitted axis, and 0x10, 0x20 and 0x40
     * choose alignment; left and top are zero, so they are the default.
     */
    public static final int SCALE_FILL = 0x00,
            SCALE_FIXED_RATIO = 0x01,
            SCALE_BY_WIDTH = 0x02,
            SCALE_BY_HEIGHT = 0x04,
            SCALE_BY_AUTO = 0x08,
            SCALE_ALIGN_LEFT = 0x00,
            SCALE_ALIGN_TOP = 0x00,
            SCALE_ALIGN_RIGHT = 0x10,
            SCALE_ALIGN_BOTTOM = 0x20,
            SCALE_ALIGN_CENTER = 0x40;
    private int penColor = Color.BLACK,
            hoverRadius = 7;
    private float penWidthScale = 1;
    /**
     * isPressed remembers the last input's press state so transitions can be detected; isActive
     * mirrors the mask-module registration.
     */
    private boolean isPressed = false, isActive;
    private int scaleFlags = SCALE_FIXED_RATIO | SCALE_BY_AUTO | SCALE_ALIGN_CENTER;

    private PtPenStep currentStep;
    private final  Paint hoverPaint = new Paint();
    /**
     * Shared output of convertPoint: it holds the last mapped point, which both new stroke points
     * and the hover dot read.
     */
    private final  PointF tmp = new PointF();

    @Override
    public void OnInit(@NonNull DrawPanel panel, @NonNull DrawTool savedCanvas, @NonNull DrawTool currentCanvas, @NonNull Context context) {
        super.OnInit(panel, savedCanvas, currentCanvas, context);
        // Keeps the pen's RGB and sets the alpha to 0x33, about 20% opacity; setColor applies the
        // same rule.
        hoverPaint.setColor((penColor & 0x00ffffff) | 0x33000000);
        hoverPaint.setStyle(Paint.Style.FILL);
        hoverPaint.setAntiAlias(true);
        hoverPaint.setDither(true);
    }

    public void active() {
        if (isActive) {
            return;
        }
        isActive = true;
        // The guard keeps the module from being registered as a mask module twice.
        mDrawPanel.addSubMaskModule(this);
    }

    public void deActive() {
        if (!isActive) {
            return;
        }
        isActive = false;
        mDrawPanel.removeSubMaskModule(this);
    }

    public void setColor(@ColorInt int color) {
        this.penColor = color;
        hoverPaint.setColor((penColor & 0x00ffffff) | 0x33000000);
    }

    public void setHoverRadius(int hoverRadius) {
        this.hoverRadius = hoverRadius;
    }

    public void setPenWidthScale(float penWidthScale) {
        this.penWidthScale = penWidthScale;
    }

    @Override
    public void OnDraw(long stepId) {
        PtPenStep step = (PtPenStep) getStep(stepId);
        if (step != null) {
            step.drawSelf(panelSavedCanvas);
        }
    }

    public void setScaleFlags(int scaleFlags) {
        this.scaleFlags = scaleFlags;
    }

    public void input(float x, float y, boolean isPressed, float pWidth, float pHeight, float pressure, float duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            float finalPressure = pressure;
            // Input from another thread is re-posted to the panel and processed later on the main
            // thread.
            mDrawPanel.post(() -> input(x, y, isPressed, pWidth, pHeight, finalPressure, duration));
            return;
        }
        float finalPressure;
        // The mapping target is the panel's current size in pixels.
        int tWidth = mDrawPanel.getWidth(),
                tHeight = mDrawPanel.getHeight();
        finalPressure = convertPoint(x, y, pWidth, pHeight, tWidth, tHeight, pressure);
        finalPressure *= penWidthScale;
        // A release after a press commits the stroke; a release while already released only
        // refreshes, so the hover dot follows the pen.
        if (!isPressed) {
            if (this.isPressed) {
                this.isPressed = false;
                if (currentStep != null) {
                    addStep(currentStep);
                    currentStep = null;
                }
            } else {
                mDrawPanel.updateCurrentDraw();

            }
        } else {
            if (!this.isPressed) {
                this.isPressed = true;
                currentStep = new PtPenStep(this, tmp.x, tmp.y, finalPressure);
                currentStep.setColor(penColor);
            } else {
                // currentStep was created at the press transition, so it is the stroke in progress
                // here.
                currentStep.move(tmp.x, tmp.y, finalPressure);
            }
            mDrawPanel.updateCurrentDraw();
        }
    }

    private float convertPoint(float x, float y, float pWidth, float pHeight, float tWidth, float tHeight, float pressure) {
        if ((scaleFlags & SCALE_FIXED_RATIO) != 0) {
            // Extracts bits 1 to 3: SCALE_BY_WIDTH gives 1 and SCALE_BY_HEIGHT gives 2;
            // SCALE_BY_AUTO or any other value picks the axis from the aspect ratios.
            int scaleBy = (scaleFlags & 0x0e) >> 1;
            if (scaleBy != 1 && scaleBy != 2) {
                // A relatively wider source fits the width; for example a 200 by 100 pad on a 1000
                // by 1000 panel has ratio 2 against 1, so scale is 5, yDis is 500, and centering
                // adds 250 to y.
                float sRatio = pWidth / pHeight;
                float dRatio = tWidth / tHeight;
                if (sRatio > dRatio) {
                    scaleBy = 1;
                } else {
                    scaleBy = 2;
                }
            }
            float scale = 1f;
            float xDis = 0;
            float yDis = 0;
            switch (scaleBy) {
                case 1:
                    scale = tWidth / pWidth;
                    yDis = tHeight - pHeight * scale;
                    break;

                case 2:
                    scale = tHeight / pHeight;
                    xDis = tWidth - pWidth * scale;
                    break;
            }
            // Pressure is multiplied by the same factor, so stroke width follows the mapping.
            pressure *= scale;
            tmp.x = x * scale;
            tmp.y = y * scale;
            // Centering overrides the right and bottom flags and splits the leftover space evenly
            // on both sides.
            boolean alignCenter = (scaleFlags & SCALE_ALIGN_CENTER) > 0;
            if (!alignCenter) {
                if ((scaleFlags & SCALE_ALIGN_RIGHT) > 0) {
                    tmp.x += xDis;
                }
                if ((scaleFlags & SCALE_ALIGN_BOTTOM) > 0) {
                    tmp.y += yDis;
                }
            } else {
                tmp.x += xDis / 2;
                tmp.y += yDis / 2;
            }
        } else {
            // Without a fixed ratio each axis is stretched on its own, and pressure uses the mean
            // factor; for example 200 by 100 onto 1000 by 1000 gives factors 5 and 10 and
            // multiplies pressure by 7.5.
            tmp.x = x * tWidth / pWidth;
            tmp.y = y * tHeight / pHeight;
            pressure = pressure * (tWidth / pWidth + tHeight / pHeight) / 2;
        }
        return pressure;
    }

    @Override
    public boolean OnTouchEvent(DrawPanel.WBMotionEvent event) {
        return false;
    }

    private void drawHover(DrawTool canvas) {
        canvas.drawCircle(tmp.x, tmp.y, hoverRadius, hoverPaint);
    }

    private void drawCurrentStep(DrawTool canvas) {
        if (currentStep != null) {
            currentStep.drawSelf(canvas);
        }
    }

    @Override
    public void OnUpdateCurrentDraw() {
        // Nothing is drawn until active() has registered the module.
        if (!isActive) {
            return;
        }

        if (isPressed) {
            drawCurrentStep(panelCurrentCanvas);
        } else {
            drawHover(panelCurrentCanvas);
        }
    }
}
