/*
 * Notifies a student of newly distributed files under BC.FILETRANSADD. Unlike FileTransUpdateBoard
 * it carries a whole List of FileDataBean, which is null until setFileDataBean stores one.
 */
package the.flash.protocol.command.broad.file;

import java.util.List;

import the.flash.bean.filetrans.FileDataBean;
import the.flash.protocol.command.CommandAble;

/**
 * @ Describe：文件分发，学生分到新分发文件通知
 */
public class FileTransAddFileBoard implements CommandAble {
    @Override
    public int getCommand() {
        return BC.FILETRANSADD;
    }
    private List<FileDataBean> fileDataBean;

    public List<FileDataBean> getFileDataBean() {
        return fileDataBean;
    }

    public void setFileDataBean(List<FileDataBean> fileDataBean) {
        this.fileDataBean = fileDataBean;
    }
}
