/*
 * One collected work: collectId names the entry and fileInfoBean holds its file. Only the file can
 * be swapped after the object exists, through setFileInfoBean.
 */
package the.flash.bean.show;

import java.io.Serializable;

import the.flash.bean.filetrans.FileInfoBean;

/**
 * One work in the student's collection.
 */
public class ShowCollectionBean implements Serializable {
    private String collectId;
    private FileInfoBean fileInfoBean;

    public String getCollectId() {
        return collectId;
    }

    public FileInfoBean getFileInfoBean() {
        return fileInfoBean;
    }

    public void setFileInfoBean(FileInfoBean fileInfoBean) {
        this.fileInfoBean = fileInfoBean;
    }
}
