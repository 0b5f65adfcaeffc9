/*
 * Describes a classmate group by id, name and two counts, plus its member list.
 */
package edu.jalnevan.student.data_hub;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of classmates with its member count and how many of them are online.
 */
public class GroupInfo {
    private String id;
    private String name;
    /**
     * total and online are set on their own; nothing here derives them from students, so they
     * match that list only if callers keep them in step.
     */
    private int total;
    private int online;
    /**
     * Created with the object and final, so getStudents never returns null and always hands back
     * this same list, which callers fill in place.
     */
    private final List<StudentInfo> students = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public List<StudentInfo> getStudents() {
        return students;
    }
}
