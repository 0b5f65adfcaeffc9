/*
 * Single-method callback that hands its implementer a list of ComponentInfo objects.
 */
package edu.jalnevan.student.manager.app_list;

import edu.jalnevan.view_lib.util.ComponentInfo;

import java.util.List;

public interface OnComponentListChangedListener {
    void onChanged(List<ComponentInfo> mp);
}
