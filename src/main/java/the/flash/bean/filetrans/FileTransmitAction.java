/*
 * Action codes for file transmit messages, equal value for value to PushAction. Each request code
 * is followed by its _RET code at plus one and its _FAIL code at plus two.
 */
package the.flash.bean.filetrans;

public class FileTransmitAction {
    public static final int ACTION_NOTHING = -3;
    public static final int ACTION_NOTHING_RET = -2;
    public static final int ACTION_NOTHING_FAIL = -1;
    public static final int ACTION_ERROR = 1;
    public static final int ACTION_ERROR_RET = 2;
    public static final int ACTION_ERROR_FAIL = 3;
    /**
     * ADD, UPDATE, DELETE and RETRY are 256 apart, so the three-code groups never overlap.
     */
    public static final int ACTION_ADD = 257;
    public static final int ACTION_ADD_RET = 258;
    public static final int ACTION_ADD_FAIL = 259;
    public static final int ACTION_UPDATE = 513;
    public static final int ACTION_UPDATE_RET = 514;
    public static final int ACTION_UPDATE_FAIL = 515;
    public static final int ACTION_DELETE = 769;
    public static final int ACTION_DELETE_RET = 770;
    public static final int ACTION_DELETE_FAIL = 771;
    public static final int ACTION_RETRY = 1025;
    public static final int ACTION_RETRY_RET = 1026;
    public static final int ACTION_RETRY_FAIL = 1027;


}
