/*
 * Stand-in for the BiBi pen SDK (com.bbb.bpen, not on Maven Central): paper size in mm by paper
 * type, portrait; type 1 is A4, every other type A5.
 */
package com.bbb.bpen.model;

public class Paper {
    private final float width, height;

    public Paper(int paperType) {
        width = paperType == 1 ? 210 : 148;
        height = paperType == 1 ? 297 : 210;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
