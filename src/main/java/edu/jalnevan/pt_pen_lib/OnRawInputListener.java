package edu.jalnevan.pt_pen_lib;

/**
 * Pressure is a float from 0 to 1024, while tilt direction and rotation are whole numbers. keyType
 * follows OnKeyEventListener's bit rules.
 */
public interface OnRawInputListener {
    /**
     * 收到点码原始数据
     * @param paperVersion 纸张编号，如果为00则是当前SDK不支持的点阵纸
     * @param x x坐标单位是毫米
     * @param y y坐标单位是毫米
     * @param pressure 压力 [范围:0~1024]
     * @param tiltAngle 笔的倾斜角度 [0 ~ 90]
     * @param tiltDirection 笔的倾斜方向 [0~360]
     * @param rotation 笔的旋转角度
     * @param keyType 按键类型:0按键没有绑定功能；bit0,bit1为1是退出；bit0为1，bit1为0是撤销；bit0为0，bit1为1反撤销
     * @param penTime 笔内时戳
     * @param penId 笔的唯一ID
     */
    void onRemoteOptimalPoint(int paperVersion, float x, float y, float pressure, float tiltAngle, int tiltDirection, int rotation, int keyType, int extra, long penTime, String penId);
}
