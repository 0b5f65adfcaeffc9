/*
 * Carries one scanned pen (name, address, model and signal strength) across process boundaries as
 * a Parcel. writeToParcel writes eight values and the Parcel constructor reads them back in the
 * same order, so the two must always change together. CREATOR is the entry Android uses to rebuild
 * an instance or an array of them. The version, key and pair type fields have no setter, so the
 * public constructor leaves them 0 and only a parcel can fill them.
 */
package cn.renrador.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.renrador.model.symbol.DeviceType;

/**
 * One pen seen by a BLE scan. Parcelable, because it is handed to the pen service to connect.
 */
public class DeviceEntity implements Parcelable {
    private final String name;
    private final String address;
    private final DeviceType deviceType;
    private final int rssi;
    private int firmwareVer, hardwareVer, pairedKey, pairType;

    public DeviceEntity(String name, String address, DeviceType deviceType, int rssi) {
        this.name = name;
        this.address = address;
        this.deviceType = deviceType;
        this.rssi = rssi;
    }

    protected DeviceEntity(Parcel in) {
        // Java evaluates these arguments left to right, so name, address, type code and rssi are
        // read in the order writeToParcel wrote them; a type code that matches no DeviceType
        // becomes null.
        this(in.readString(), in.readString(), DeviceType.toDeviceType(in.readInt()), in.readInt());
        firmwareVer = in.readInt();
        hardwareVer = in.readInt();
        pairedKey = in.readInt();
        pairType = in.readInt();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public int getRssi() {
        return rssi;
    }

    public int getFirmwareVer() {
        return firmwareVer;
    }

    public int getHardwareVer() {
        return hardwareVer;
    }

    public int getPairedKey() {
        return pairedKey;
    }

    public int getPairType() {
        return pairType;
    }

    public static final Creator<DeviceEntity> CREATOR = new Creator<DeviceEntity>() {
        @Override
        public DeviceEntity createFromParcel(Parcel in) {
            return new DeviceEntity(in);
        }

        @Override
        public DeviceEntity[] newArray(int size) {
            return new DeviceEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        // The model travels as its numeric id, so deviceType must not be null when this runs.
        dest.writeInt(deviceType.getValue());
        dest.writeInt(rssi);
        dest.writeInt(firmwareVer);
        dest.writeInt(hardwareVer);
        dest.writeInt(pairedKey);
        dest.writeInt(pairType);
    }
}
