/*
 * A mutable response holding a single FileDataBean, null until setFileDataBean is called, so a
 * reader that skips the null check can fail on a missing file.
 */
package the.flash.protocol.command.response.file;

import the.flash.bean.filetrans.FileDataBean;
import the.flash.protocol.command.CommandAble;

public class GetFileByIdResponse implements CommandAble {
    private FileDataBean fileDataBean;

    public FileDataBean getFileDataBean() {
        return fileDataBean;
    }

    public void setFileDataBean(FileDataBean fileDataBean) {
        this.fileDataBean = fileDataBean;
    }

    @Override
    public int getCommand() {
        return RS.GETFILEBYID;
    }
}
