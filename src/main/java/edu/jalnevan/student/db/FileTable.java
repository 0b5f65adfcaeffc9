/*
 * Plain data holder for one stored file record: its name and path, server file id, subject and
 * date with their indexes, class id, source URL, whether it is an image, and a type giving where
 * it came from. It only keeps values through a full constructor, a no-argument constructor and a
 * getter and setter per field, with no checks or logic.
 */
package edu.jalnevan.student.db;

public class FileTable {

    /**
     * These constants are the values used for the type field below; for example, type 4 marks a
     * file downloaded from the server.
     */
    public static final int SRC_TYPE_CROP = 1; //剪裁
    public static final int SRC_TYPE_CAMERA = 2; //拍照
    public static final int SRC_TYPE_MASTER = 3; //教师端
    public static final int SRC_TYPE_DOWNLOAD = 4; //从服务器下载
    public static final int SRC_TYPE_SAVE_IMG = 5; //图片保存
    public static final int SRC_TYPE_SAVE_PDF = 6; //pdf保存
    public static final int SRC_TYPE_STUDENT_COLLECTION = 7;

    /**
     * A Long rather than a long, so a record that has no id yet holds null.
     */
    private Long id;

    private String fileName;
    private String path;
    private String fileId;

    /**
     * A primitive long, so it reads 0 when never set.
     */
    private long createTime;

    private String subjectName;
    /**
     * Kept as text next to localDateId, which holds the matching index for the same date.
     */
    private String localDate;
    private Long subjectIndex; //科目索引
    private Long localDateId; //时间索引

    private String classId;
    private String sourceUrl;

    private boolean isImage;

    /**
     * Meant to hold one of the SRC_TYPE constants; the setter accepts any int.
     */
    private int type; //来源



    /**
     * Parameters come in field order; the long ids and the boolean are easy to pass in the wrong
     * place.
     */
    public FileTable(Long id, String fileName, String path, String fileId,
            long createTime, String subjectName, String localDate,
            Long subjectIndex, Long localDateId, String classId,
            String sourceUrl, boolean isImage, int type) {
        this.id = id;
        this.fileName = fileName;
        this.path = path;
        this.fileId = fileId;
        this.createTime = createTime;
        this.subjectName = subjectName;
        this.localDate = localDate;
        this.subjectIndex = subjectIndex;
        this.localDateId = localDateId;
        this.classId = classId;
        this.sourceUrl = sourceUrl;
        this.isImage = isImage;
        this.type = type;
    }

    /**
     * Leaves every field at its default, null for objects and 0 or false for primitives, until
     * setters run.
     */
    public FileTable() {

    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileId() {
        return this.fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSubjectName() {
        return this.subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getLocalDate() {
        return this.localDate;
    }

    public void setLocalDate(String localDate) {
        this.localDate = localDate;
    }

    /**
     * Named getIsImage to match the field isImage, not isImage().
     */
    public boolean getIsImage() {
        return this.isImage;
    }

    public void setIsImage(boolean isImage) {
        this.isImage = isImage;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getSubjectIndex() {
        return this.subjectIndex;
    }

    public void setSubjectIndex(Long subjectIndex) {
        this.subjectIndex = subjectIndex;
    }

    public Long getLocalDateId() {
        return this.localDateId;
    }

    public void setLocalDateId(Long localDateId) {
        this.localDateId = localDateId;
    }

    public String getClassId() {
        return this.classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSourceUrl() {
        return this.sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
}
