/*
 * Base for a drawing tool on a panel: it records the steps it produced in a lock-guarded map,
 * forwards each added or removed step to the draw panel, and draws them on request by step id.
 * OnInit binds it to a panel, its context and the saved and current canvases before addStep or
 * removeStep can reach the panel; later canvas swaps arrive through onCanvasChanged or OnReInit. A
 * module can also be marked as controlled by another module.
 */
package com.smart.edu.whiteboard.core;

import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public abstract class SubModule implements Externalizable {
    protected Context mContext;
    protected DrawTool panelCurrentCanvas;//面板的当前画布
    protected DrawTool panelSavedCanvas;//面板的已保存画布
    protected DrawPanel mDrawPanel;
    /**
     * Maps step id to step for the steps this module made, guarded by reentrantLock in add,
     * remove, clear and serialization; getStep and getRecorder read it without the lock.
     */
    private final HashMap<Long, SubModuleStep> recorder = new HashMap<>();
    private final ReentrantLock reentrantLock = new ReentrantLock();
    private boolean isSelected = false;
    private boolean beControlled = false;
    private Long id;
    private SubModule controller;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Writes the id, then, under the lock, the entry count and each id and step, which is the
        // layout readExternal reads back; a null id throws on unboxing.
        out.writeLong(id);
        reentrantLock.lock();
        try {
            Iterator<Map.Entry<Long, SubModuleStep>> iterator = recorder.entrySet().iterator();
            out.writeInt(recorder.size());
            while (iterator.hasNext()){
                Map.Entry<Long, SubModuleStep> item = iterator.next();
                out.writeLong(item.getKey());
                out.writeObject(item.getValue());
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
        id = in.readLong();
        int size = in.readInt();
        reentrantLock.lock();
        for (int i = 0; i < size; i++) {
            recorder.put(in.readLong(), (SubModuleStep) in.readObject());
        }
        reentrantLock.unlock();
    }

    public void onCanvasChanged(DrawTool saved, DrawTool current) {
        panelCurrentCanvas = current;
        panelSavedCanvas = saved;
    }

    @CallSuper
    public void OnInit(DrawPanel drawPanel, DrawTool saved, DrawTool current, Context context) {
        mDrawPanel = drawPanel;
        mContext = context;
        panelCurrentCanvas = current;
        panelSavedCanvas = saved;
    }

    @CallSuper
    public void OnReInit(DrawTool saved, DrawTool current) {
        panelCurrentCanvas = current;
        panelSavedCanvas = saved;
    }

    public DrawPanel getDrawPanel() {
        return mDrawPanel;
    }

    public abstract void OnDraw(long stepId);

    public abstract boolean OnTouchEvent(DrawPanel.WBMotionEvent event);

    public abstract void OnUpdateCurrentDraw();

    public Context getContext() {
        return mContext;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void OnSelected() {
        isSelected = true;
    }

    public void OnSelectedAgain() {
    }

    public void OnUnSelected() {
        isSelected = false;
    }

    /**
     * Holds the lock while the panel is told as well, so a recorder merge in History.restore
     * cannot interleave with the insert; mDrawPanel must be set by OnInit first.
     */
    public void addStep(SubModuleStep subModuleStep) {
        reentrantLock.lock();
        recorder.put(subModuleStep.getId(), subModuleStep);
        mDrawPanel.addStep(subModuleStep);
        reentrantLock.unlock();
    }

    public void removeStep(SubModuleStep subModuleStep) {
        reentrantLock.lock();
        recorder.remove(subModuleStep.getId());
        mDrawPanel.removeStep(subModuleStep);
        reentrantLock.unlock();
    }

    public HashMap<Long, SubModuleStep> getRecorder() {
        return recorder;
    }

    /**
     * Exposes the lock so callers can hold it across several recorder calls; each true must be
     * matched by a false from the same thread, because ReentrantLock.unlock throws otherwise.
     */
    public void lockRecorder(boolean lock) {
        if (lock)
            reentrantLock.lock();
        else
            reentrantLock.unlock();
    }

    public void onClear() {
        reentrantLock.lock();
        recorder.clear();
        reentrantLock.unlock();
    }

    /**
     * 设置自己是否被另一个子模块控制，被控制时controller不能为空
     */
    public void setBeControlled(boolean be, @Nullable SubModule controller) {
        // A controlled module needs its controller: passing true with null throws
        // RuntimeException, while false may clear the controller with null.
        beControlled = be;
        if (be && controller == null)
            throw new RuntimeException("当被控制为True时，controller不能为空！");
        this.controller = controller;
    }

    public boolean beControlled() {
        return beControlled;
    }

    @Nullable
    public SubModule getController() {
        return controller;
    }

    public SubModuleStep getStep(long stepId) {
        return recorder.get(stepId);
    }

    public void onRecycle() {

    }

    public void onReAllocate() {

    }

}
