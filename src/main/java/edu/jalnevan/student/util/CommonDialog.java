package edu.jalnevan.student.util;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.FragmentManager;

import edu.jalnevan.student.weiget.BaseDialog;
import edu.jalnevan.student.weiget.ViewConvertListener;
import edu.jalnevan.student.weiget.ViewHolder;

/**
 * General dialog built by chaining: init(), the layout, the listener that binds its views, then
 * the BaseDialog settings and show(). The setters return CommonDialog, so a whole chain can be
 * assigned to a CommonDialog field. Like BaseDialog's dismiss listener, the convert listener is not
 * kept across recreation.
 */
public class CommonDialog extends BaseDialog {

    private ViewConvertListener convertListener;

    public static CommonDialog init() {
        return new CommonDialog();
    }

    @Override
    public int intLayoutId() {
        return layoutId;
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialog dialog) {
        if (convertListener != null) {
            convertListener.convertView(holder, dialog);
        }
    }

    public CommonDialog setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public CommonDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    @Override
    public CommonDialog setWidth(int width) {
        super.setWidth(width);
        return this;
    }

    @Override
    public CommonDialog setHeight(int height) {
        super.setHeight(height);
        return this;
    }

    @Override
    public CommonDialog setDimAmount(float dimAmount) {
        super.setDimAmount(dimAmount);
        return this;
    }

    @Override
    public CommonDialog setGravity(int gravity) {
        super.setGravity(gravity);
        return this;
    }

    @Override
    public CommonDialog setOutCancel(boolean outCancel) {
        super.setOutCancel(outCancel);
        return this;
    }

    @Override
    public CommonDialog show(FragmentManager manager) {
        super.show(manager);
        return this;
    }
}
