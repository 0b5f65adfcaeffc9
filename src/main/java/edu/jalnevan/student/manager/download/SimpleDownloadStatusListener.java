/*
 * Adapter that routes every DownloadStatusListener callback into one overridable onAnyThings hook,
 * so a subclass needs only one override. onAdd first unwraps the DownloadTaskTable's content
 * entity, then calls onVisitedChange as well; the other callbacks forward their entity directly.
 * Both hooks do nothing by default, so the class is abstract in name only.
 */
package edu.jalnevan.student.manager.download;

import com.arialyy.aria.core.download.DownloadEntity;

import edu.jalnevan.student.db.DownloadTaskTable;

public abstract class SimpleDownloadStatusListener implements DownloadStatusListener {
    @Override
    public void onAdd(DownloadTaskTable entity) {
        // Forwards whatever getContent returns, then fires onVisitedChange; onAdd is the only
        // callback that calls it.
        this.onAnyThings(entity.getContent());
        this.onVisitedChange();
    }

    @Override
    public void onPre(DownloadEntity entity) {
        this.onAnyThings(entity);
    }

    @Override
    public void onStart(DownloadEntity entity) {
        this.onAnyThings(entity);
    }

    @Override
    public void onPause(DownloadEntity entity) {
        this.onAnyThings(entity);
    }

    @Override
    public void onResume(DownloadEntity entity) {
        this.onAnyThings(entity);
    }

    @Override
    public void onProcess(DownloadEntity entity) {
        this.onAnyThings(entity);
    }

    @Override
    public void onCancel(DownloadEntity entity) {
        this.onAnyThings(entity);
    }

    @Override
    public void onFail(DownloadEntity entity) {
        this.onAnyThings(entity);
    }

    @Override
    public void onComplete(DownloadEntity entity) {
        this.onAnyThings(entity);
    }

    /**
     * Receives the entity from every stage without saying which stage occurred. An override must
     * read the entity's own state to tell stages apart.
     */
    public void onAnyThings(DownloadEntity entity) {

    }

    public void onVisitedChange() {

    }
}
