package edu.jalnevan.student.weiget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field; layouts name it, callers use it as a plain EditText.
 */
public class MyEdittextView extends AppCompatEditText {

    public MyEdittextView(Context context) {
        super(context);
    }

    public MyEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEdittextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
