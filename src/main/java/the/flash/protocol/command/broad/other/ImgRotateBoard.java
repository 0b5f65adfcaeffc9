/*
 * Rotate-image broadcast. type says which area the image belongs to, studentId, showBoardId or
 * examBoardId and fileId narrow it down to one file, and rotate gives the turn.
 */
package the.flash.protocol.command.broad.other;

import the.flash.protocol.command.CommandAble;

/**
 * 旋转图片
 */
public class ImgRotateBoard implements CommandAble {
    //1 展示, 2 测验, 4 收藏
    public int type;
    /**
     * type, studentId, showBoardId and rotate are public fields as well as having getters, so code
     * can also write them directly.
     */
    public String studentId;
    public String showBoardId;
    private String examBoardId;
    private String fileId;
    /**
     * A raw int with no range check here.
     */
    public int rotate;

    public int getType() {
        return type;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getShowBoardId() {
        return showBoardId;
    }

    public String getExamBoardId() {
        return examBoardId;
    }

    public String getFileId() {
        return fileId;
    }

    public int getRotate() {
        return rotate;
    }

    @Override
    public int getCommand() {
        return BC.ROTATE_IMG;
    }
}
