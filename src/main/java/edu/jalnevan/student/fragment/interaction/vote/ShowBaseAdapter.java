/*
 * Base RecyclerView adapter for vote options that wraps each VoteDataItemBean in a VoteDataItem
 * with a local selected flag and tracks the options the current student picks. The constructor and
 * updateOne(VoteDataItemBean) flag options whose student votes contain stdId and set
 * hasPostSelected, which then makes isSelectable false so clicks are ignored. A row click reaches
 * onItemClick, which toggles the item, keeps selectedList in step with the flags and redraws the
 * row through updateOne(VoteDataItem). Subclasses create the view holders and may override the two
 * hooks.
 */
package edu.jalnevan.student.fragment.interaction.vote;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.student.util.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

import the.flash.bean.interactive.VoteDataItemBean;

public abstract class ShowBaseAdapter<VH extends ShowBaseVH> extends RecyclerView.Adapter<VH> {
    /**
     * Wrapped items in adapter order, so an adapter position indexes this list directly.
     */
    private final List<VoteDataItem> list=new ArrayList<>();
    private final String stdId;
    private boolean hasPostSelected;//是否已经提交选项
    private boolean selectable=false;
    private boolean multiselect=false;
    /**
     * Holds the same instances as list; updateOne(VoteDataItemBean) locates an entry here with
     * indexOf.
     */
    private final List<VoteDataItem> selectedList=new ArrayList<>();//已选项目
    public ShowBaseAdapter(List<VoteDataItemBean> list,String stdId){
        this.stdId=stdId;
        for(VoteDataItemBean dataItemBean:list){
            VoteDataItem dataItem=new VoteDataItem(dataItemBean);
            // Any option already holding this student's vote means the vote was submitted; if
            // several match, each one is flagged.
            if(dataItemBean.getStudentVotes().contains(stdId)){
                hasPostSelected=true;
                onHasPostSelected();
                dataItem.setSelected(true);
            }
            this.list.add(dataItem);
        }
    }
    public void updateOne(VoteDataItemBean dataItemBean){
        VoteDataItem dataItem=new VoteDataItem(dataItemBean);
        // A fresh copy showing this student's vote means the vote was submitted, so the pending
        // local choices are dropped through clearSelected.
        if(dataItemBean.getStudentVotes().contains(stdId)){
            hasPostSelected=true;
            onHasPostSelected();
            dataItem.setSelected(true);
            clearSelected();
        }
        for(int i=0;i<list.size();i++){
            if(list.get(i).getUuid().equals(dataItem.getUuid())){
                // If the old copy was a pending choice, the new copy takes over its flag and its
                // slot in selectedList, keeping both lists pointing at the same instance.
                int s=selectedList.indexOf(list.get(i));
                if(s>=0){
                    dataItem.setSelected(true);
                    selectedList.set(s,dataItem);
                }
                list.set(i,dataItem);
                // Only the first item with a matching uuid is replaced; a uuid not in the list
                // changes nothing.
                notifyItemChanged(i);
                break;
            }
        }
    }
    /**
     * Puts the given instance at the position with the same uuid and redraws that row;
     * clearSelected and onItemClick use it after flipping a flag.
     */
    public void updateOne(VoteDataItem dataItem){
        for(int i=0;i<list.size();i++){
            if(list.get(i).getUuid().equals(dataItem.getUuid())){
                list.set(i,dataItem);
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The position is read when the click happens rather than captured at bind time,
                // so it follows the row if items shift.
                ShowBaseAdapter.this.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    public void setHasPostSelected(boolean hasPostSelected){
        this.hasPostSelected=hasPostSelected;
    }
    public boolean isHasPostSelected(){
        return this.hasPostSelected;
    }
    public boolean isSelectable(){
        // After a vote is submitted this stays false whatever selectable holds.
        return selectable&&!hasPostSelected;
    }
    public void setSelectable(boolean selectable){
        if(this.selectable!=selectable){
            this.selectable=selectable;
        }
    }
    public void setMultiselect(boolean multiselect){
        if(this.multiselect!=multiselect) {
            this.multiselect = multiselect;
        }
    }
    public boolean isMultiselect(){
        return multiselect;
    }
    public List<VoteDataItemBean> getSelectedList(){
        // Returns a copy, so callers cannot change selectedList; the elements are VoteDataItem
        // instances seen as their bean type.
        return new ArrayList<>(selectedList);
    }
    public void clearSelected(){
        // Walks backwards so that removing by index skips no entry; each item is unflagged and
        // redrawn before it is removed.
        for(int i=selectedList.size()-1;i>=0;i--){
            selectedList.get(i).setSelected(false);
            updateOne(selectedList.get(i));
            selectedList.remove(i);
        }
    }

    protected View inflate(ViewGroup parent,@LayoutRes int itemLayout){
        return LayoutInflater.from(parent.getContext()).inflate(itemLayout,parent,false);
    }
    protected VoteDataItem getDataItem(int adapterPosition){
        return list.get(adapterPosition);
    }
    protected void onItemClick(int adapterPosition){
        if(!isSelectable())return;
        //获取当前项目
        VoteDataItem curItem=getDataItem(adapterPosition);
        //非多选，清空已选项目
        if(!multiselect&&!curItem.isSelected){
            // Example in single-select mode with A chosen: tapping B clears A here, then B is
            // flagged and added, leaving selectedList holding only B. Tapping A itself skips this
            // and simply toggles it off below.
            clearSelected();
        }
        //反转选项
        curItem.setSelected(!curItem.isSelected);
        //更新已选
        if(curItem.isSelected){
            selectedList.add(curItem);
        }else{
            selectedList.remove(curItem);
        }
        // The subclass hook runs after selectedList changes and before the row is redrawn.
        onSelectedListChange();
        updateOne(curItem);
    }
    protected void onSelectedListChange(){

    }
    protected void onHasPostSelected(){

    }
    /**
     * Copies uuid, itemIndex, showName and studentVotes from the bean and adds a selected flag
     * used only on this screen.
     */
    protected static class VoteDataItem extends VoteDataItemBean {
        protected boolean isSelected=false;
        public VoteDataItem(){

        }
        public VoteDataItem(VoteDataItemBean voteDataItemBean){
            setUuid(voteDataItemBean.getUuid());
            setItemIndex(voteDataItemBean.getItemIndex());
            setShowName(voteDataItemBean.getShowName());
            setStudentVotes(voteDataItemBean.getStudentVotes());
        }
        public boolean isSelected() {
            return this.isSelected;
        }

        public void setSelected(boolean selected) {
            this.isSelected = selected;
        }
    }

}
