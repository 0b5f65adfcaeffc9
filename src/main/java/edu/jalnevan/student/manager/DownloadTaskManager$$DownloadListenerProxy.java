/*
 * Relays each Aria download task event to the matching protected handler on a DownloadTaskManager,
 * which setListener must supply before any event arrives because obj starts null.
 */
package edu.jalnevan.student.manager;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DownloadTaskManager$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private DownloadTaskManager obj;

  @Override public void onTaskRunning(DownloadTask task) {
    obj.onRunning(task);
  }

  @Override public void onTaskComplete(DownloadTask task) {
    obj.onComplete(task);
  }

  @Override public void onTaskCancel(DownloadTask task) {
    obj.onCancel(task);
  }

  /**
   * The exception is dropped, so the manager learns only which task failed.
   */
  @Override public void onTaskFail(DownloadTask task, Exception e) {
    obj.onFail(task);
  }

  @Override public void onTaskStart(DownloadTask task) {
    obj.onStart(task);
  }

  @Override public void onPre(DownloadTask task) {
    obj.onPre(task);
  }

  /**
   * Aria's stop event reaches the manager as onPause.
   */
  @Override public void onTaskStop(DownloadTask task) {
    obj.onPause(task);
  }

  @Override public void onTaskResume(DownloadTask task) {
    obj.onResume(task);
  }

  @Override public void setListener(Object obj) {
    this.obj = (DownloadTaskManager) obj;
  }
}
