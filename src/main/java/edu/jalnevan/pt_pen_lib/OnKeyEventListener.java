package edu.jalnevan.pt_pen_lib;

/**
 * Under the bit rules below: 3 exits, 1 undoes, 2 redoes, 0 does nothing.
 */
public interface OnKeyEventListener {
    /**
     * 触发按键
     * @param keyType 按键类型:0按键没有绑定功能；bit0,bit1为1是退出；bit0为1，bit1为0是撤销；bit0为0，bit1为1反撤销
     */
    void onKey(int keyType);
}
