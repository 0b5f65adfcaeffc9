/*
 * Holds a plain x and y offset for a step, zero by default and serialized by Java's default field
 * serialization; toString prints both values.
 */
package com.smart.edu.whiteboard.core;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class Translate implements Serializable {
    public float dx;
    public float dy;

    public Translate() {
        dx = 0;
        dy = 0;
    }

    public Translate(Translate translate) {
        this.dx = translate.dx;
        this.dy = translate.dy;
    }

    public Translate(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    @NonNull
    @Override
    public String toString() {
        return "{ dx: " + dx + ", dy:" + dy + " }";
    }
}
