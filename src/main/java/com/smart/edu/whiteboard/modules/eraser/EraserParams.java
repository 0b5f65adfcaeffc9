/*
 * Shared defaults for eraser width and area frame color, plus the two eraser kinds: a stroked path
 * or a rectangular area.
 */
package com.smart.edu.whiteboard.modules.eraser;

import android.graphics.Color;

import java.io.Serializable;

public class EraserParams implements Serializable {
    public static int DefaultEraserWidth = 20; // 橡皮像素
    public static int DefaultAreaColor = Color.BLUE; // 方块橡皮边框颜色

    public enum Type {
        PATH,//路径橡皮
        AREA;//区域橡皮
    }
}
