/*
 * An immutable width and height pair, compared by value and printed as "WxH", for example
 * 1920x1080.
 */
package edu.jalnevan.view_lib.core;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Width and height that can travel in Intent extras and saved state (android.util.Size cannot).
 */
public class Size implements Serializable {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
    }

    @Override
    public int hashCode() {
        // Equal sizes always hash alike, but unequal ones can collide: 1x31 and 2x0 both give 62.
        return 31 * width + height;
    }

    @NonNull
    @Override
    public String toString() {
        return width + "x" + height;
    }
}
