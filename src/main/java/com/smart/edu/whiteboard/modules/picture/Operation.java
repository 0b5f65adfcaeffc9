/*
 * Places a picture file on the whiteboard as an undoable, transformable step. The constructor
 * decodes the file, fits the bitmap inside the draw panel with top and bottom padding, and then
 * offers itself to the transform module. If that module takes control, the step is added to the
 * sub-module only when onDone runs; otherwise it is added at once. The transform callbacks change
 * the shared position rectangle and rotation, and drawSelf draws the bitmap into that rectangle.
 * Serialization stores the path, position and flags, and the bitmap is decoded again from the path
 * when it is drawn.
 */
package com.smart.edu.whiteboard.modules.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.smart.edu.whiteboard.core.DrawPanel;
import com.smart.edu.whiteboard.core.DrawTool;
import com.smart.edu.whiteboard.core.Rotate;
import com.smart.edu.whiteboard.core.Scale;
import com.smart.edu.whiteboard.core.SubModule;
import com.smart.edu.whiteboard.core.SubModuleStep;
import com.smart.edu.whiteboard.core.Translate;
import com.smart.edu.whiteboard.modules.PictureModule;
import com.smart.edu.whiteboard.modules.TransformModule;
import com.smart.edu.whiteboard.modules.transform.AnyTransform;
import com.smart.edu.whiteboard.modules.transform.TransformAble;
import com.smart.edu.whiteboard.util.DataUtil;
import com.smart.edu.whiteboard.util.ScreenUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Operation extends SubModuleStep implements AnyTransform {
    private PictureModule pictureModule;
    private String filePath;
    private Bitmap mBitmap;
    private Paint mPaint;
    private RectF position;
    /**
     * True once the picture is committed as a step, or has been dismissed during placement.
     */
    public boolean isDone = false;
    /**
     * Cleared when the picture is deleted during placement.
     */
    public boolean drawAble = true;
    private int paddingTop = 50;
    private int paddingBottom = 100;
    /**
     * True while the transform module is placing a new picture that has not yet been added as a
     * step.
     */
    private boolean isRequireControlMode = false;

    public Operation() {
    }

    public Operation(SubModule subModule, String path) {
        super(subModule);
        filePath = path;
        pictureModule = (PictureModule) subModule;
        readBitmap();
        // On a decode failure readBitmap has already run onDelete, so position stays unset and no
        // control is requested.
        if (mBitmap == null) {
            return;
        }
        paddingTop = ScreenUtil.dp2px(paddingTop);
        paddingBottom = ScreenUtil.dp2px(paddingBottom);

        // fit the picture into the panel, keeping its aspect ratio
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        DrawPanel panel = getSubModule().getDrawPanel();
        int width = panel.getWidth();
        int height = panel.getHeight();
        // The target box keeps the panel's aspect ratio. For a 1000x800 panel with 50 and 100 px
        // padding: newHeight 650, newWidth 812.5 and paddingLeftRight 93.75.
        float newHeight = height - paddingTop - paddingBottom;
        float newWidth = width * (newHeight / height);
        float paddingLeftRight = (width - newWidth) / 2;
        // A 2000x1000 image (ratio 2 > 1.25) is limited by width: scale 0.40625, height 406.25 and
        // half 196, giving (93.75, 196, 906.25, 604), centred in the full panel height.
        if (((float) w / (float) h) > (newWidth / newHeight)) {
            float scale = newWidth / w;
            float sH = h * scale;
            int half = (int) ((height - sH) * 0.5f);
            position = new RectF(paddingLeftRight, half, width - paddingLeftRight, height - half);
        } else {
            float scale = newHeight / h;
            float sW = w * scale;
            int half = (int) ((width - sW) * 0.5f);
            position = new RectF(half, paddingTop, width - half, height - paddingBottom);
        }
        requireControl();
    }

    private void readBitmap() {
        mBitmap = BitmapFactory.decodeFile(filePath);
        if (mBitmap == null) {
            onDelete();
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeUTF(filePath);
        // The RectF is written through a Parcel and stored as a length-prefixed byte block.
        // readExternal must read the same fields in the same order.
        Parcel parcel = Parcel.obtain();
        position.writeToParcel(parcel, 0);
        DataUtil.writeBytes(out, parcel.marshall());
        parcel.recycle();
        // The bitmap itself is not written; drawSelf decodes it again from filePath after loading.
        out.writeBoolean(isDone);
        out.writeBoolean(drawAble);
    }

    @Override
    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
        super.readExternal(in);
        filePath = in.readUTF();
        byte[] bytesPosition = DataUtil.readBytes(in);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytesPosition, 0, bytesPosition.length);
        // unmarshall leaves the read position at the end of the data, so it is reset to the start
        // before readFromParcel.
        parcel.setDataPosition(0);
        position = new RectF();
        position.readFromParcel(parcel);
        parcel.recycle();
        isDone = in.readBoolean();
        drawAble = in.readBoolean();
    }

    private void requireControl() {
        TransformModule transform = (TransformModule) getSubModule()
                .getDrawPanel().getSubModule(TransformModule.class);
        // When the transform module accepts, the sub-module is handed to it and adding the step
        // waits for onDone or onDelete.
        if (transform != null && transform.requireOptionMe(this)) {
            getSubModule().setBeControlled(true, transform);
            isRequireControlMode = true;
        } else {
            isDone = true;
            getSubModule().addStep(this);
        }
    }


    /****************************************Transform*******************************************/
    @Override
    public void onBeControlled() {
        isRequireControlMode = false;
    }

    @Override
    public RectF onRequirePosition() {
        // Normalizes the rectangle's direction and returns the bounding box of it rotated about
        // its own centre, for the transform module's frame.
        RectF pos = DrawTool.adjustDirection(position);
        return DrawTool.adjustBoxWithRotate(pos, new Rotate(DrawTool.getCenter(pos), getRotate().radian));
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

    @Override
    public TransformAble onRequireTransformAble() {
        TransformAble transformAble = new TransformAble();
        transformAble.setRotate(true);
        transformAble.setFixedScale(true);
        transformAble.setCenterGestureScale(true);
        return transformAble;
    }

    @Override
    public void onScale(PointF center, float scaleX, float scaleY) {
        // Scales both corners about the gesture centre, so position is resized in place.
        PointF first = new PointF(position.left, position.top);
        PointF last = new PointF(position.right, position.bottom);
        first = DrawTool.scalePoint(first, center, scaleX, scaleY);
        last = DrawTool.scalePoint(last, center, scaleX, scaleY);
        position.left = first.x;
        position.top = first.y;
        position.right = last.x;
        position.bottom = last.y;
    }

    @Override
    public void onRotate(Rotate rotate) {
        Rotate mRotate = getRotate();
        // The pivot is reset to the centre of the current rotated bounding box before the angle is
        // accumulated.
        mRotate.center = DrawTool.getCenter(onRequirePosition());
        mRotate.radian += rotate.radian;

    }

    @Override
    public void onTranslate(Translate translate) {
        position.left += translate.dx;
        position.right += translate.dx;
        position.top += translate.dy;
        position.bottom += translate.dy;
    }

    @Override
    public void onDelete() {
        getSubModule().setBeControlled(false, null);
        // A picture dismissed during placement was never added, so it is only marked done and
        // undrawable; a committed one is removed from the steps.
        if (isRequireControlMode) {
            isDone = true;
            drawAble = false;
        } else {
            getSubModule().removeStep(this);
        }
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        pictureModule.onDone();
    }

    @Override
    public void onDone() {
        getSubModule().setBeControlled(false, null);
        // Commits a picture still in placement by adding it as a step, then tells the picture
        // module to finish.
        if (isRequireControlMode) {
            isDone = true;
            getSubModule().addStep(this);
        }
        pictureModule.onDone();
    }

    @Override
    public void onDraw(DrawTool canvas) {
        drawSelf(canvas);
    }


    /****************************************DrawSelf********************************************/

    public void drawSelf(DrawTool canvas) {
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
        }
        // Decodes the bitmap again after onRecycle or deserialization. If the file still cannot be
        // decoded, nothing is drawn.
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeFile(filePath);
        }
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap,
                new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                position,
                getRotate().radian,
                mPaint);
    }

    /**
     * Frees bitmap memory; drawSelf or onReAllocate decodes the bitmap again later.
     */
    public void onRecycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    public void onReAllocate() {
        mBitmap = BitmapFactory.decodeFile(filePath);
    }
}
