package edu.jalnevan.student.pops;

import android.app.Activity;
import android.view.View;

import edu.jalnevan.student.R;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.view_lib.core.BasePopWindow;

/**
 * The class screen's top menu: switch teacher (tv_toggle), class code (tv_code) and leave class
 * (tv_back). Each tap is handed to onItemClick with the tapped view; the menu stays open until the
 * subclass or an outside touch dismisses it.
 */
public abstract class ClassMenuPopWindow extends BasePopWindow {

    public ClassMenuPopWindow(Activity activity) {
        super(activity);
        NoDoubleClickListener listener = new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onItemClick(v);
            }
        };
        findViewById(R.id.tv_toggle).setOnClickListener(listener);
        findViewById(R.id.tv_code).setOnClickListener(listener);
        findViewById(R.id.tv_back).setOnClickListener(listener);
    }

    @Override
    public int onRequireLayout() {
        return R.layout.pop_class_menu;
    }

    /**
     * The anchor sits in the top bar, so the menu drops below it instead of opening above.
     */
    @Override
    public void show(View anchor) {
        showUnder(anchor, 0);
    }

    protected abstract void onItemClick(View v);
}
