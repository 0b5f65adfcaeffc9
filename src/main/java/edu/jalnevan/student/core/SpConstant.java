/*
 * Enumerates preference keys. Each constant carries the string that SPUtils uses as the
 * SharedPreferences key, and that string is what persists, so changing one leaves earlier stored
 * data unread.
 */
package edu.jalnevan.student.core;

//sp存取的默认常量名称
public enum SpConstant {

    phoneNum("phoneNum"),
    password("password"),
    token("token"),//登录token
    lastHost("lastHost"),
    refreshToken("refreshToken"),
    defaultAppFilters("defaultAppFilters"),
    appStoreAppList("appStoreAppList"),
    lastVersion("lastVersion"),//上一个版本号
    mac("mac"),//mac地址
    /**
     * The stored key is lowercase, unlike the constant name.
     */
    SN("sn"),//设备唯一编码
    whiteBoardLine("whiteBoardLine"),//白板画笔粗细
    screenshotLine("screenshotLine"),//截屏画笔粗细
    speechListTipClick("speechListTipClick"),//语音TIP点击
    ;

    private String name;

    SpConstant(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
