/*
 * Plain holder of five string settings, each read and written through its own getter and setter
 * with no checks or conversion. Unlike the other beans shown in its package, it does not implement
 * Serializable.
 */
package the.flash.bean.broadcast;

public class OtherSet {


    /**
     * 二维码地址
     */
    private String qrcode;
    /**
     * 口令
     */
    private String code;
    /**
     * 文件存储路径
     */
    private String saveDir;
    /**
     * 设备名称
     */
    private String deviceName;
    /**
     * 上课时长
     */
    private String classTime;

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getClassTime() {
        return classTime;
    }

    public void setClassTime(String classTime) {
        this.classTime = classTime;
    }
}
