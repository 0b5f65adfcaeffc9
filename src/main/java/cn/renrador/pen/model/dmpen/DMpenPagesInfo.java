/*
 * Holds a page layout as six long values (an origin, a page size and a grid of columns and rows)
 * and lets it pass between Android components as a Parcelable. writeToParcel writes the six fields
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order. The setters allow the values to be changed after construction.
 */
package cn.renrador.pen.model.dmpen;

import android.os.Parcel;
import android.os.Parcelable;

public class DMpenPagesInfo implements Parcelable {
    private long originX;
    private long originY;
    private long pageWidth;
    private long pageHeight;
    private long columnCount;
    private long rowCount;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; if either side is
     * reordered, values land in the wrong fields without any error, e.g. pageWidth would be read
     * into originX.
     */
    protected DMpenPagesInfo(Parcel in) {
        originX = in.readLong();
        originY = in.readLong();
        pageWidth = in.readLong();
        pageHeight = in.readLong();
        columnCount = in.readLong();
        rowCount = in.readLong();
    }


    public DMpenPagesInfo(long originX, long originY, long pageWidth, long pageHeight, long columnCount, long rowCount) {
        this.originX = originX;
        this.originY = originY;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
    }

    public long getOriginX() {
        return originX;
    }

    public void setOriginX(long originX) {
        this.originX = originX;
    }

    public long getOriginY() {
        return originY;
    }

    public void setOriginY(long originY) {
        this.originY = originY;
    }

    public long getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(long pageWidth) {
        this.pageWidth = pageWidth;
    }

    public long getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(long pageHeight) {
        this.pageHeight = pageHeight;
    }

    public long getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(long columnCount) {
        this.columnCount = columnCount;
    }

    public long getRowCount() {
        return rowCount;
    }

    public void setRowCount(long rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel, so it must keep this
     * name and stay public static final.
     */
    public static final Creator<DMpenPagesInfo> CREATOR = new Creator<DMpenPagesInfo>() {
        @Override
        public DMpenPagesInfo createFromParcel(Parcel in) {
            return new DMpenPagesInfo(in);
        }

        @Override
        public DMpenPagesInfo[] newArray(int size) {
            return new DMpenPagesInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read by the Parcel constructor, so both must change
        // together.
        dest.writeLong(originX);
        dest.writeLong(originY);
        dest.writeLong(pageWidth);
        dest.writeLong(pageHeight);
        dest.writeLong(columnCount);
        dest.writeLong(rowCount);
    }
}
