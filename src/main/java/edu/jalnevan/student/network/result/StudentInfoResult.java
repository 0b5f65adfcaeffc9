/*
 * Profile reply with a nested ClassInfo list; formartClassName turns that list into one display
 * string.
 */
package edu.jalnevan.student.network.result;

import java.util.List;

/**
 * The signed-in student's profile with the classes the student belongs to.
 */
public class StudentInfoResult {
    private String id;
    private String studentName;
    private String schoolName;
    private String account;
    /**
     * May be null when the reply has no list; formartClassName checks for that, but
     * getClassInfoList returns the null as is.
     */
    private List<ClassInfo> classInfoList;

    public String getId() {
        return id;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getAccount() {
        return account;
    }

    public List<ClassInfo> getClassInfoList() {
        return classInfoList;
    }

    /**
     * The class names joined with "、", "" when there are none.
     */
    public String formartClassName() {
        // The separator goes before every name but the first: names A, B and C give A、B、C, and a
        // single name gives just that name.
        StringBuilder sb = new StringBuilder();
        if (classInfoList != null) {
            for (ClassInfo info : classInfoList) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                // A class whose name is null appends the text null, as StringBuilder does.
                sb.append(info.getClassName());
            }
        }
        return sb.toString();
    }

    public static class ClassInfo {
        /**
         * classId is an int here, while the request and info classes keep classId as a long.
         */
        private int classId;
        private int classType;
        private String className;

        public int getClassId() {
            return classId;
        }

        public int getClassType() {
            return classType;
        }

        public String getClassName() {
            return className;
        }
    }
}
