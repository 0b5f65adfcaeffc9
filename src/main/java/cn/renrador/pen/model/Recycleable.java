package cn.renrador.pen.model;

/**
 * A pooled object that goes back to its pool when done.
 */
public interface Recycleable {
    void recycle();
}
