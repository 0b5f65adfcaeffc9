/*
 * Forwards Aria download callbacks for a ResourceFragment to that fragment's package-level
 * handlers, one callback to one method, dropping the failure exception. setListener must supply
 * the fragment before any callback arrives, because obj is dereferenced without a null check.
 */
package edu.jalnevan.student.fragment.file;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class ResourceFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private ResourceFragment obj;

    @Override
    public void onTaskRunning(DownloadTask task) {
        obj.running(task);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        obj.taskComplete(task);
    }

    @Override
    public void onTaskCancel(DownloadTask task) {
        obj.taskCancel(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        obj.taskError(task);
    }

    @Override
    public void onTaskStart(DownloadTask task) {
        obj.onAdd(task);
    }

    @Override
    public void setListener(Object obj) {
        this.obj = (ResourceFragment) obj;
    }
}
