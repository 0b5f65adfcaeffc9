package edu.jalnevan.student.util;

/**
 * Number parsing that gives 0 instead of throwing on empty or malformed text.
 */
public class NumberUtil {

    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
