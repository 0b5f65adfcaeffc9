/*
 * Holds one saved teacher address as a row object with a boxed key, the address string and the
 * time it was last used.
 */
package edu.jalnevan.student.db;

/**
 * Teacher address the student connected to, with the time it was last used.
 */
public class IpTable {

    private Long id;
    /**
     * Kept as the string given; nothing here parses or validates it.
     */
    private String ip;
    /**
     * Primitive long, so it reads 0 until set.
     */
    private long updateTime;

    public IpTable(Long id, String ip, long updateTime) {
        this.id = id;
        this.ip = ip;
        this.updateTime = updateTime;
    }

    public IpTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
