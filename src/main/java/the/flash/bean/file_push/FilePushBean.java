/*
 * Holds one file push record and turns its numbers into short display text with b, kb, mb, gb or
 * tb units, plus seconds left as s, m, h or 1d+. Callers set the public_ fields directly. The
 * teacher_ and master_ pairs keep a file's path and download address, once for the teacher and
 * once as a master resource. The size text is cached in a transient field, so a deserialized copy
 * works it out again.
 */
package the.flash.bean.file_push;

import java.io.Serializable;
import java.util.Locale;

public class FilePushBean implements Serializable {
    public String public_message = "";
    public int public_type = PushType.TYPE_NOTHING;
    public Object public_params = null;
    public long public_createTime = System.currentTimeMillis();
    public long public_id = -1;
    public int public_status = PushStatus.STATE_PRE;
    public long public_speed = 0;
    public int public_timeLeft = Integer.MAX_VALUE;   //秒
    public long public_fileSize = 0;
    public long public_currentProgress = 0;           //byte
    public long public_completeTime;
    private transient String convertFileSize;
    public int public_percent;
    public String teacher_filePath;//老师的本地文件路径
    public String teacher_downloadUrl;//老师的下载地址
    public String master_filePath;//把老师的文件当作学生老师的资源，将路径设置进来
    public String master_downloadUrl;//把老师的文件当作学生老师的资源，将路径设置进来
    /**
     * Divides by 1024 in float until the value drops below 1024, then prints two decimals in
     * English locale; for example 1536 gives 1.50kb/s.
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
    /**
     * Uses integer division, so remainders are dropped: 59 gives 59s, 3599 gives 59m, 7200 gives
     * 2h, and 86400 or more, including the default Integer.MAX_VALUE, gives 1d+.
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

    /**
     * The first result is stored in convertFileSize and returned on every later call, even if
     * public_fileSize changes afterwards. Whole-number division truncates, so 5000000 bytes
     * becomes 4882 and then 4, giving 4mb.
     */
    public String public_convertFileSize() {
        if (null != convertFileSize) {
            return convertFileSize;
        }
        long size = public_fileSize;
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
}
