/*
 * Holds the set of transforms an element permits, read through the is- getters. The scale setters
 * keep the modes largely exclusive: turning on fixed or free scale clears the others, and turning
 * on one axis clears fixed and free unless the other axis is already on. By default free scale,
 * center scale, translate and rotate are on, while fixed scale, single-axis scale and center
 * gesture scale are off.
 */
package com.smart.edu.whiteboard.modules.transform;

/**
 * 矩阵变换能力标
 */
public class TransformAble {


    private boolean fixedScale = false;   //是否等比例缩放
    private boolean freeScale = true;     //是否自由缩放(对角线的两组点缩放)
    private boolean xScale;               //是否水平缩放
    private boolean yScale;               //是否垂直缩放
    private boolean centerScale = true;   //是否中心点缩放
    private boolean translate = true;     //是否可平移
    private boolean rotate = true;        //是否可旋转
    private boolean centerGestureScale = false;//多点触碰缩放中中点的控制

    public TransformAble() {

    }

    public boolean isFixedScale() {
        return fixedScale;
    }

    /**
     * 配置是否可以缩放,等比
     */
    public void setFixedScale(boolean fixedScale) {
        // Passing false touches no other flag, so after setFixedScale(true) and then
        // setFixedScale(false) no scale mode stays on.
        if (fixedScale) {
            this.freeScale = false;
            this.xScale = false;
            this.yScale = false;
        }
        this.fixedScale = fixedScale;
    }

    public boolean isFreeScale() {
        return freeScale;
    }

    /**
     * 配置是否可以缩放,自由缩放
     */
    public void setFreeScale(boolean freeScale) {
        if (freeScale) {
            this.fixedScale = false;
            this.xScale = false;
            this.yScale = false;
        }
        this.freeScale = freeScale;
    }

    public boolean isxScale() {
        return xScale;
    }

    public void setXScale(boolean xScale) {
        // The check pairs the new x value with the stored y value: after setYScale(true), calling
        // setXScale(true) turns freeScale back on, leaving freeScale, xScale and yScale all true.
        if (xScale == true && yScale == true) {
            this.freeScale = true;
            this.fixedScale = false;
        } else if (xScale) {
            this.freeScale = false;
            this.fixedScale = false;
        }
        this.xScale = xScale;
    }

    public boolean isyScale() {
        return yScale;
    }

    public void setYScale(boolean yScale) {
        // Mirrors setXScale by pairing the stored x value with the new y value.
        if (xScale == true && yScale == true) {
            this.freeScale = true;
            this.fixedScale = false;
        } else if (yScale) {
            this.freeScale = false;
            this.fixedScale = false;
        }
        this.yScale = yScale;
    }


    public boolean isCenterScale() {
        return centerScale;
    }

    public void setCenterScale(boolean centerScale) {
        this.centerScale = centerScale;
    }

    public boolean isTranslate() {
        return translate;
    }

    public void setTranslate(boolean translate) {
        this.translate = translate;
    }

    public boolean isRotate() {
        return rotate;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void setCenterGestureScale(boolean centerGestureScale) {
        this.centerGestureScale = centerGestureScale;
    }

    public boolean isCenterGestureScale() {
        return centerGestureScale;
    }

}
