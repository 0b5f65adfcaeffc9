/*
 * Notifies that one distributed file changed. getCommand returns BC.FILETRANSUPATE, and
 * fileDataBean holds that single FileDataBean, null until set.
 */
package the.flash.protocol.command.broad.file;

import the.flash.bean.filetrans.FileDataBean;
import the.flash.protocol.command.CommandAble;

/**
 * @ Describe：文件分发，分发文件更新通知
 */
public class FileTransUpdateBoard implements CommandAble {
    @Override
    public int getCommand() {
        return BC.FILETRANSUPATE;
    }
    private FileDataBean fileDataBean;

    public FileDataBean getFileDataBean() {
        return fileDataBean;
    }

    public void setFileDataBean(FileDataBean fileDataBean) {
        this.fileDataBean = fileDataBean;
    }
}
