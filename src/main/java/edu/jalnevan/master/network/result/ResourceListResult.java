/*
 * One page of resources: data holds this page's items and total gives the count over all pages. A
 * caller can tell whether more pages remain by comparing the items loaded so far with total. Each
 * ResourceDetailResult holds the fields a row displays, including name, publish time, size, cover
 * and subtitle.
 */
package edu.jalnevan.master.network.result;

import java.util.ArrayList;

/**
 * One page of the school's resource list.
 */
public class ResourceListResult {
    private ArrayList<ResourceDetailResult> data;
    private int total;

    /**
     * Returns the list itself, not a copy, so changes made through it show in this page object.
     */
    public ArrayList<ResourceDetailResult> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public static class ResourceDetailResult {
        private String url;
        private String name;
        private String publishTime;
        private long size;
        //2是网页资源
        private int sourceType;
        private String path;
        private String coverPath;
        private String subtitle;

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public long getSize() {
            return size;
        }

        public int getSourceType() {
            return sourceType;
        }

        public String getPath() {
            return path;
        }

        public String getCoverPath() {
            return coverPath;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }
}
