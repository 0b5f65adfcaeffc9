/*
 * Receives a board id through its arguments and names the dialog_show_create layout for
 * BaseFragment to inflate, with onViewCreated adding nothing beyond the base behaviour.
 */
package edu.jalnevan.student.fragment.show;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.edu.whiteboard.WhiteBoard;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.weiget.ColorRelativeLayout;

public class ShowCreateFragment extends BaseFragment {

    //data
    private String boardId;

    //ui
    private TextView tvBack;
    private WhiteBoard whiteBoard;
    private ColorRelativeLayout rlCommmit;
    private ColorRelativeLayout rlPhoto;
    private ColorRelativeLayout rlFile;
    private ColorRelativeLayout rlCut;
    private ColorRelativeLayout rlCommmitLeader;
    private LinearLayout llClearAll;
    private ImageView icClearAll;
    private LinearLayout llChoosePaint;
    private ImageView icChoosePaint;
    private LinearLayout llChooseColor;
    private ImageView icChooseColor;
    private LinearLayout llChooseSize;
    private ImageView icChooseSize;
    private LinearLayout llErase;
    private ImageView icChooseErase;

    /**
     * DATA1 is the key onCreate reads back; building the fragment any other way leaves
     * getArguments null there.
     */
    public static ShowCreateFragment newInstance(String boardId) {
        Bundle args = new Bundle();
        args.putString("DATA1", boardId);
        ShowCreateFragment fragment = new ShowCreateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so boardId is set before the view is created.
        boardId = getArguments().getString("DATA1");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_show_create;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
