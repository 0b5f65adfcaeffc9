/*
 * Groups two teacher file-transfer responses as static nested classes under an outer holder that
 * has no members of its own. One reports the outcome of adding a file as a FileDataBean plus a
 * success flag. The other carries a list of FileDataBean. Because they are static, either nested
 * class can be created without an outer instance.
 */
package the.flash.protocol.command.response.file;

import java.util.List;

import the.flash.bean.filetrans.FileDataBean;
import the.flash.protocol.command.CommandAble;

public class FileResponseSum {

    public static class TeacherAddFiletransResponse implements CommandAble {
        private FileDataBean fileDataBean;
        /**
         * success defaults to false, so an add result reads as failed until setSuccess(true) is
         * called.
         */
        private boolean success;

        public FileDataBean getFileDataBean() {
            return fileDataBean;
        }

        public void setFileDataBean(FileDataBean fileDataBean) {
            this.fileDataBean = fileDataBean;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        @Override
        public int getCommand() {
            return RS.TEACHER_GET_FILE_TRANS_ADD;
        }
    }

    public static class TeacherGetFiletransListResponse implements CommandAble {
        private List<FileDataBean> fileDataBeanList;

        public List<FileDataBean> getFileDataBeanList() {
            return fileDataBeanList;
        }

        public void setFileDataBeanList(List<FileDataBean> fileDataBeanList) {
            this.fileDataBeanList = fileDataBeanList;
        }

        @Override
        public int getCommand() {
            return RS.TEACHER_GET_FILE_TRANS_LIST;
        }
    }
}
