/*
 * Holds one seen-interaction record as a row object: a boxed key, the interaction's uuid and its
 * creation time, built either from all three values or empty.
 */
package edu.jalnevan.student.db;

/**
 * Id of an in-class interaction the student has already seen.
 */
public class InteractionIdTable {

    /**
     * Boxed, so unlike creatTime it can be null; the empty constructor leaves it null.
     */
    private Long id;
    private String uuid;
    /**
     * A primitive long, so an unset time reads as 0.
     */
    private long creatTime;

    public InteractionIdTable(Long id, String uuid, long creatTime) {
        this.id = id;
        this.uuid = uuid;
        this.creatTime = creatTime;
    }

    public InteractionIdTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getCreatTime() {
        return this.creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }
}
