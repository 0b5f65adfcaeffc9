package edu.jalnevan.student.fragment.interaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import edu.jalnevan.student.R;

/**
 * Base of the in-class interaction pop-ups (rush, vote, take-out answer). The subclass names its
 * layout in getLayoutId() and looks its views up with findViewById() from onViewCreated on. The
 * dialog covers the whole screen unless the subclass calls doNotUseTheme() after super.onCreate,
 * which leaves a plain floating dialog the size of its layout.
 */
public abstract class BaseInteractionDialog extends DialogFragment {

    /**
     * The activity the dialog is shown on, known before the dialog is attached. It is null in a
     * dialog that the fragment manager restored.
     */
    protected final FragmentActivity fragmentActivity;
    private View rootView;

    public BaseInteractionDialog(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogFullScreen);
    }

    /**
     * Drops the full-screen theme for the activity's default dialog theme. Must run before the
     * dialog is created, that is in onCreate.
     */
    protected void doNotUseTheme() {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    protected <T extends View> T findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }
}
