/*
 * Serves as the row object that FileDateTableDao maps to FILE_DATE_TABLE, with a three-argument
 * constructor taking values in column order for loading and an empty one for new rows.
 */
package edu.jalnevan.student.db;

/**
 * One local day (yyyy-MM-dd) that has files; FileTable.localDateId points at its id.
 */
public class FileDateTable {

    /**
     * Null until inserted; the DAO then stores the id SQLite assigned.
     */
    private Long id;
    /**
     * Kept as whatever string is set; nothing here checks the date pattern.
     */
    private String localDate;
    private long createTime;

    public FileDateTable(Long id, String localDate, long createTime) {
        this.id = id;
        this.localDate = localDate;
        this.createTime = createTime;
    }

    public FileDateTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocalDate() {
        return this.localDate;
    }

    public void setLocalDate(String localDate) {
        this.localDate = localDate;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
