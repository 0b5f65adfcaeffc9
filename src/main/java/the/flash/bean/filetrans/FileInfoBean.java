/*
 * Holds a file's metadata: storage key and address, name, suffix, size text, real size, cover,
 * rotation and creation time. setFileTypeFromFormat turns formatType into a numeric category in
 * fileType. formartFileSize is a static helper that turns a byte count into kilobyte text.
 * fileSize is a String while realSize is a long, and callers set each one separately.
 */
package the.flash.bean.filetrans;

import io.netty.util.internal.StringUtil;

import java.io.Serializable;

/**
 * 文件的详细信息
 */
public class FileInfoBean implements Serializable {


    /**
     * setFileTypeFromFormat reads formatType, not ext.
     */
    private String ext;//文件后缀
    private String cover;//文件封面

    private String uuid;

    public String  getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    private int rotate;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public long getRealSize() {
        return realSize;
    }

    public void setRealSize(long realSize) {
        this.realSize = realSize;
    }

    private long realSize;//文件原始大小

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getOssName() {
        return ossName;
    }

    public void setOssName(String ossName) {
        this.ossName = ossName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }



    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    private String fileUrl;//文件的oss地址
    private String ossName;//oss的key
    private String fileName;//文件名称
    private String formatType;//文件后缀名
    /**
     * No code here derives this size text from realSize or the reverse; the two fields are
     * independent.
     */
    private String fileSize;//文件的对应大小
    private long   createTime;//文件创建时间

    /**
     * setFileTypeFromFormat sets 0 when there is no suffix, and 0 is not among the listed codes.
     */
    private int fileType;//文件类型：10图片 20文档 21表格 22演示 30视频 31音频 40其他
    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /** 按后缀名设置文件类型，后缀为空时为0，未知后缀不改动 */
    public void setFileTypeFromFormat() {
        // Netty's StringUtil.isNullOrEmpty catches both null and an empty string, so a missing
        // suffix resets fileType instead of keeping an older value.
        if (StringUtil.isNullOrEmpty(formatType)) {
            fileType = 0;
            return;
        }

        // A String switch matches with equals, so matching is exact and case-sensitive: jpg gives
        // 10, but JPG or .jpg match no case and leave fileType as it was.
        switch (formatType) {
            case "jpg":
                fileType = 10;
                break;
            case "gif":
                fileType = 10;
                break;
            case "psd":
                fileType = 10;
                break;
            case "bmp":
                fileType = 10;
                break;
            case "png":
                fileType = 10;
                break;
            case "jpeg":
                fileType = 10;
                break;
            case "doc":
                fileType = 20;
                break;
            case "docx":
                fileType = 20;
                break;
            case "xls":
                fileType = 21;
                break;
            case "xlsx":
                fileType = 21;
                break;
            case "ppt":
                fileType = 22;
                break;
            case "pptx":
                fileType = 22;
                break;

            case "mov":
                fileType = 30;
                break;
            case "wmv":
                fileType = 30;
                break;
            case "avi":
                fileType = 30;
                break;
            case "rmvb":
                fileType = 30;
                break;
            case "mp4":
                fileType = 30;
                break;
            case "flv":
                fileType = 30;
                break;
            case "3gp":
                fileType = 30;
                break;

            case "wav":
                fileType = 31;
                break;
            case "mp3":
                fileType = 31;
                break;
            case "ogg":
                fileType = 31;
                break;

            // Only apk and exe reach 40. Any other unlisted suffix, such as txt or pdf, matches no
            // case, so fileType keeps its earlier value, which is 0 on a new bean.
            case "apk":
                fileType = 40;
                break;
            case "exe":
                fileType = 40;
                break;
        }


    }


    /**
     * 返回以KB为单位的大小，保留两位小数
     * @param size 文件大小，字节大小
     * @return 以KB为单位的大小，保留两位小数的字符串
     */
    public static String formartFileSize(long size) {
        // Divides by 1024.0 in double so the fraction is kept: 1536 gives 1.50 and 1000 gives
        // 0.98.
        double sizeKb = size/(1024.0);//换算成千字节
        // String.format without a Locale uses the default locale, so the decimal separator may be
        // a comma on some systems.
        return String.format("%.2f",sizeKb);
    }


}
