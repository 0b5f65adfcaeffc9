/*
 * Adds the callbacks for a float placed against an anchor point: a required repositioning that
 * returns the bounds it occupies, plus empty hooks for side and open-mode changes.
 */
package edu.jalnevan.student.float_views;

import android.content.Context;
import android.graphics.RectF;

import edu.jalnevan.view_lib.core.IActivityStackManager;

public abstract class BaseSubFloat extends BaseAttachShowFloat{

    public BaseSubFloat(Context context, IActivityStackManager lifecycleManager) {
        super(context, lifecycleManager);
    }

    /**
     * 重新定位的事件
     */
    public abstract RectF onRefreshPosition(int anchorX, int anchorY);

    public void onOrientationChange(boolean isLeft, boolean isTop) {}

    public void onOpenModeChange(boolean isOpen) {}
}
