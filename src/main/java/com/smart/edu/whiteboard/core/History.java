/*
 * Keeps undo and redo history of whiteboard steps as two stacks, each a map from step id to step
 * plus a list of ids that fixes the order. addStep pushes onto the undo side, undo moves the
 * newest step to the redo side, and redo moves it back; the listener is told when either side
 * becomes usable or empty. Deserialized history must go through restore, which rebinds steps to
 * the live sub-modules and moves the shared step counter past every restored id. If no listener
 * can be told at that point, isRestore makes the next setOnHistoryStatusChangeListener or addStep
 * report both states.
 */
package com.smart.edu.whiteboard.core;

import com.smart.edu.whiteboard.WhiteBoard;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class History implements Externalizable {
    private final String TAG = getClass().getSimpleName();
    /**
     * Undo side, step by id; the order lives in currentIds, which must hold the same ids as the
     * keys here.
     */
    private LinkedHashMap<Long, SubModuleStep> current = new LinkedHashMap<>();//撤销
    private ArrayList<Long> currentIds = new ArrayList<>();
    /**
     * Redo side, paired with deleteIds the same way; undo fills it, while redo, clearRedo and
     * clearAll drain it.
     */
    private LinkedHashMap<Long, SubModuleStep> delete = new LinkedHashMap<>();//回退
    private ArrayList<Long> deleteIds = new ArrayList<>();
    private OnHistoryStatusChangeListener onHistoryStatusChangeListener;
    /**
     * Set by restore when the listener is missing or throws, so the status is replayed once a
     * listener is attached or a step is added.
     */
    private boolean isRestore = false;

    public boolean isRedoAble() {
        return deleteIds.size() > 0;
    }

    public boolean isUndoAble() {
        return currentIds.size() > 0;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(currentIds);
        out.writeObject(deleteIds);
        Iterator<Map.Entry<Long, SubModuleStep>> iterator = current.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, SubModuleStep> one = iterator.next();
            out.writeLong(one.getKey());
            out.writeObject(one.getValue());
        }
        iterator = delete.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, SubModuleStep> one = iterator.next();
            out.writeLong(one.getKey());
            out.writeObject(one.getValue());
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
        currentIds = (ArrayList<Long>) in.readObject();
        deleteIds = (ArrayList<Long>) in.readObject();
        int currentCount = currentIds.size();
        int deleteCount = deleteIds.size();
        for (int i = 0; i < currentCount; i++) {
            current.put(in.readLong(), (SubModuleStep) in.readObject());
        }
        for (int i = 0; i < deleteCount; i++) {
            delete.put(in.readLong(), (SubModuleStep) in.readObject());
        }
    }

    /**
     * If restore could not notify anyone, the first non-null listener set here receives both
     * states before it is stored, and the pending flag is cleared.
     */
    public void setOnHistoryStatusChangeListener(OnHistoryStatusChangeListener historyStatusChangeListener) {
        if (isRestore && historyStatusChangeListener != null) {
            historyStatusChangeListener.OnRedoChange(deleteIds.size() > 0);
            historyStatusChangeListener.OnUndoChange(currentIds.size() > 0);
            isRestore = false;
        }
        onHistoryStatusChangeListener = historyStatusChangeListener;
    }

    public OnHistoryStatusChangeListener getOnHistoryStatusChangeListener() {
        return onHistoryStatusChangeListener;
    }

    /**
     * The undo-enabled event fires only when this push leaves exactly one id, so going from 0 to 1
     * notifies but going from 1 to 2 does not.
     */
    public void addStep(SubModuleStep subModuleStep) {
        long id = subModuleStep.getId();
        current.put(id, subModuleStep);
        currentIds.add(id);
        if (currentIds.size() == 1 && onHistoryStatusChangeListener != null) {
            onHistoryStatusChangeListener.OnUndoChange(true);
        }
        // Pending status from restore is delivered here once a listener exists.
        if (isRestore && onHistoryStatusChangeListener != null) {
            isRestore = false;
            onHistoryStatusChangeListener.OnUndoChange(true);
            onHistoryStatusChangeListener.OnRedoChange(deleteIds.size() > 0);
        }
    }

    /**
     * Callers must make sure the undo stack is not empty, since removing at index -1 throws
     * IndexOutOfBoundsException; undo checks the size first. The disable event is sent before
     * removal, while the size is still 1.
     */
    public SubModuleStep popStep() {
        if (currentIds.size() == 1 && onHistoryStatusChangeListener != null) {
            onHistoryStatusChangeListener.OnUndoChange(false);
        }
        long id = currentIds.remove(currentIds.size() - 1);
        return current.remove(id);
    }

    /**
     * The long argument boxes to Long, so currentIds.remove drops the id by value, not by index.
     * If exactly one id remains, both undo and redo are reported disabled before removal.
     */
    public SubModuleStep removeStep(long id) {
        if (currentIds.size() == 1 && onHistoryStatusChangeListener != null) {
            onHistoryStatusChangeListener.OnUndoChange(false);
            onHistoryStatusChangeListener.OnRedoChange(false);
        }
        currentIds.remove(id);
        return current.remove(id);
    }

    /**
     * getId() yields a Long, so the list removal here is also by value.
     */
    public void removeStep(SubModuleStep step) {
        if (currentIds.size() == 1 && onHistoryStatusChangeListener != null) {
            onHistoryStatusChangeListener.OnUndoChange(false);
            onHistoryStatusChangeListener.OnRedoChange(false);
        }
        currentIds.remove(step.getId());
        current.remove(step.getId());
    }

    /**
     * Returns the live list itself; a caller that changes it must keep the current map matching.
     */
    public ArrayList<Long> getCurrentIds() {
        return currentIds;
    }

    /**
     * Replays undo-side steps in push order, passing each id to its sub-module; ids with no map
     * entry are skipped.
     */
    public void drawAllCurrent() {
        for (long id : currentIds) {
            SubModuleStep step = current.get(id);
            if (step != null)
                step.getSubModule().OnDraw(id);
        }
    }

    public LinkedHashMap<Long, SubModuleStep> getCurrentSteps() {
        return current;
    }

    public void clearAll() {
        // Clears both the undo and the redo stack.
        current = new LinkedHashMap<>();
        currentIds = new ArrayList<>();
        delete = new LinkedHashMap<>();
        deleteIds = new ArrayList<>();
        if (onHistoryStatusChangeListener != null) {
            onHistoryStatusChangeListener.OnUndoChange(false);
            onHistoryStatusChangeListener.OnRedoChange(false);
        }
    }

    /**
     * Only the redo state is reported, since the undo side is untouched.
     */
    public void clearRedo() {
        delete = new LinkedHashMap<>();
        deleteIds = new ArrayList<>();
        if (onHistoryStatusChangeListener != null) {
            onHistoryStatusChangeListener.OnRedoChange(false);
        }
    }

    /**
     * Returns true when there was nothing to undo or this undo emptied the undo stack, and false
     * when undo steps remain or the popped id had no step. With ids [3, 5], the first call moves 5
     * to redo and returns false; the second moves 3 and returns true.
     */
    public boolean undo() {
        if (currentIds.size() > 0) {
            SubModuleStep step = popStep();
            if (step == null)
                return false;
            delete.put(step.getId(), step);
            deleteIds.add(step.getId());
            if (onHistoryStatusChangeListener != null) {
                onHistoryStatusChangeListener.OnRedoChange(true);
            }
            if (currentIds.size() == 0) {
                if (onHistoryStatusChangeListener != null) onHistoryStatusChangeListener.OnUndoChange(false);
                return true;
            } else
                return false;
        }
        return true;
    }

    /**
     * Returns false only when this redo emptied the redo stack, and true when redo steps remain or
     * there was nothing to redo. The most recently undone id comes back first, mirroring undo.
     */
    public boolean redo() {
        if (deleteIds.size() > 0) {
            long id = deleteIds.remove(deleteIds.size() - 1);
            current.put(id, delete.remove(id));
            currentIds.add(id);
            if (onHistoryStatusChangeListener != null) {
                onHistoryStatusChangeListener.OnUndoChange(true);
            }
            if (deleteIds.size() == 0) {
                if (onHistoryStatusChangeListener != null) onHistoryStatusChangeListener.OnRedoChange(false);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    //处理子模块
    public void restore(WhiteBoard whiteBoard) {
        // Runs after deserialization with the board that owns the live sub-modules; max collects
        // the highest step id in either stack so that new steps get fresh ids.
        long max = 0;
        // Drops trailing ids when the list is longer than the map, e.g. 5 ids and 3 steps removes
        // the last 2.
        if (currentIds.size() > current.size()) {
            int count = currentIds.size() - current.size();
            for (int _i = 0; _i < count; _i++) {
                currentIds.remove(currentIds.size() - 1);
            }
        }
        // For each undo step, the deserialized module's recorder is merged into the board's live
        // module with the same id, with both locks held, and the step is repointed to the live
        // module. A null module from getSubModuleById throws here.
        for (Iterator<Long> it = currentIds.iterator(); it.hasNext(); ) {
            long id = it.next();
            SubModuleStep step = current.get(id);
            if (step != null) {
                SubModule sub = step.getSubModule();
                SubModule _sub = whiteBoard.getSubModuleById(sub.getId());
                _sub.lockRecorder(true);
                sub.lockRecorder(true);
                _sub.getRecorder().putAll(sub.getRecorder());
                _sub.lockRecorder(false);
                sub.lockRecorder(false);
                step.setSubModule(_sub);
            }
            if (id > max)
                max = id;
        }
        if (deleteIds.size() > delete.size()) {
            int count = deleteIds.size() - delete.size();
            for (int _i = 0; _i < count; _i++) {
                deleteIds.remove(deleteIds.size() - 1);
            }
        }
        // Redo steps are only repointed to the live module; their recorders are not merged.
        for (Iterator<Long> it = deleteIds.iterator(); it.hasNext(); ) {
            long id = it.next();
            SubModuleStep step = delete.get(id);
            if (step != null) {
                SubModule sub = step.getSubModule();
                step.setSubModule(whiteBoard.getSubModuleById(sub.getId()));
            }
            if (id > max)
                max = id;
        }
        // With ids up to 42 the counter becomes 43; an empty history leaves max at 0 and the
        // counter unchanged.
        if (max > 0) {
            Data.setStepIdCount(max + 1);
        }
        // If the listener throws or is absent, isRestore defers the report to
        // setOnHistoryStatusChangeListener or addStep.
        if (onHistoryStatusChangeListener != null) {
            try {
                onHistoryStatusChangeListener.OnRedoChange(deleteIds.size() > 0);
                onHistoryStatusChangeListener.OnUndoChange(currentIds.size() > 0);
            } catch (Exception e) {
                e.printStackTrace();
                isRestore = true;
            }
        } else {
            isRestore = true;
        }
    }

    /**
     * Each method receives true when that side can be used and false when it has become empty.
     */
    public interface OnHistoryStatusChangeListener {
        void OnUndoChange(boolean able);

        void OnRedoChange(boolean able);
    }

    /**
     * Adapter with empty bodies, so subclasses override only the event they need.
     */
    public abstract static class SimpleOnHistoryStatusChangeListener
            implements History.OnHistoryStatusChangeListener {
        @Override
        public void OnUndoChange(boolean able) {
        }

        @Override
        public void OnRedoChange(boolean able) {
        }
    }
}
