/*
 * Holds one page of the oral-practice list: four paging counters that can only be set, and the
 * rows, the only field that can be read back.
 */
package edu.jalnevan.student.activity.speech.bean;

import java.util.List;

/**
 * One page of the oral-practice list.
 */
public class ResultSpeechList {
    private int page;
    private int size;
    private int totalPage;
    private int totalSize;
    /**
     * Null until setList runs; the setter stores and the getter returns the same reference, so
     * edits made through either side are shared.
     */
    private List<ItemSpeechList> list;

    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public List<ItemSpeechList> getList() {
        return list;
    }

    public void setList(List<ItemSpeechList> list) {
        this.list = list;
    }
}
