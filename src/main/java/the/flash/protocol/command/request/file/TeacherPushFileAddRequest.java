/*
 * Request wrapping one TeacherPushFileDataBean under the fixed code RQ.TEACHER_PUSHFILE_ADD.
 */
package the.flash.protocol.command.request.file;

import the.flash.bean.file_push.TeacherPushFileDataBean;
import the.flash.protocol.command.CommandAble;

public class TeacherPushFileAddRequest implements CommandAble {
    private TeacherPushFileDataBean FileDataBean;

    public TeacherPushFileDataBean getFileDataBean() {
        return FileDataBean;
    }

    public void setFileDataBean(TeacherPushFileDataBean fileDataBean) {
        // The field is spelled FileDataBean and the parameter fileDataBean; Java is
        // case-sensitive, so this bare assignment reaches the field.
        FileDataBean = fileDataBean;
    }

    @Override
    public int getCommand() {
        return RQ.TEACHER_PUSHFILE_ADD;
    }
}
