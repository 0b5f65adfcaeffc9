/*
 * Holds a connected pen's identity and its calibration numbers, and carries them across process
 * boundaries as a Parcel. The constructor fixes name, address and deviceVersion, and the setters
 * fill the calibration fields later. writeToParcel and the Parcel constructor must use the same
 * field order, because a Parcel is read back by position.
 */
package cn.renrador.pen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The connected pen. deviceVersion holds its DeviceType value (0 for a pen of another family).
 * Parcelable, because the pen service returns it.
 */
public class RobotDevice implements Parcelable {
    private final String name;
    private final String address;
    private final int deviceVersion;
    /**
     * All six start at 0. offlineNoteNum has no setter, so it keeps 0 unless it is read from a
     * Parcel.
     */
    private int offlineNoteNum, offlineRatio, originalX, originalY, lpi, pageDigit;

    public RobotDevice(String name, String address, int deviceVersion) {
        this.name = name;
        this.address = address;
        this.deviceVersion = deviceVersion;
    }

    protected RobotDevice(Parcel in) {
        // Reads name, address and deviceVersion first, in the order writeToParcel wrote them, and
        // the six ints below follow in the same order. A new field must go at the same spot in
        // both methods, or every later value is read into the wrong field.
        this(in.readString(), in.readString(), in.readInt());
        offlineNoteNum = in.readInt();
        offlineRatio = in.readInt();
        originalX = in.readInt();
        originalY = in.readInt();
        lpi = in.readInt();
        pageDigit = in.readInt();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getDeviceVersion() {
        return deviceVersion;
    }

    public int getOfflineNoteNum() {
        return offlineNoteNum;
    }

    public void setOfflineRatio(int offlineRatio) {
        this.offlineRatio = offlineRatio;
    }

    public void setOriginalX(int originalX) {
        this.originalX = originalX;
    }

    public void setOriginalY(int originalY) {
        this.originalY = originalY;
    }

    public void setLpi(int lpi) {
        this.lpi = lpi;
    }

    public void setPageDigit(int pageDigit) {
        this.pageDigit = pageDigit;
    }

    public static final Creator<RobotDevice> CREATOR = new Creator<RobotDevice>() {
        @Override
        public RobotDevice createFromParcel(Parcel in) {
            return new RobotDevice(in);
        }

        @Override
        public RobotDevice[] newArray(int size) {
            return new RobotDevice[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(deviceVersion);
        dest.writeInt(offlineNoteNum);
        dest.writeInt(offlineRatio);
        dest.writeInt(originalX);
        dest.writeInt(originalY);
        dest.writeInt(lpi);
        dest.writeInt(pageDigit);
    }
}
