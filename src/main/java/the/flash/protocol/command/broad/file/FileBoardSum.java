/*
 * Declares no fields or methods of its own and only groups nested broadcast types. Its
 * TeacherFileTransStateChangeBoard pairs BC.TEACHER_FILE_TRANS_STATE_CHANGE with one FileDataBean
 * for a change in the state of a file distribution.
 */
package the.flash.protocol.command.broad.file;

import the.flash.bean.filetrans.FileDataBean;
import the.flash.protocol.command.CommandAble;

public class FileBoardSum {


    /**
     * 文件分发详细信息状态变更
     */
    public static class TeacherFileTransStateChangeBoard implements CommandAble {
        @Override
        public int getCommand() {
            return BC.TEACHER_FILE_TRANS_STATE_CHANGE;
        }
        private FileDataBean fileDataBean;

        public FileDataBean getFileDataBean() {
            return fileDataBean;
        }

        public void setFileDataBean(FileDataBean fileDataBean) {
            this.fileDataBean = fileDataBean;
        }
    }



}
