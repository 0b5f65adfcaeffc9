/*
 * Declares the shared pen defaults and the enums that select a drawing tool and its shape variant;
 * the pen status reads these to build its paint, and only the tool and pencil variant change the
 * paint's look.
 */
package com.smart.edu.whiteboard.modules.pen;

import java.io.Serializable;

public class PenParams implements Serializable {
    /**
     * Used elsewhere as a multiplier for the four-line ruled style; nothing in this class reads
     * it.
     */
    public static final float FourLineMultiple = 2.0f;
    public static final int DefaultPenWidth = 15;
    public static final int DefaultPenColor = 0xff000000;

    public enum Type {
        PENCIL, MOSAIC, FLUORESCENT, LINE, ELLIPSE, RECTANGLE, TRIANGLE
    }

    public enum PencilType {
        NORMAL, TWINKLE
    }

    public enum LineType {
        NORMAL, HORIZONTAL, VERTICAL, FOUR_LINE
    }

    public enum EllipseType {
        NORMAL, CIRCLE
    }

    public enum RectangleType {
        NORMAL, SQUARE
    }

    public enum TriangleType {
        ISOSCELES, RECTANGULAR, EQUILATERAL
    }
}
