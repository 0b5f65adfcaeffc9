/*
 * Placeholder module that draws nothing and returns false from OnTouchEvent, so it never accepts
 * touch input.
 */
package com.smart.edu.whiteboard.modules;

import com.smart.edu.whiteboard.core.DrawPanel;
import com.smart.edu.whiteboard.core.SubModule;

public class NoneModule extends SubModule {
    @Override
    public void OnDraw(long stepId) {

    }

    @Override
    public boolean OnTouchEvent(DrawPanel.WBMotionEvent event) {
        return false;
    }

    @Override
    public void OnUpdateCurrentDraw() {

    }
}
