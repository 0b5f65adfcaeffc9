/*
 * Holds one outgoing request and how its reply is handled: the command object, the class the reply
 * JSON is parsed into, the callback, and routing data. That routing data is a target user ID or a
 * to-teacher flag, set by whichever constructor is used. qid stays 0 until setQid assigns it.
 * onSuccess and onFail turn a reply into a callback invocation.
 */
package the.flash.protocol.command;

import android.util.Log;

import the.flash.util.GsonUtils;

public class SocketRequest<H, T extends CommandAble> {
    private long qid;
    //默认10s
    private long delay = 10 * 1000;
    private SocketCallBack<H> callBack;
    private Class<H> hClass;
    private String target;

    private boolean isToTeacher;

    public String getTarget() {
        return target;
    }

    public boolean isToTeacher() {
        return isToTeacher;
    }

    public void setToTeacher(boolean toTeacher) {
        isToTeacher = toTeacher;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    private T request;

    public SocketRequest(T request, Class<H> hClass, SocketCallBack<H> callBack) {
        this.callBack = callBack;
        this.hClass = hClass;
        this.request = request;
    }
    public SocketRequest(T request, Class<H> hClass, SocketCallBack<H> callBack,String userID) {
        this.callBack = callBack;
        this.hClass = hClass;
        this.request = request;
        this.target=userID;
    }
    public SocketRequest(T request, Class<H> hClass, SocketCallBack<H> callBack,boolean isToTeacher) {
        this.callBack = callBack;
        this.hClass = hClass;
        this.request = request;
        this.isToTeacher=isToTeacher;
    }

    //单位毫秒
    public long getDelay() {
        return delay;
    }

    /**
     * Returns this, so calls can be chained after construction.
     */
    public SocketRequest setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public T getRequest() {
        return request;
    }

    public void setRequest(T request) {
        this.request = request;
    }

    public SocketCallBack<H> getCallBack() {
        return callBack;
    }

    public void setCallBack(SocketCallBack<H> callBack) {
        this.callBack = callBack;
    }

    public Class<H> gethClass() {
        return hClass;
    }

    public void sethClass(Class<H> hClass) {
        this.hClass = hClass;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    /**
     * Parses json into hClass with the shared Gson and passes the result on. The callback is kept
     * afterwards, so a second call delivers again; a null callback is only logged.
     */
    public void onSuccess(String json) {
        if (callBack != null) {
            callBack.onSuccess(GsonUtils.getGsonInstance().fromJson(json, gethClass()));
        } else {
            Log.e("SocketRequest", "回调为空");
        }
    }

    public void onFail(String msg) {
        if (callBack != null) {
            callBack.onFail(msg);
        }
        // Cleared after a failure, so any later onSuccess only logs and any later onFail does
        // nothing.
        callBack = null;
    }

    public Long getQid() {
        return qid;
    }

}
