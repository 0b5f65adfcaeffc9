package com.smart.edu.whiteboard.listener;

import com.smart.edu.whiteboard.core.SubModule;

/**
 * Module switch callback that receives both the previous and the newly selected module.
 */
public interface OnModuleChangedListener {
    /**
     * 当前模块发生变化时的回调
     * @param oldModule 旧模块
     * @param newModule 新模块
     */
    void OnModuleChanged(SubModule oldModule, SubModule newModule);
}
