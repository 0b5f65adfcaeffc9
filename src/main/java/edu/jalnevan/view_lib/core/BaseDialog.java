/*
 * Dialog themed with the library's R.style.dialog whose content is the layout resource passed to
 * the constructor.
 */
package edu.jalnevan.view_lib.core;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import edu.jalnevan.view_lib.R;

public class BaseDialog extends Dialog {
    public BaseDialog(@NonNull Context context, @LayoutRes int layout) {
        super(context, R.style.dialog);
        setContentView(layout);
    }
}
