package edu.jalnevan.master.network.result;

import java.io.Serializable;

/**
 * Teacher-side course list; the student only names its item type.
 */
public class PubCourseListResult implements Serializable {

    public static class ListBean implements Serializable {
    }
}
