package edu.jalnevan.student.fragment.white_board;

import android.graphics.Bitmap;

/**
 * One whiteboard page in the thumbnail list: its rendered bitmap, the page's uuid and whether it
 * is the current page.
 */
public class ThumbItem {
    private Bitmap thumb;
    private String uuid;
    private boolean selected;

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
