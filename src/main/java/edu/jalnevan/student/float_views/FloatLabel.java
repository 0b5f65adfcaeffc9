/*
 * Shows a floating label pinned to the top-right corner. Its demo box appears while a
 * demonstration is open and disappears when it closes. Listeners are registered with the
 * demonstration manager when the float opens and removed in close.
 */
package edu.jalnevan.student.float_views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import edu.jalnevan.student.R;
import edu.jalnevan.student.conf.float_label.FloatLabelConf;
import edu.jalnevan.student.manager.DemonstrationManger;
import edu.jalnevan.student.manager.demo.OnDemoCloseListener;
import edu.jalnevan.student.manager.demo.OnDemoOpenListener;
import edu.jalnevan.view_lib.core.IActivityStackManager;
import edu.jalnevan.view_lib.custom_view.ShadowLinearLayout;
import edu.jalnevan.view_lib.float_view.BaseFloat;

public class FloatLabel extends BaseFloat{

    public FloatLabel(Context context, IActivityStackManager lifecycleManager) {
        super(context, lifecycleManager);
        // With RIGHT|TOP gravity, x and y are offsets in from the right and top edges, so y sets
        // the default distance from the top.
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.y = dip2px(FloatLabelConf.DEFAULT_TOP);
        findView();
        initListener();
    }

    @Override
    protected View OnInflate() {
        return inflate(R.layout.float_label);
    }

    private ShadowLinearLayout srvDemoBox;

    private void findView(){
        srvDemoBox = (ShadowLinearLayout) findViewById(R.id.srv_demo_box);
    }

    private void initListener(){}

    /**
     * Visibility changes are posted to the content view's queue, so they run on the view's thread
     * whatever thread the manager calls from.
     */
    private final OnDemoOpenListener onDemoOpenListener = () -> contentView.post(() -> srvDemoBox.setVisibility(View.VISIBLE));
    private final OnDemoCloseListener onDemoCloseListener = () -> contentView.post(() -> srvDemoBox.setVisibility(View.GONE));

    @Override
    protected void onOpened() {
        super.onOpened();
        registerListener();
    }

    /**
     * Unregistering here pairs with registering in onOpened, so the manager no longer holds this
     * float's listeners after it closes.
     */
    @Override
    public void close() {
        super.close();
        unregisterListener();
    }

    private void registerListener(){
        DemonstrationManger.getInstance().addOnOpenListener(onDemoOpenListener);
        DemonstrationManger.getInstance().addOnCloseListener(onDemoCloseListener);
    }

    private void unregisterListener(){
        DemonstrationManger.getInstance().removeOnOpenListener(onDemoOpenListener);
        DemonstrationManger.getInstance().removeOnCloseListener(onDemoCloseListener);
    }
}
