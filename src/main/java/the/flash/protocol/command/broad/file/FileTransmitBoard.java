/*
 * Wraps a file transmit event under BC.FILE_TRANSMIT as an int action plus a FileTransmitBean.
 */
package the.flash.protocol.command.broad.file;

import the.flash.bean.filetrans.FileTransmitBean;
import the.flash.protocol.command.CommandAble;

public class FileTransmitBoard implements CommandAble {
    @Override
    public int getCommand() {
        return BC.FILE_TRANSMIT;
    }
    /**
     * Package-private like bean, so code in the same package can read and write it without the
     * accessors.
     */
    int action;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public FileTransmitBean getBean() {
        return bean;
    }

    public void setBean(FileTransmitBean bean) {
        this.bean = bean;
    }

    FileTransmitBean bean;
}
