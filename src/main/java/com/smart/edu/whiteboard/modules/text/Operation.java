/*
 * Represents one text box on the whiteboard: its text, its style, its wrapped lines and the
 * rectangle it occupies. Setting the text keeps it as one line, sizes the rectangle from the
 * measured bounds, then asks the TransformModule to take control. While the step is controlled,
 * the transform callbacks move the rectangle and scale it, and scaling re-wraps the text to the
 * new width. onDone and onDelete end control and then either store or drop the step in its
 * sub-module, and if control is refused the step is marked done and added at once. The state is
 * saved field by field, with the rectangle carried as marshalled Parcel bytes.
 */
package com.smart.edu.whiteboard.modules.text;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.util.Size;

import androidx.annotation.Nullable;

import com.smart.edu.whiteboard.core.DrawTool;
import com.smart.edu.whiteboard.core.Rotate;
import com.smart.edu.whiteboard.core.Scale;
import com.smart.edu.whiteboard.core.SubModule;
import com.smart.edu.whiteboard.core.SubModuleStep;
import com.smart.edu.whiteboard.core.Translate;
import com.smart.edu.whiteboard.modules.TransformModule;
import com.smart.edu.whiteboard.modules.transform.AnyTransform;
import com.smart.edu.whiteboard.modules.transform.TransformAble;
import com.smart.edu.whiteboard.util.DataUtil;
import com.smart.edu.whiteboard.util.ScreenUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class Operation extends SubModuleStep implements AnyTransform {
    private RectF area = new RectF();
    private TextStatus status;
    private String currentText;
    /**
     * Set when requireControl is granted control and cleared by onBeControlled; onDone and
     * onDelete both branch on it.
     */
    private boolean isRequireControlMode = false;
    public boolean isDone;
    public boolean drawAble = true;//对象不删除只不显示
    private ArrayList<String> currentTextSplit = new ArrayList<>();

    public Operation() {
    }

    public Operation(SubModule subModule, PointF point, TextStatus status) {
        super(subModule);
        this.status = status;
        this.currentText = "";
        area.left = point.x;
        area.top = point.y;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeBoolean(this.isDone);
        out.writeBoolean(this.drawAble);
        out.writeObject(status);
        out.writeUTF(currentText);
        out.writeObject(currentTextSplit);
        // The RectF goes through a Parcel, and its marshalled bytes are handed to DataUtil.
        // readExternal must read every field back in exactly this order.
        Parcel parcel = Parcel.obtain();
        area.writeToParcel(parcel, 0);
        DataUtil.writeBytes(out, parcel.marshall());
        parcel.recycle();
    }

    @Override
    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
        super.readExternal(in);
        this.isDone = in.readBoolean();
        this.drawAble = in.readBoolean();
        this.status = (TextStatus) in.readObject();
        this.currentText = in.readUTF();
        this.currentTextSplit = (ArrayList<String>) in.readObject();
        byte[] bytes = DataUtil.readBytes(in);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, so it is rewound before the
        // rectangle is read back.
        parcel.setDataPosition(0);
        this.area = new RectF();
        this.area.readFromParcel(parcel);
        parcel.recycle();
    }

    public String getCurrentText() {
        return currentText;
    }

    /**
     * 设置文本，进行文本拆分计算
     * 拆分后开启控制模式
     * @param currentText 当前文本
     */
    public void setCurrentText(String currentText) {
        this.currentText = currentText;
        // Passing null keeps the whole text as one line. calculateArea needs this split to size
        // the rectangle, and control is requested only once that size is known.
        splitString(null);
        calculateArea();
        requireControl();
    }

    /**
     * 进入控制模式
     */
    private void requireControl() {
        // The text size becomes the transform module's minimum distance on both axes. When no
        // module exists or requireOptionMe returns false, the step is finished at once and added
        // to its sub-module.
        TransformModule transformModule = (TransformModule) getSubModule().getDrawPanel().getSubModule(TransformModule.class);
        if (transformModule != null) {
            transformModule.setMinDistanceX(status.getTextSize());
            transformModule.setMinDistanceY(status.getTextSize());
        }
        if (transformModule != null && transformModule.requireOptionMe(this)) {
            getSubModule().setBeControlled(true, transformModule);
            isRequireControlMode = true;
        } else {
            isDone = true;
            getSubModule().addStep(this);
        }
    }

    /**
     * 进行文本拆分
     * @param maxWidth 最大宽度 为空时不进行拆分
     */
    private void splitString(@Nullable RectF maxWidth) {
        currentTextSplit.clear();
        Rect tmpRect = new Rect();
        Paint paint = status.getPaint();
        // Only whether the argument is null matters here, because the wrap width always comes from
        // area.
        if (maxWidth == null) {
            currentTextSplit.add(currentText);
        } else {
            findLine(tmpRect, 0, paint);
        }
    }

    /**
     * Appends the lines of currentText from start onward, wrapping at area's width. If the rest
     * fits, it becomes the last line. Otherwise the prefix grows until its bounds reach the width,
     * and the line ends just before the character that reached it, keeping at least one character
     * so each recursion advances. If each glyph measures 30 and the width is 100, abcde gives abc
     * (abcd reaches 120) and then de (60).
     */
    private void findLine(Rect tmpRect, int start, Paint paint) {
        int end = 0;
        paint.getTextBounds(currentText, start, currentText.length(), tmpRect);
        if (tmpRect.width() <= area.width()) {
            currentTextSplit.add(currentText.substring(start));
            return;
        }
        for (int i = start + 1; i < currentText.length(); i++) {
            paint.getTextBounds(currentText, start, i + 1, tmpRect);
            if (tmpRect.width() >= area.width()) {
                end = Math.max(start + 1, i);
                currentTextSplit.add(currentText.substring(start, end));
                break;
            }
        }
        if (end > 0) {
            if (end < currentText.length()) {
                findLine(tmpRect, end, paint);
            }
        } else {
            currentTextSplit.add(currentText.substring(start));
        }
    }

    /**
     * The width is the widest line's bound width, and the height is the sum of every line's bound
     * height.
     */
    private Size calculateSize() {
        int w = 0;
        int h = 0;
        Rect tmp = new Rect();
        Paint paint = status.getPaint();
        for (String string : currentTextSplit) {
            paint.getTextBounds(string, 0, string.length(), tmp);
            if (tmp.width() > w) {
                w = tmp.width();
            }
            h += tmp.height();
        }
        return new Size(w, h);
    }

    /**
     * Keeps the top-left corner fixed and sets the right and bottom edges from the measured size.
     */
    private void calculateArea() {
        Size size = calculateSize();
        area.right = area.left + size.getWidth();
        area.bottom = area.top + size.getHeight();
    }

    public void drawSelf(DrawTool canvas) {
        Rect tmpRect = new Rect();
        Paint paint = status.getPaint();
        int line = 0;
        int offset = 0;
        for (String str : currentTextSplit) {
            paint.getTextBounds(str, 0, str.length(), tmpRect);
            int h = tmpRect.height();
            // tmpRect.top is negative above the baseline, so subtracting it puts the glyph top at
            // area.top plus the heights of the earlier lines.
            canvas.drawText(str, area.left + tmpRect.left, area.top + offset - tmpRect.top, area, getRotate().radian, paint);
            offset += h;
            line++;
        }
    }

    @Override
    public void onDraw(DrawTool canvas) {
        drawSelf(canvas);
    }

    @Override
    public void onBeControlled() {
        isRequireControlMode = false;
    }

    @Override
    public RectF onRequirePosition() {
        // Recomputes the box from the current lines first, so after a scale the returned rectangle
        // is the measured text extent, not the scaled corners.
        calculateArea();
        return area;
    }

    @Override
    public Rotate onRequireRotate() {
        return getRotate();
    }

    @Override
    public Translate onRequireTranslate() {
        return getTranslate();
    }

    @Override
    public Scale onRequireScale() {
        return getScale();
    }

    @Override
    public int onRequireStrokeWidth() {
        return ScreenUtil.dp2px(2);
    }

    /**
     * Allows horizontal scaling only, with no rotation and no vertical scaling.
     */
    @Override
    public TransformAble onRequireTransformAble() {
        TransformAble transformAble = new TransformAble();
        transformAble.setRotate(false);
        transformAble.setYScale(false);
        transformAble.setXScale(true);
        return transformAble;
    }

    @Override
    public void onScale(PointF center, float sx, float sy) {
        PointF l = new PointF(area.left, area.top);
        PointF r = new PointF(area.right, area.bottom);
        l = DrawTool.scalePoint(l, center, sx, sy);
        r = DrawTool.scalePoint(r, center, sx, sy);
        area.left = l.x;
        area.top = l.y;
        area.right = r.x;
        area.bottom = r.y;
        splitString(area);
    }

    @Override
    public void onRotate(Rotate rotate) {
    }

    @Override
    public void onTranslate(Translate translate) {
        area.left += translate.dx;
        area.right += translate.dx;
        area.top += translate.dy;
        area.bottom += translate.dy;
    }

    @Override
    public void onDelete() {
        //退出控制模式 取消自己
        getSubModule().setBeControlled(false, null);
        // A step still in control mode was never added to the sub-module, so it is kept but
        // hidden; otherwise it is removed.
        if (isRequireControlMode) {
            isDone = true;
            drawAble = false;
        } else {
            getSubModule().removeStep(this);
        }
    }

    @Override
    public void onDone() {
        //退出控制模式 保存自己
        getSubModule().setBeControlled(false, null);
        // Only a step still in control mode is added here, because in the refused case
        // requireControl already added it.
        if (isRequireControlMode) {
            isDone = true;
            getSubModule().addStep(this);
        }
    }
}
