/*
 * Places images from a file path: addBitmap finishes any unfinished image operation, remembers the
 * active module, selects this module and creates an Operation for the path. onDone selects the
 * remembered module again. Touch events are declined, and recycle or re-allocate requests are
 * passed to every recorded Operation while the recorder is locked.
 */
package com.smart.edu.whiteboard.modules;

import com.smart.edu.whiteboard.core.DrawPanel;
import com.smart.edu.whiteboard.core.SubModule;
import com.smart.edu.whiteboard.core.SubModuleStep;
import com.smart.edu.whiteboard.modules.picture.Operation;

import java.util.Map;

public class PictureModule extends SubModule {
    private Operation currentOperation;
    private SubModule current;

    @Override
    public void OnDraw(long stepId) {
        Operation step = (Operation) getStep(stepId);
        if (step != null) {
            step.drawSelf(panelSavedCanvas);
        }
    }

    @Override
    public boolean OnTouchEvent(DrawPanel.WBMotionEvent event) {
        return false;
    }

    @Override
    public void OnUpdateCurrentDraw() {
        if (currentOperation != null && currentOperation.drawAble) {
            currentOperation.drawSelf(panelCurrentCanvas);
        }
    }

    @Override
    public void onClear() {
        super.onClear();
        if (currentOperation != null && !currentOperation.isDone) {
            currentOperation.onDelete();
        }
    }

    public void addBitmap(String path) {
        // Null or empty paths are ignored, leaving the current module and operation unchanged.
        if (path == null || path.equals("")) {
            return;
        }
        if (currentOperation != null && !currentOperation.isDone) {
            currentOperation.onDone();
        }
        // Stored before this module is selected, so onDone can switch back to it.
        current = mDrawPanel.getCurrentModule();
        mDrawPanel.selectModule(getId());
        currentOperation = new Operation(this, path);
        mDrawPanel.updateCurrentDraw();
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // The recorder is locked for the loop and unlocked after it, and every recorded step is
        // cast to a picture Operation.
        lockRecorder(true);
        for (Map.Entry<Long, SubModuleStep> item : getRecorder().entrySet()) {
            ((Operation) item.getValue()).onRecycle();
        }
        lockRecorder(false);
    }

    @Override
    public void onReAllocate() {
        super.onReAllocate();
        lockRecorder(true);
        for (Map.Entry<Long, SubModuleStep> item : getRecorder().entrySet()) {
            ((Operation) item.getValue()).onReAllocate();
        }
        lockRecorder(false);
    }

    public void onDone() {
        if (current != null) {
            long curId = current.getId();
            // Cleared before selecting, so calling onDone again does nothing until addBitmap runs
            // again.
            current = null;
            mDrawPanel.selectModule(curId);
        }
    }
}
