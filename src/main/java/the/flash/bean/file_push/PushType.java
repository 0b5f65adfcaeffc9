/*
 * Type codes for FilePushBean.public_type, which defaults to TYPE_NOTHING.
 */
package the.flash.bean.file_push;

public class PushType {
    public static final int TYPE_NOTHING = -1;
    public static final int TYPE_EXERCISES = 0x0101;
    public static final int TYPE_WHITE_BOARD = 0x0201;
}
