/*
 * Broadcast of the teacher adding a student's work to the collection. It carries the same two
 * fields as ShowCollectionBean: a collect id and its file.
 */
package the.flash.protocol.command.broad.other;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.protocol.command.CommandAble;

/**
 * 老师收藏学生作品到作品集
 */
public class MarkCollectionBoard implements CommandAble {
    private String collectId;
    private FileInfoBean fileInfoBean;

    public String getCollectId() {
        return collectId;
    }

    public FileInfoBean getFileInfoBean() {
        return fileInfoBean;
    }

    @Override
    public int getCommand() {
        return BC.MARK_COLLECTION;
    }
}
