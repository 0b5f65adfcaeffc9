/*
 * Holds a rotation as a center point and an angle in radians, with degree setters and getters
 * converting by 180/π. It writes itself for Java serialization by packing the center into an
 * Android Parcel.
 */
package com.smart.edu.whiteboard.core;

import android.graphics.PointF;
import android.os.Parcel;

import androidx.annotation.NonNull;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.charset.StandardCharsets;

public class Rotate implements Externalizable {
    public PointF center;
    public double radian;

    public Rotate() {
        radian = 0;
        center = new PointF(0,0);
    }

    /**
     * Copies the center into a new PointF, so later changes to either object's center do not
     * affect the other.
     */
    public Rotate(Rotate rotate) {
        center = new PointF(rotate.centerX(), rotate.centerY());
        radian = rotate.radian;
    }

    public Rotate(PointF mCenterPoint, double radian) {
        this.center = mCenterPoint;
        this.radian = radian;
    }

    /**
     * Degrees become radians, so 90f gives about 1.5708.
     */
    public Rotate(PointF mCenterPoint, float angle) {
        this.center = mCenterPoint;
        this.radian = angle * Math.PI / 180;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public void setRadian(double radian) {
        this.radian = radian;
    }

    public void setRadian(float angle) {
        this.radian = angle * Math.PI / 180;
    }

    public float angle() {
        return (float) (radian * 180 / Math.PI);
    }

    public float centerX() {
        return center.x;
    }

    public float centerY() {
        return center.y;
    }

    @NonNull
    @Override
    public String toString() {
        return "{center: " + center + ",radian: " + radian + "}";
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        Parcel parcel = Parcel.obtain();
        center.writeToParcel(parcel, 0);
        // ISO-8859-1 maps each byte 0–255 to one char and back, so the parcel bytes survive the
        // trip through writeUTF.
        out.writeUTF(new String(parcel.marshall(), StandardCharsets.ISO_8859_1));
        parcel.recycle();
        out.writeDouble(radian);
    }

    @Override
    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
        byte[] data = in.readUTF().getBytes(StandardCharsets.ISO_8859_1);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // The position is rewound after unmarshall so that readFromParcel starts at the first
        // byte.
        parcel.setDataPosition(0);
        center = new PointF();
        center.readFromParcel(parcel);
        parcel.recycle();
        radian = in.readDouble();
    }
}
