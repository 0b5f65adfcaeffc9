/*
 * Holds a scale about a center point, with separate x and y factors that default to 1 and a center
 * that defaults to (0,0). It serializes the center as a marshalled Parcel string and then the
 * factors as floats, in the order readExternal expects.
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

public class Scale implements Externalizable {
    public PointF center;
    public float scaleX, scaleY;

    public Scale() {
        scaleX = 1;
        scaleY = 1;
        center = new PointF(0,0);
    }

    /**
     * Copies the factors but shares the source's PointF, so moving one center moves both.
     */
    public Scale(Scale scale) {
        this.center = scale.center;
        this.scaleX = scale.scaleX;
        this.scaleY = scale.scaleY;
    }

    /**
     * Uniform scale, where both axes get the same factor.
     */
    public Scale(PointF mCenterPoint, float scale) {
        this.center = mCenterPoint;
        this.scaleX = scale;
        this.scaleY = scale;
    }

    public Scale(PointF mCenterPoint, float scaleX, float scaleY) {
        this.center = mCenterPoint;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @NonNull
    @Override
    public String toString() {
        return "{ center: " + center + ", scaleX: " + this.scaleX + ", scaleY: " + this.scaleY + " }";
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        Parcel parcel = Parcel.obtain();
        center.writeToParcel(parcel, 0);
        out.writeUTF(new String(parcel.marshall(), StandardCharsets.ISO_8859_1));
        parcel.recycle();
        // Factors follow the center string, x before y, matching readExternal.
        out.writeFloat(scaleX);
        out.writeFloat(scaleY);
    }

    @Override
    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
        byte[] data = in.readUTF().getBytes(StandardCharsets.ISO_8859_1);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // Rewinds the parcel before the point is read.
        parcel.setDataPosition(0);
        center = new PointF();
        center.readFromParcel(parcel);
        parcel.recycle();
        scaleX = in.readFloat();
        scaleY = in.readFloat();
    }
}
