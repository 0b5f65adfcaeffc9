/*
 * Common view of interactive classroom actions: each reports a negative type constant, a creation
 * time and an id, so mixed kinds can be ordered together.
 */
package the.flash.bean.interactive;

public interface InterActiveListAble {

    /*统一行为时间排序类型*/
    /***答题**/
    public static final int TYPE_EXAM = -1;
    /**
     * 投票***
     */
    public static final int TYPE_VOTE = -2;
    /***抢答**/
    public static final int TYPE_RUSH = -3;
    /***选人**/
    public static final int TYPE_CHOOSE = -4;


    /*返回行为的类型*/
    int getActionType();

    /*行为创建的时间*/
    long getActionTime();

    /*行为的创建ID*/
    String getActionId();
}
