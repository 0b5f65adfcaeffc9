/*
 * Lists paper types, each tied to an int code, and makes them Parcelable by writing only that
 * code. CREATOR maps a code back to a constant with a switch on literal numbers, not on getValue,
 * so a new constant needs a matching case there. Codes 9 and 10 have no constant, and ROBOT_A5
 * uses 11.
 */
package cn.renrador.pen.model.matrix;

import android.os.Parcel;
import android.os.Parcelable;

public enum  MatrixPaperType implements Parcelable {
    UNKNOW(0),
    ORIGINAL(1),
    A4(2),
    A5(3),
    CUSTOM(4),
    DCAMERA(5),
    B5(6),
    A3(7),
    SCAMERA(8),
    ROBOT_A5(11);

    private int value;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    /**
     * Enum constructors are implicitly private, so these ten constants are the only instances.
     */
    MatrixPaperType(int value) {
        this.value=value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "MatrixPaperType{" +
                "value=" + value +
                '}';
    }

    public static final Creator<MatrixPaperType> CREATOR = new Creator<MatrixPaperType>() {
        @Override
        public MatrixPaperType createFromParcel(Parcel in) {
            // Looks up the int written by writeToParcel, e.g. 11 gives ROBOT_A5, while 9, 0 or any
            // other code without a case gives UNKNOW.
            int pt=in.readInt();
            switch (pt){
                case  1:
                    return ORIGINAL;
                case  2:
                    return A4;
                case  3:
                    return A5;
                case  4:
                    return CUSTOM;
                case  5:
                    return DCAMERA;
                case  6:
                    return B5;
                case  7:
                    return A3;
                case  8:
                    return SCAMERA;
                case  11:
                    return ROBOT_A5;
                case  0:
                default:
                    return UNKNOW;
            }
        }

        @Override
        public MatrixPaperType[] newArray(int size) {
            return new MatrixPaperType[size];
        }
    };
}
