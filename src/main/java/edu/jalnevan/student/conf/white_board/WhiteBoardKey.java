/*
 * Integer keys for board buttons that DefaultButtonKey does not cover. WhiteBoardConf uses them as
 * item keys and as map keys beside DefaultButtonKey values, so an equal value would replace that
 * entry in place.
 */
package edu.jalnevan.student.conf.white_board;

public class WhiteBoardKey {

    public static final int ADD_TO_QUINTESSENCE = 18;
    public static final int COLLECT = 19;
    public static final int PEN_DEVICE = 20;
    public static final int EXIT = 15;
    public static final int PUSH_TO_SHOW = 21;
    public static final int SAVE = 13;
    public static final int TAKE_PHOTO = 16;
    public static final int SEND = 14;
    public static final int SUBMIT = 17;
}
