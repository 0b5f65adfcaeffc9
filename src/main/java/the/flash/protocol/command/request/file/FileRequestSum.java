/*
 * Groups two static nested request types for file transfer; the outer class does not implement
 * CommandAble and holds no state. Each nested class answers getCommand with its own fixed RQ
 * constant, and one of them also carries a FileInfoBean plus the StudentListResult list it
 * concerns.
 */
package the.flash.protocol.command.request.file;

import edu.jalnevan.master.network.result.StudentListResult;

import java.util.List;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.protocol.command.CommandAble;

/**
 * @describle 文件传送相关
 */

public class FileRequestSum {

    /**
     * Carries no fields, so the command code is its whole content.
     */
    public static class TeacherGetFiletransListRequest implements CommandAble {
        @Override
        public int getCommand() {
            return RQ.TEACHER_GET_FILE_TRANS_LIST;
        }
    }

    public static class TeacherAddFileTransRequest implements CommandAble {
        private FileInfoBean fileInfoBean;
        private List<StudentListResult> students;

        public List<StudentListResult> getStudents() {
            return students;
        }

        public void setStudents(List<StudentListResult> students) {
            this.students = students;
        }

        public FileInfoBean getFileInfoBean() {
            return fileInfoBean;
        }

        public void setFileInfoBean(FileInfoBean fileInfoBean) {
            this.fileInfoBean = fileInfoBean;
        }

        @Override
        public int getCommand() {
            return RQ.TEACHER_GET_FILE_TRANS_ADD;
        }
    }

}
