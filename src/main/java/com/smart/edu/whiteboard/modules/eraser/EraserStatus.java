/*
 * Holds one eraser's settings: its kind, the area frame color, an optional icon bitmap and the
 * stroke width. The width is stored already passed through ScreenUtil.dp2px, both in the
 * constructor and on every set. So getEraserWidth returns the converted value, which Operation
 * uses directly as stroke width and icon offset.
 */
package com.smart.edu.whiteboard.modules.eraser;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;

import com.smart.edu.whiteboard.util.ScreenUtil;

import java.io.Serializable;

public class EraserStatus implements Serializable {
    private EraserParams.Type type = EraserParams.Type.PATH;
    private int eraserAreaColor = EraserParams.DefaultAreaColor;
    /**
     * Transient, so the icon is lost when the status is serialized; drawMask checks it for null
     * before drawing.
     */
    private transient Bitmap eraserBitmap = null;//橡皮擦图标
    private int eraserWidth = EraserParams.DefaultEraserWidth;

    public EraserStatus() {
        eraserWidth = ScreenUtil.dp2px(eraserWidth);
    }

    public EraserParams.Type getType() {
        return type;
    }

    public void setType(EraserParams.Type type) {
        this.type = type;
    }


    public int getEraserAreaColor() {
        return eraserAreaColor;
    }

    /**
     * 橡皮框区域边线颜色
     */
    public void setEraserAreaColor(@ColorInt int eraserAreaColor) {
        this.eraserAreaColor = eraserAreaColor;
    }

    public Bitmap getEraserBitmap() {
        return eraserBitmap;
    }

    /**
     * 橡皮模式：图片橡皮
     */
    public void setEraserBitmap(Bitmap eraserBitmap) {
        this.eraserBitmap = eraserBitmap;
    }

    /**
     * 橡皮擦宽度默认20
     */
    public int getEraserWidth() {
        return eraserWidth;
    }

    /**
     * Values below 1 become 1 before conversion, e.g. 0 or -5 is stored as dp2px(1).
     */
    public void setEraserWidth(int eraserWidth) {
        eraserWidth = Math.max(eraserWidth, 1);
        this.eraserWidth = ScreenUtil.dp2px(eraserWidth);
    }
}
