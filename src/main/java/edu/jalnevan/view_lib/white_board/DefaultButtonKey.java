/*
 * Integer keys naming toolbar buttons, from NONE through REDO, MORE, SCALE and ROTATE, with
 * LAST_KEY as the highest value. The nested annotation is kept only in source.
 */
package edu.jalnevan.view_lib.white_board;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DefaultButtonKey {
    public static final int NONE = 0;
    public static final int SELECT = 2;
    public static final int BRUSH = 3;
    public static final int GRAPH = 4;
    public static final int ERASER = 5;
    public static final int CLEAR = 6;
    public static final int UNDO = 7;
    public static final int REDO = 8;
    public static final int MORE = 9;
    public static final int SCALE = 10;
    public static final int ROTATE = 11;
    public static final int LAST_KEY = 12;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DefaultButtonKeyDef {
    }
}
