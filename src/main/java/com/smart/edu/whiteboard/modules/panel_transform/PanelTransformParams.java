/*
 * Integer codes for panel transform kinds: 1 for translate, 2 for scale.
 */
package com.smart.edu.whiteboard.modules.panel_transform;

public class PanelTransformParams {
    public static final int TYPE_TRANSLATE = 1;//平移
    public static final int TYPE_SCALE = 2;//缩放
}
