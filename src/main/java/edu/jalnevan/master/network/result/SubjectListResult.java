/*
 * A subject entry from a reply, holding only its name.
 */
package edu.jalnevan.master.network.result;

import java.io.Serializable;

public class SubjectListResult implements Serializable {
    private String subjectName;

    public String getSubjectName() {
        return subjectName;
    }
}
