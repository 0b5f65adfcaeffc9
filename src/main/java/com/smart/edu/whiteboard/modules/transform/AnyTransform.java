/*
 * Defines what a whiteboard element must offer so it can be drawn and adjusted. It reports which
 * transforms it allows, its current scale, rotation, translation, stroke width and bounds. It
 * draws itself with a DrawTool and gets callbacks when it enters edit state, finishes and is
 * deleted. It also applies the rotate, translate and scale operations passed to it.
 */
package com.smart.edu.whiteboard.modules.transform;

import android.graphics.PointF;
import android.graphics.RectF;

import com.smart.edu.whiteboard.core.DrawTool;
import com.smart.edu.whiteboard.core.Rotate;
import com.smart.edu.whiteboard.core.Scale;
import com.smart.edu.whiteboard.core.Translate;

public interface AnyTransform {

    //////////////////复合属性申明///////////////////
    /**
     * 是否可以被调整
     *
     * @return null: 标识不合法
     */
    public TransformAble onRequireTransformAble();

    /**
     * The Scale, Rotate and Translate getters expose the element's current transform state, and
     * onRotate and onTranslate receive values of the same types.
     */
    public Scale onRequireScale();

    public Rotate onRequireRotate();

    public Translate onRequireTranslate();

    public int onRequireStrokeWidth();

    public RectF onRequirePosition();
    //////////////////复合属性申明 end///////////////////


    //////////////////绘制///////////////////
    /**
     * 注：设置颜色,画笔样式等相关属性，或平移,旋转,缩放等矩阵，务必一次处理后，均需要恢复到原来的状态，以免对其他元素有影响。
     */
    public void onDraw(DrawTool mPaintTool);
    //////////////////绘制end///////////////////


    //////////////////生命周期///////////////////

    /**
     * 当元件成为编辑状态
     */
    public void onBeControlled();

    /**
     * 当绘制编辑元件完成时，既不是编辑状态(绘制结束也会调用onDone)
     */
    public void onDone();

    /**
     * 当删除元件时(绘制中被删除也会调用onDelete)
     */
    public void onDelete();


    //////////////////生命周期 end///////////////////


    //////////////////变换///////////////////
    /**
     * 当发生旋转行为时
     */
    public void onRotate(Rotate rotate);

    /**
     * 当发生平移行为时
     */
    public void onTranslate(Translate translate);

    /**
     * @param center  center中点位置
     * @param sx      x轴方向变换(含x轴翻转)
     * @param sy      y轴方向变换(含y轴翻转)
     */
    public void onScale(PointF center, float sx, float sy);


    //////////////////变换 end///////////////////


}
