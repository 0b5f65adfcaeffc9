/*
 * Keys that SimpleWhiteBoardButtonsUtil looks buttons up by and branches on in switchWbTool; NONE
 * (0) has no button.
 */
package edu.jalnevan.student.white_board;

/**
 * {@code WhiteBoardButtonsUtil} 中的哈希表象限
 * <p>
 * 可根据实际情况修改, 前提是需要内部逻辑根据它的意思实现
 */
@SuppressWarnings("unused")
public class SimpleWhiteBoardKey {
    public static final int NONE = 0;
    public static final int TYPE = 1;
    public static final int LINE_WIDTH = 2;
    public static final int COLOR = 3;
    public static final int ERASER = 4;
    public static final int CLEAR = 5;
}
