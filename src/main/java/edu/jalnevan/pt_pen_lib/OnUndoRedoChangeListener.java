package edu.jalnevan.pt_pen_lib;

/**
 * Both flags arrive together so undo and redo controls can refresh at once.
 */
public interface OnUndoRedoChangeListener {
    /**
     * 数据有变化时的回调
     *
     * @param canUndo 可撤销
     * @param canRedo 可恢复
     */
    void onChanged(boolean canUndo, boolean canRedo);
}
