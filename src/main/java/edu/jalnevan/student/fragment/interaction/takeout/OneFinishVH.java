/*
 * Inflates the single-finisher item layout through BaseVH and looks up its avatar, name, group and
 * tv_me views once at construction. Getters hand out these cached views so a caller can fill each
 * one without searching the view tree again.
 */
package edu.jalnevan.student.fragment.interaction.takeout;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.jalnevan.student.R;

public class OneFinishVH extends BaseVH {
    private final ImageView ivAvatar;
    private final TextView tvName;
    private final TextView tvGroup;
    /**
     * Unlike the other view fields this one is not final, though only the constructor assigns it.
     */
    private TextView tv_me;

    public OneFinishVH(ViewGroup parent){
        super(parent,R.layout.item_takeout_answer_finish_one);
        ivAvatar=(ImageView)findViewById(R.id.iv_avatar);
        tvName=(TextView) findViewById(R.id.tv_name);
        tvGroup=(TextView) findViewById(R.id.tv_group);
        tv_me=(TextView) findViewById(R.id.tv_me);
    }

    public ImageView getIvAvatar() {

        return ivAvatar;
    }

    public TextView getTvName() {
        return tvName;
    }

    public TextView getTvGroup() {
        return tvGroup;
    }

    public TextView getTvMe() {
        return tv_me;
    }

}
