/*
 * Read-only holder for a learning goal: its text, one marked file and a list of attached files.
 * Nothing in the class assigns these fields, so they stay null unless Java serialization, which
 * the class allows, fills them.
 */
package the.flash.bean;

import java.io.Serializable;
import java.util.List;

import the.flash.bean.filetrans.FileInfoBean;

/**
 * 课程目标: text, a marked picture and attached files.
 */
public class LearningGoalsBean implements Serializable {
    private String content;
    private FileInfoBean markFile;
    private List<FileInfoBean> files;

    public String getContent() {
        return content;
    }

    public FileInfoBean getMarkFile() {
        return markFile;
    }

    public List<FileInfoBean> getFiles() {
        return files;
    }
}
