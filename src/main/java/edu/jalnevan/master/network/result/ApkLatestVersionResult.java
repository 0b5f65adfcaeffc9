/*
 * Holds the newest app release as a reply gives it: download URL, version code and name as
 * strings, and release notes, all read-only.
 */
package edu.jalnevan.master.network.result;

public class ApkLatestVersionResult {
    private String fileUrl;
    private String versionCode;
    private String versionName;
    private String releaseNote;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getReleaseNote() {
        return releaseNote;
    }
}
