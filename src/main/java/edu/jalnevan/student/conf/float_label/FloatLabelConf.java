/*
 * Holds one constant, the default top value for float labels.
 */
package edu.jalnevan.student.conf.float_label;

public class FloatLabelConf {

    // 默认top值
    public static final int DEFAULT_TOP = 69;
}
