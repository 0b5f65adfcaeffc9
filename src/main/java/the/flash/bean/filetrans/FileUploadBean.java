/*
 * Describes one uploaded file (location, names, format, size, uploader, category code, cover, id
 * and rotation) and carries it between Android components by Parcel or by Java serialization.
 * writeToParcel and the Parcel constructor must stay in step: both move the same twelve fields in
 * the same order, so a new field has to go in at the same position in both. setFileTypeFromFormat
 * derives fileType from formatType, so formatType must be set first. A later setFileType call can
 * still overwrite the derived value.
 */
package the.flash.bean.filetrans;

import android.os.Parcel;
import android.os.Parcelable;

import io.netty.util.internal.StringUtil;

import java.io.Serializable;

public class FileUploadBean implements Serializable, Parcelable {
    private String fileUrl;
    private String ossName;
    private String fileName;
    /**
     * setFileTypeFromFormat compares this string exactly, so "PNG" or ".png" match no case there
     * and are treated as unknown.
     */
    private String formatType;//文件格式
    private String fileSize;
    private int userId;
    private String uploaderName;
    /**
     * Set by setFileTypeFromFormat to 0 when formatType is null or empty, otherwise to one of the
     * grouped codes below; parceled as an int.
     */
    private int fileType;//文件类型
    private String ext;
    private String cover;
    private String uuid;
    /**
     * Written and read as the last int of the parcel.
     */
    private int rotate;

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public FileUploadBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A Parcel has no field names, so one swapped
     * or missing read shifts every later value.
     */
    protected FileUploadBean(Parcel in) {
        fileUrl = in.readString();
        ossName = in.readString();
        fileName = in.readString();
        formatType = in.readString();
        fileSize = in.readString();
        userId = in.readInt();
        uploaderName = in.readString();
        fileType = in.readInt();
        ext = in.readString();
        cover = in.readString();
        uuid = in.readString();
        rotate = in.readInt();
    }

    /**
     * Android Parcelable factory: createFromParcel rebuilds a bean through the protected
     * constructor, and newArray sizes typed arrays.
     */
    public static final Creator<FileUploadBean> CREATOR = new Creator<FileUploadBean>() {
        @Override
        public FileUploadBean createFromParcel(Parcel in) {
            return new FileUploadBean(in);
        }

        @Override
        public FileUploadBean[] newArray(int size) {
            return new FileUploadBean[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public void setUploaderName(String uploaderName) {
        this.uploaderName = uploaderName;
    }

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

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor reads back field for field.
        dest.writeString(fileUrl);
        dest.writeString(ossName);
        dest.writeString(fileName);
        dest.writeString(formatType);
        dest.writeString(fileSize);
        dest.writeInt(userId);
        dest.writeString(uploaderName);
        dest.writeInt(fileType);
        dest.writeString(ext);
        dest.writeString(cover);
        dest.writeString(uuid);
        dest.writeInt(rotate);
    }

    /**
     * Works in two passes: the extension is first matched to a position from 0 to 23, then each
     * run of positions shares one code. Example: "docx" gives index 6, which falls in the 5–6
     * group, so fileType becomes 20; "mp4" gives 15, in the 11–17 group, so 30.
     */
    public void setFileTypeFromFormat() {
        // Null or empty formats reset the code to 0 and return here, before the String switch,
        // which would throw NullPointerException on null.
        if (StringUtil.isNullOrEmpty(formatType)) {
            fileType = 0;
            return;
        }
        // map the extension to an index first, then the index to a file category
        int formatIndex;
        switch (formatType) {
            case "bmp":
                formatIndex = 0;
                break;
            case "gif":
                formatIndex = 1;
                break;
            case "jpg":
                formatIndex = 2;
                break;
            case "psd":
                formatIndex = 3;
                break;
            case "png":
                formatIndex = 4;
                break;
            case "doc":
                formatIndex = 5;
                break;
            case "docx":
                formatIndex = 6;
                break;
            case "xls":
                formatIndex = 7;
                break;
            case "xlsx":
                formatIndex = 8;
                break;
            case "ppt":
                formatIndex = 9;
                break;
            case "pptx":
                formatIndex = 10;
                break;
            case "rmvb":
                formatIndex = 11;
                break;
            case "mov":
                formatIndex = 12;
                break;
            case "wmv":
                formatIndex = 13;
                break;
            case "avi":
                formatIndex = 14;
                break;
            case "mp4":
                formatIndex = 15;
                break;
            case "3gp":
                formatIndex = 16;
                break;
            case "flv":
                formatIndex = 17;
                break;
            case "wav":
                formatIndex = 18;
                break;
            case "mp3":
                formatIndex = 19;
                break;
            case "ogg":
                formatIndex = 20;
                break;
            case "pcm":
                formatIndex = 21;
                break;
            case "apk":
                formatIndex = 22;
                break;
            case "exe":
                formatIndex = 23;
                break;
            default:
                // An unknown extension gets -1, which matches no case in the second switch.
                formatIndex = -1;
                break;
        }
        switch (formatIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                fileType = 10;
                break;
            case 5:
            case 6:
                fileType = 20;
                break;
            case 7:
            case 8:
                fileType = 21;
                break;
            case 9:
            case 10:
                fileType = 22;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                fileType = 30;
                break;
            case 18:
            case 19:
            case 20:
            case 21:
                fileType = 31;
                break;
            case 22:
            case 23:
                fileType = 40;
                break;
            // Only -1 reaches this branch, so an unrecognised format leaves fileType at whatever
            // value it already held instead of resetting it.
            default:
                break;
        }
    }
}
