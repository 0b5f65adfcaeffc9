/*
 * Callback contract with nine hooks: onAdd receives the stored DownloadTaskTable record, and each
 * of the other eight receives an Aria DownloadEntity for one named download stage.
 */
package edu.jalnevan.student.manager.download;

import com.arialyy.aria.core.download.DownloadEntity;

import edu.jalnevan.student.db.DownloadTaskTable;

public interface DownloadStatusListener {
    void onAdd(DownloadTaskTable entity);

    void onPre(DownloadEntity entity);

    void onStart(DownloadEntity entity);

    void onPause(DownloadEntity entity);

    void onResume(DownloadEntity entity);

    void onProcess(DownloadEntity entity);

    void onCancel(DownloadEntity entity);

    void onFail(DownloadEntity entity);

    void onComplete(DownloadEntity entity);
}
