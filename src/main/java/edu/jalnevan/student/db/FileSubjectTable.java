/*
 * Serves as the row object that FileSubjectTableDao maps to FILE_SUBJECT_TABLE; the three-argument
 * constructor takes values in column order for loading and the empty one builds new rows.
 */
package edu.jalnevan.student.db;

/**
 * One subject name that has files; FileTable.subjectIndex points at its id.
 */
public class FileSubjectTable {

    /**
     * Stays null until the first insert, after which the DAO writes back the id SQLite chose.
     */
    private Long id;
    /**
     * Stored as given; nothing here trims names or keeps two rows from holding the same name.
     */
    private String subjectName;
    private long createTime;

    public FileSubjectTable(Long id, String subjectName, long createTime) {
        this.id = id;
        this.subjectName = subjectName;
        this.createTime = createTime;
    }

    public FileSubjectTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSubjectName() {
        return this.subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
