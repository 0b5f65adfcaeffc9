/*
 * Wraps one MirrorConnectInfoBean, set at construction, in a response; the field is final, so the
 * bean reference cannot be replaced after the object is built.
 */
package the.flash.protocol.command.response.broadcast;

import the.flash.bean.broadcast.MirrorConnectInfoBean;
import the.flash.protocol.command.CommandAble;

public class StudentGetMirrorInfoResponse implements CommandAble {
    private final MirrorConnectInfoBean infoBean;

    public StudentGetMirrorInfoResponse(MirrorConnectInfoBean bean) {
        infoBean = bean;
    }

    public MirrorConnectInfoBean getInfoBean() {
        return infoBean;
    }

    @Override
    public int getCommand() {
        return RS.STUDENT_GET_MIRROR_INFO_RET;
    }
}
