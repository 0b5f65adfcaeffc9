/*
 * Inflates the finished-group item layout through BaseVH and looks up its name TextView once, so
 * callers can fill it without searching again.
 */
package edu.jalnevan.student.fragment.interaction.takeout;

import android.view.ViewGroup;
import android.widget.TextView;

import edu.jalnevan.student.R;

public class GroupFinishVH extends BaseVH {
    private final TextView tvName;
    public GroupFinishVH(ViewGroup parent){
        super(parent, R.layout.item_takeout_answer_finish_group);
        tvName=(TextView) findViewById(R.id.tv_name);
    }

    public TextView getTvName() {
        return tvName;
    }

}
