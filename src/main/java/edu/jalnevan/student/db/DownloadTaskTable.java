/*
 * Serves as the row object for DOWNLOAD_TASK_TABLE as DownloadTaskTableDao maps it: seven fields
 * match the table's columns, while content is an extra field the DAO never binds or reads. The
 * seven-argument constructor is what the DAO calls when loading rows; the no-argument one builds a
 * task before its first insert.
 */
package edu.jalnevan.student.db;

import com.arialyy.aria.core.download.DownloadEntity;

/**
 * One download task, keyed by the Aria entity id; content is refreshed from Aria and not stored.
 */
public class DownloadTaskTable {

    /**
     * Null before the first insert; the DAO then leaves the key column unbound so SQLite picks a
     * row id, and writes that id back here.
     */
    private Long id;
    private String key;
    private String lessonId;
    private String title;
    /**
     * type, createTime and visited are primitives stored in NOT NULL columns, so an unset value is
     * saved as 0 or false, never null.
     */
    private int type;
    private long createTime;
    private boolean visited;
    /**
     * Has no column, so an entity freshly built by readEntity holds null here; the in-place
     * readEntity leaves any value already set.
     */
    private DownloadEntity content;

    /**
     * Argument order equals the column order 0 to 6 that DownloadTaskTableDao.readEntity reads.
     */
    public DownloadTaskTable(Long id, String key, String lessonId, String title, int type, long createTime, boolean visited) {
        this.id = id;
        this.key = key;
        this.lessonId = lessonId;
        this.title = title;
        this.type = type;
        this.createTime = createTime;
        this.visited = visited;
    }

    public DownloadTaskTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLessonId() {
        return this.lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean getVisited() {
        return this.visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public DownloadEntity getContent() {
        return this.content;
    }

    public void setContent(DownloadEntity content) {
        this.content = content;
    }
}
