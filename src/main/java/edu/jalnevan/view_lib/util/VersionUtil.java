/*
 * Compares version strings segment by segment as integers. Both methods trim their inputs, settle
 * null or blank inputs up front, split on '.', '_' or space, and pad the shorter list with zeros.
 * They then walk the segments from the left until one differs.
 */
package edu.jalnevan.view_lib.util;

import androidx.annotation.Nullable;

public class VersionUtil {
    //version1 是否比 version2 高; 分隔符可为 '.', '_', ' ', 空段按 0 处理
    public static boolean isGreater(@Nullable String version1, @Nullable String version2) {
        boolean onNull1;

        boolean onNull2;

        if (version1 == null) {
            onNull1 = true;
        } else {
            version1 = version1.trim();
            onNull1 = version1.equals("");
        }

        if (version2 == null) {
            onNull2 = true;
        } else {
            version2 = version2.trim();
            onNull2 = version2.equals("");
        }

        // A blank first version returns false even when the second is blank too. A blank second
        // version against a non-blank first returns true.
        if (onNull1 && onNull2) return false;
        if (onNull1) return false;
        if (onNull2) return true;

        // Splitting keeps interior empty segments and drops trailing ones; for example, "1..2"
        // gives ["1","","2"]. A segment with non-digits, as in "1.0-beta", makes Integer.parseInt
        // throw NumberFormatException, and so does a segment beyond int range.
        String[] version1Array = version1.split("[._ ]");
        String[] version2Array = version2.split("[._ ]");

        // Padding to the longer length makes "1.2" and "1.2.0" compare equal, since both become
        // [1,2,0].
        int versionCount = Math.max(version1Array.length, version2Array.length);
        int[] version1IntArray = new int[versionCount];
        int[] version2IntArray = new int[versionCount];

        for (int i = 0; i < versionCount; i++) {
            if (i < version1Array.length && !version1Array[i].equals("")) {
                version1IntArray[i] = Integer.parseInt(version1Array[i]);
            } else {
                version1IntArray[i] = 0;
            }

            if (i < version2Array.length && !version2Array[i].equals("")) {
                version2IntArray[i] = Integer.parseInt(version2Array[i]);
            } else {
                version2IntArray[i] = 0;
            }
        }

        boolean isGreater = false;
        // The first differing segment decides. Example: "1.10" against "1.9" compares 10 > 9 and
        // returns true; if every segment is equal, the result is false.
        for (int i = 0; i < versionCount; i++) {
            if (version1IntArray[i] > version2IntArray[i]) {
                isGreater = true;
                break;
            } else if (version1IntArray[i] < version2IntArray[i]) {
                break;
            }
        }

        return isGreater;
    }

    /**
     * Uses the same parsing as isGreater and returns true when all padded segments match, so "2.0"
     * against "2" is true. Two blank versions still give false.
     */
    public static boolean isGreaterOrEqual(@Nullable String version1, @Nullable String version2) {
        boolean onNull1;

        boolean onNull2;

        if (version1 == null) {
            onNull1 = true;
        } else {
            version1 = version1.trim();
            onNull1 = version1.equals("");
        }

        if (version2 == null) {
            onNull2 = true;
        } else {
            version2 = version2.trim();
            onNull2 = version2.equals("");
        }

        if (onNull1 && onNull2) return false;
        if (onNull1) return false;
        if (onNull2) return true;

        String[] version1Array = version1.split("[._ ]");
        String[] version2Array = version2.split("[._ ]");

        int versionCount = Math.max(version1Array.length, version2Array.length);
        int[] version1IntArray = new int[versionCount];
        int[] version2IntArray = new int[versionCount];

        for (int i = 0; i < versionCount; i++) {
            if (i < version1Array.length && !version1Array[i].equals("")) {
                version1IntArray[i] = Integer.parseInt(version1Array[i]);
            } else {
                version1IntArray[i] = 0;
            }

            if (i < version2Array.length && !version2Array[i].equals("")) {
                version2IntArray[i] = Integer.parseInt(version2Array[i]);
            } else {
                version2IntArray[i] = 0;
            }
        }

        boolean isGreater = false;
        // isEqual starts as true and the first differing segment clears it, so it stays true only
        // if every segment matched.
        boolean isEqual = true;
        for (int i = 0; i < versionCount; i++) {
            if (version1IntArray[i] > version2IntArray[i]) {
                isGreater = true;
                isEqual = false;
                break;
            } else if (version1IntArray[i] < version2IntArray[i]) {
                isEqual = false;
                break;
            }
        }

        return isGreater || isEqual;
    }
}
