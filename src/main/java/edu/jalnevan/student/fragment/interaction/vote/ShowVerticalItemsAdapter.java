/*
 * Shows vote options as a vertical list, labelling each row by its position and showing its
 * selected flag; ShowBaseAdapter supplies the data, the click listener and the selection handling.
 */
package edu.jalnevan.student.fragment.interaction.vote;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import the.flash.bean.interactive.VoteDataItemBean;

public class ShowVerticalItemsAdapter extends ShowBaseAdapter<ShowVerticalItemVH> {

    private final char[] letters="ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    /**
     * When this is -3, rows are labelled 正确 at position 0 and 错误 elsewhere instead of with
     * letters.
     */
    private int voteType;
    public ShowVerticalItemsAdapter(List<VoteDataItemBean> list, String stdId, int voteType) {
        super(list, stdId);
        this.voteType=voteType;
    }

    @NonNull
    @Override
    public ShowVerticalItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShowVerticalItemVH(parent);
    }
    /**
     * Maps a row offset to a label letter, for example 0 gives 'A' and 2 gives 'C'; any offset
     * past 25 gives '*'.
     */
    private char getLetter(int offset){
        if(offset>letters.length-1){
            return '*';
        }
        return letters[offset];
    }
    @Override
    public void onBindViewHolder(@NonNull ShowVerticalItemVH holder, int position) {
        // The super call attaches the click listener before the text and selection are drawn.
        super.onBindViewHolder(holder, position);
        final int offset=holder.getAdapterPosition();

        VoteDataItem dataItem=getDataItem(holder.getAdapterPosition());
        if(voteType==-3){
            // The show name, if not empty, follows the label after two spaces, e.g. "A  Apple"; an
            // empty name leaves only the label.
            holder.setText((position==0?"正确":"错误")+(TextUtils.isEmpty(dataItem.getShowName())?"":"  "+dataItem.getShowName()));
        }else{
            holder.setText(getLetter(offset)+(TextUtils.isEmpty(dataItem.getShowName())?"":"  "+dataItem.getShowName()));
        }
        holder.setSelected(dataItem.isSelected);
    }
}
