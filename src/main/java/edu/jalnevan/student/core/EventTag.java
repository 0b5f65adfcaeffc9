/*
 * Enumerates event tags, each carrying an int code in one of several ranges: 1 and 2, 101 to 122,
 * 201, 1321 to 1351, and 6001 to 6008. Every code is distinct, but nothing checks that. The code
 * is visible only through toString.
 */
package edu.jalnevan.student.core;

import java.io.Serializable;

//事件TAG
public enum EventTag implements Serializable {
    NoEvent(1),//空事件
    finishLogin(101),//完成登录
    paySuccess(102),//支付成功
    payFail(103),//支付失败
    payCancel(104),//支付取消
    refreshLearnList(105),//刷新课程列表
    refreshMine(106),//刷新我的界面
    refreshStudy(107),
    switchLearn(108),
    normalremoteConnectAdd(109),
    normalremoteConnectRemoved(110),
    normalremoteMessageArrive(111),
    startChat(112),
    startFileTrans(113),
    startGame(114),
    switchToBoard(115),
    switchToShow(116),
    switchToBroadCast(117),
    switchToInteractionMain(118),
    toastNewFileArrive(119),
    commitTestBoard(120),
    EventCollectionAdd(121),
    EventCollectionRemove(122),
    startMainScan(201),
    EventWhiteBoardMakePhoto(1321),
    EventWhiteBoardOpenFile(1322),
    EventWhiteBoardCrop(1323),
    EventFloatSomeoneBtnClick(1340),
    EventFloatSomeoneClose(1341),
    EventPushBgFileToWhiteBoard(1351),

    EventRecordAdd(6001),
    EventRecordEdit(6002),
    EventRecordRemove(6003),

    EventScrollCourse(6004),
    EventSwitchToCourse(6005),
    EventCourseRefresh(6006),
    EventWebRefresh(6007), //公用webview刷新
    EventWebTabRefresh(6008),
    /**
     * This constant has code 2 but is declared last, so ordinal() and declaration order do not
     * follow the codes.
     */
    EventSomething(2)//一些事情
    ;

    /**
     * Has no getter and no lookup by code in this enum, so toString is the only place the code
     * appears.
     */
    private int value;

    private EventTag(int value) {
        this.value = value;
    }

    /**
     * Replaces Enum's name-based toString, so finishLogin prints as EventTag{value=101} and the
     * constant name does not show in logs.
     */
    @Override
    public String toString() {
        return "EventTag{" +
                "value=" + value +
                '}';
    }
}
