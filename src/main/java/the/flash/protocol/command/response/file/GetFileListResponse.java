/*
 * Carries an ArrayList of FileDataBean; the setter keeps the reference it is given, so changes the
 * caller makes afterwards are visible through the getter.
 */
package the.flash.protocol.command.response.file;

import java.util.ArrayList;

import the.flash.bean.filetrans.FileDataBean;
import the.flash.protocol.command.CommandAble;

public class GetFileListResponse implements CommandAble {
    private ArrayList<FileDataBean> fileDataBeans;

    public ArrayList<FileDataBean> getFileDataBeans() {
        return fileDataBeans;
    }

    public void setFileDataBeans(ArrayList<FileDataBean> fileDataBeans) {
        this.fileDataBeans = fileDataBeans;
    }

    @Override
    public int getCommand() {
        return RS.GETFILELIST;
    }
}
