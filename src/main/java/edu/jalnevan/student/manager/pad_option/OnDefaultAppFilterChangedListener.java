/*
 * Callback that receives a string-to-integer map whenever the default app filter changes.
 */
package edu.jalnevan.student.manager.pad_option;

import java.util.Map;

public interface OnDefaultAppFilterChangedListener {
    /**
     * app默认过滤发生变化时触发
     */
    void onChanged(Map<String,Integer> filterMap);
}
