/*
 * Carries one file transfer between parties named by the WHO_ strings, by default from master to
 * all students, together with its progress, speed and time left. It formats speed, time and size
 * as short unit text, and copy makes a new bean with the same field values. refreshTimeLeft has to
 * run after public_speed or public_currentProgress change, because public_convertTimeLeft only
 * reads the stored public_timeLeft.
 */
package the.flash.bean.filetrans;

import java.io.Serializable;
import java.util.Locale;

public class FileTransmitBean implements Serializable {
    public static final transient String WHO_SERVER = "WHO_SERVER";
    public static final transient String WHO_MASTER = "WHO_MASTER";
    public static final transient String WHO_TEACHER = "WHO_TEACHER";
    public static final transient String WHO_STUDENT_ALL = "WHO_STUDENT_ALL";
    public String public_message = "";
    public String public_from = WHO_MASTER;
    public String public_to = WHO_STUDENT_ALL;
    /**
     * Typed Serializable so that whatever is attached travels with the serialized bean.
     */
    public Serializable public_params = null;
    public int public_flag = 0;
    public long public_createTime = System.currentTimeMillis();
    public long public_id = -1;
    public int public_status = FileTransmitStatus.STATE_PRE;
    public long public_speed = 0;
    public int public_timeLeft = Integer.MAX_VALUE;   //秒
    public long public_fileSize = 0;
    /**
     * Cache for public_convertFileSize, valid only while convertedFileSize equals public_fileSize.
     * Both fields are transient, so a deserialized bean recomputes the text.
     */
    private transient String convertFileSize;
    private transient long convertedFileSize;
    public long public_currentProgress = 0;           //byte
    public long public_completeTime;
    public int public_percent = 0;
    /**
     * Divides by 1024 in float until the value is below 1024; 3145728 gives 3.00mb/s.
     */
    public String public_convertSpeed() {
        float spd = public_speed;
        if (spd < 1024) {
            return String.format(Locale.ENGLISH, "%.2fb/s", spd);
        }
        spd = spd / 1024;
        if (spd < 1024) {
            return String.format(Locale.ENGLISH, "%.2fkb/s", spd);
        }
        spd = spd / 1024;
        if (spd < 1024) {
            return String.format(Locale.ENGLISH, "%.2fmb/s", spd);
        }
        spd = spd / 1024;
        if (spd < 1024) {
            return String.format(Locale.ENGLISH, "%.2fgb/s", spd);
        }
        return String.format(Locale.ENGLISH, "%.2ftb/s", spd);
    }
    public void refreshTimeLeft(){
        // Remaining bytes divided by bytes per second, then rounded: 10240 left at 1024 b/s gives
        // 10. With public_speed 0, the float division gives Infinity, which Math.round turns into
        // Integer.MAX_VALUE. When nothing is left as well, the division gives NaN, which becomes
        // 0.
        this.public_timeLeft = Math.round((float)(public_fileSize - public_currentProgress) / public_speed);
    }
    /**
     * Integer division drops remainders: 150 gives 2m and 5400 gives 1h.
     */
    public String public_convertTimeLeft() {
        if (public_timeLeft < 60) {
            return public_timeLeft + "s";
        }
        else  if (public_timeLeft < 3600) {
            return public_timeLeft / 60 + "m";
        }
        else if (public_timeLeft < 86400) {
            return (public_timeLeft / 60) / 60 + "h";
        }
        else {
            return "1d+";
        }
    }

    public String public_convertFileSize() {
        // Recomputes whenever public_fileSize differs from the size the cached text was made for,
        // so size changes show up; 2048 gives 2kb.
        if (null != convertFileSize && convertedFileSize == public_fileSize) {
            return convertFileSize;
        }
        long size = public_fileSize;
        convertedFileSize = size;
        if (size < 1024) {
            convertFileSize = size + "b";
            return convertFileSize;
        }
        size = size / 1024;
        if (size < 1024) {
            convertFileSize = size + "kb";
            return convertFileSize;
        }
        size = size / 1024;
        if (size < 1024) {
            convertFileSize = size + "mb";
            return convertFileSize;
        }
        size = size / 1024;
        if (size < 1024) {
            convertFileSize = size + "gb";
            return convertFileSize;
        }
        convertFileSize = size + "tb";
        return convertFileSize;
    }

    public String public_fileName;
    public String sender_filePath;//发送方的本地文件路径
    public String sender_downloadUrl;//文件的服务器地址
    public String receiver_filePath;
    public String receiver_downloadUrl;
    /**
     * Copies every instance field, including the size cache. public_params is the same object in
     * both beans, so changing it through one shows in the other.
     */
    public FileTransmitBean copy() {
        FileTransmitBean bean = new FileTransmitBean();
        bean.public_message = public_message;
        bean.public_from = public_from;
        bean.public_to = public_to;
        bean.public_params = public_params;
        bean.public_flag = public_flag;
        bean.public_createTime = public_createTime;
        bean.public_id = public_id;
        bean.public_status = public_status;
        bean.public_fileName = public_fileName;
        bean.public_speed = public_speed;
        bean.public_timeLeft = public_timeLeft;
        bean.public_fileSize = public_fileSize;
        bean.convertFileSize = convertFileSize;
        bean.convertedFileSize = convertedFileSize;
        bean.public_currentProgress = public_currentProgress;
        bean.public_completeTime = this.public_completeTime;
        bean.public_percent = this.public_percent;
        bean.sender_filePath = this.sender_filePath;
        bean.sender_downloadUrl = sender_downloadUrl;
        bean.receiver_filePath = receiver_filePath;
        bean.receiver_downloadUrl = receiver_downloadUrl;
        return bean;
    }
}
