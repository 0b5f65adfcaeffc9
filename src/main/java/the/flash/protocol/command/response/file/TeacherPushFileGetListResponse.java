/*
 * A mutable response carrying a list of TeacherPushFileDataBean; the list is null until
 * setFileDataBeans runs, and the setter stores the caller's reference rather than a copy.
 */
package the.flash.protocol.command.response.file;

import java.util.List;

import the.flash.bean.file_push.TeacherPushFileDataBean;
import the.flash.protocol.command.CommandAble;

public class TeacherPushFileGetListResponse implements CommandAble {
    private List<TeacherPushFileDataBean> fileDataBeans;


    public List<TeacherPushFileDataBean> getFileDataBeans() {
        return fileDataBeans;
    }

    public void setFileDataBeans(List<TeacherPushFileDataBean> fileDataBeans) {
        this.fileDataBeans = fileDataBeans;
    }

    @Override
    public int getCommand() {
        return RS.TEACHER_GET_PUSH_LIST;
    }
}
