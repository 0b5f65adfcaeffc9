/*
 * Records one pen stroke as a list of points, each with a position and force, plus a stroke color.
 * The constructor stores the first point, move and up append later points while dropping ones that
 * barely moved, and drawSelf renders the list as line segments on a DrawTool. writeExternal and
 * readExternal persist the color and then the point list after the base step's data, and they must
 * keep this order.
 */
package com.smart.edu.whiteboard.modules.pt_pen;

import android.graphics.Paint;

import com.smart.edu.whiteboard.core.DrawTool;
import com.smart.edu.whiteboard.core.SubModule;
import com.smart.edu.whiteboard.core.SubModuleStep;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class PtPenStep extends SubModuleStep {
    private int color;
    private List<PointItem> items;

    public PtPenStep() {
        items = new ArrayList<>();
    }

    public PtPenStep(SubModule subModule, float x, float y, float force) {
        super(subModule);
        items = new ArrayList<>();
        items.add(new PointItem(x, y, force));
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Drops a point when it is under one pixel from the last kept point on both axes, or when
     * forceScale is below 0.1. For a last point at (10, 10), the point (10.5, 10.8) is dropped,
     * while (11, 10.5) is kept because a difference of exactly 1 is not under 1.
     */
    public void move(float x, float y, float forceScale) {
        PointItem lastItem = items.get(items.size() - 1);

        //进行节点优化
        if (Math.abs(lastItem.getX() - x) < 1 && Math.abs(lastItem.getY() - y) < 1) {
            return;
        }
        if (forceScale < 0.1f) return;
        items.add(new PointItem(x, y, forceScale));
    }

    /**
     * Unlike move, this keeps the final point whatever its force, so only the one-pixel closeness
     * test can drop it.
     */
    public void up(float x, float y, float forceScale) {
        PointItem lastItem = items.get(items.size() - 1);

        //进行节点优化
        if (Math.abs(lastItem.getX() - x) < 1 && Math.abs(lastItem.getY() - y) < 1) {
            return;
        }
        items.add(new PointItem(x, y, forceScale));
    }

    private Paint tmpPaint;

    /**
     * The paint is built once, on the first draw, with the color set at that time. writeExternal
     * does not write it, so it is rebuilt after reading. A single point is drawn as a dot, and
     * otherwise each segment runs from the previous point to the current one with the current
     * point's width.
     */
    public void drawSelf(DrawTool canvas) {
        if (tmpPaint == null) {
            tmpPaint = new Paint();
            tmpPaint.setColor(color);
            tmpPaint.setStyle(Paint.Style.STROKE);
            tmpPaint.setAntiAlias(true);
            tmpPaint.setDither(true);
            tmpPaint.setStrokeJoin(Paint.Join.ROUND);
            tmpPaint.setStrokeCap(Paint.Cap.ROUND);
        }
        PointItem lastItem = items.get(0);
        if (items.size() == 1) {
            //单点绘制
            tmpPaint.setStrokeWidth(lastItem.getWidth());
            canvas.drawPoint(lastItem.getX(), lastItem.getY(), tmpPaint);
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            PointItem pointItem = items.get(i);
            tmpPaint.setStrokeWidth(pointItem.getWidth());
            canvas.drawLine(lastItem.getX(), lastItem.getY(), pointItem.getX(), pointItem.getY(), tmpPaint);
            lastItem = pointItem;
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeInt(this.color);
        out.writeObject(this.items);
    }

    @Override
    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
        super.readExternal(in);
        this.color = in.readInt();
        this.items = (List<PointItem>) in.readObject();
    }
}
