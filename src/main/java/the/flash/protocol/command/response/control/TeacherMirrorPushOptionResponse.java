/*
 * The result of a mirror-push option request: an ok flag, an optional message and an optional
 * MirrorPushInfoBean, all mutable. ok starts false and both references start null, so an unset
 * response reads as failed and gives no detail.
 */
package the.flash.protocol.command.response.control;

import androidx.annotation.Nullable;

import the.flash.bean.broadcast.MirrorPushInfoBean;
import the.flash.protocol.command.CommandAble;

public class TeacherMirrorPushOptionResponse implements CommandAble {
    /**
     * The explicit false matches the default; the sender must call setOk(true) to report success.
     */
    private boolean ok = false;
    @Nullable
    private String msg = null;
    @Nullable
    private MirrorPushInfoBean infoBean;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    @Nullable
    public String getMsg() {
        return msg;
    }

    public void setMsg(@Nullable String msg) {
        this.msg = msg;
    }

    @Nullable
    public MirrorPushInfoBean getInfoBean() {
        return infoBean;
    }

    public void setInfoBean(@Nullable MirrorPushInfoBean infoBean) {
        this.infoBean = infoBean;
    }

    @Override
    public int getCommand() {
        return RS.TEACHER_MIRROR_PUSH_OPTION_RET;
    }
}
