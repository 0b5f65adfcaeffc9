/*
 * Shows a show board grouped by team, as swipeable pages of 12 teams each. setData keeps the
 * caller's student list, numbers the teams from the socket client and builds the pages;
 * dealWithUpdate, dealWithDelete, setSortAsDefault and configUpdate edit the shared board or flag
 * and call setupVP again. setupVP copies submission details onto the students and orders them by
 * update time. It then raises each team's update time to its newest leader submission, orders the
 * teams by number or by that time, and splits them into pages of child views. setData must run
 * first, since the other methods read showBoardBean.
 */
package edu.jalnevan.student.fragment.show;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.LinePageIndicator;

import edu.jalnevan.master.network.result.StudentListResult;
import edu.jalnevan.master.network.result.TeamListResult;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.CompareUtil;

import java.util.ArrayList;
import java.util.Collections;

import the.flash.bean.show.ShowBoardBean;
import the.flash.bean.show.ShowBoardItemBean;
import the.flash.protocol.command.broad.ShowBoardItemUpdateStateBoard;
import the.flash.protocol.command.broad.TeacherDeleteShowCommitBoard;

public class ShowFragmentTeamModeView extends RelativeLayout {
    /**
     * Teams per page.
     */
    public static final int GROUP_ONE_PAGE_NUM=12;
    private BaseFragment baseFragment;
    private Context context;
    private ViewPager vp_fragment_static_show_team;
    private LinePageIndicator lpi_fragment_static_show_team;
    private Handler handler;
    private boolean sortAsDefault;

    private ArrayList<ShowFragmentTeamChildView> fragList = new ArrayList<>();
    private ArrayList<StudentListResult> stuList=new ArrayList<>();
    private ArrayList<TeamListResult> teamList=new ArrayList<>();

    MyViewPageAdapter myPagerAdapter;
    private ShowBoardBean showBoardBean;

    public ShowFragmentTeamModeView(Context context) {
        this(context,null);
    }

    public ShowFragmentTeamModeView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ShowFragmentTeamModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context =context;
        LayoutInflater.from(context).inflate(R.layout.fragment_static_show_team,this);
        findView();
    }

    public void setData(ArrayList<StudentListResult> studentListResults, boolean sortAsDefault,ShowBoardBean showBoardBean,BaseFragment baseFragment){
        // Keeps the caller's list itself, not a copy, so setupVP's setters and sorting change the
        // caller's list too.
        stuList = studentListResults;
        this.sortAsDefault = sortAsDefault;
        this.showBoardBean=showBoardBean;
        this.baseFragment=baseFragment;
        teamList=SocketClient.getInstance().getAllTeams();
        // Numbers the teams 1, 2, 3… in the order getAllTeams returned them; SortGroupByIndex is
        // the comparator used when sortAsDefault is set.
        for (int i=0;i<teamList.size();i++){
            teamList.get(i).setIndex(i+1);
        }
        handler = new Handler(Looper.myLooper());
        initView();
    }

    public void dealWithUpdate(ShowBoardItemUpdateStateBoard boardItemUpdateStateBoard){
        ShowBoardItemBean update=boardItemUpdateStateBoard.getShowBoardItemBean();
        if (!update.getBoardId().equals(showBoardBean.getShowId())){
            return;
        }
        ShowBoardItemBean find=null;
        for (ShowBoardItemBean item:showBoardBean.getShowItemList()){
            if (item.getStudentId().equals(update.getStudentId())){
                find=item;
                break;
            }
        }
        // An existing item is replaced in place, otherwise the new item is appended; in both cases
        // the pages are rebuilt.
        if (find!=null){
            showBoardBean.getShowItemList().set(showBoardBean.getShowItemList().indexOf(find),update);
        }else {
            showBoardBean.getShowItemList().add(update);
        }
        sortIt();
    }

    public void dealWithDelete(TeacherDeleteShowCommitBoard deleteShowCommitBoard){
        if (!deleteShowCommitBoard.getBoardId().equals(showBoardBean.getShowId())){
            return;
        }
        ShowBoardItemBean find=null;
        for (ShowBoardItemBean item:showBoardBean.getShowItemList()){
            if (item.getStudentId().equals(deleteShowCommitBoard.getStudentId())){
                find=item;
                break;
            }
        }
        if (find!=null){
            showBoardBean.getShowItemList().remove(showBoardBean.getShowItemList().indexOf(find));
        }
        sortIt();
    }

    /**
     * findview
     */
    private void findView(){
        vp_fragment_static_show_team = (ViewPager)findViewById(R.id.vp_fragment_static_show_team);
        lpi_fragment_static_show_team = (LinePageIndicator) findViewById(R.id.lpi_fragment_static_show_team);
    }

    private void initView(){
        setupVP();
    }

    public void setSortAsDefault(boolean sortAsDefault){
        this.sortAsDefault=sortAsDefault;
        sortIt();
    }

    /**
     * No separate sort step is needed: setupVP sorts on every call.
     */
    private void sortIt(){
        setupVP();
    }
    /**
     * Unlike the list view, this rebuild also sorts again, because setupVP always sorts.
     */
    public void configUpdate(boolean receiving,boolean viewBeforeCommit,boolean commitMoreThanOnce,boolean likeAble,int sortMode){
        showBoardBean.setReceiving(receiving);
        showBoardBean.setViewBeforeCommit(viewBeforeCommit);
        showBoardBean.setCommitMoreThanOnce(commitMoreThanOnce);
        showBoardBean.setLikeAble(likeAble);
        showBoardBean.setSortMode(sortMode);

        setupVP();
    }


    private void setupVP(){
        /**
         * 初始化未排序数据
         */
        for (ShowBoardItemBean boardBean:showBoardBean.getShowItemList()){
            for (int j=0;j<stuList.size();j++){
                if (stuList.get(j).getId().equals(boardBean.getStudentId())){
                    stuList.get(j).setBoardId(boardBean.getBoardId());
                    stuList.get(j).setLeader(boardBean.isLeader());
                    stuList.get(j).setUpdateTime(boardBean.getFileInfoBean().getCreateTime());
                    stuList.get(j).setPath(TextUtils.isEmpty(boardBean.getMarkFileUrl())?boardBean.getFileUrl():boardBean.getMarkFileUrl());
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stuList.sort(new CompareUtil.SortStudentByUpdateTime());
        }else {
            Collections.sort(stuList,new CompareUtil.SortStudentByUpdateTime());
        }
        // A team's updateTime is only raised, to the newest createTime among its members' items
        // that are flagged as leader; non-leader items never affect it. For example, a team at 0
        // with a leader item at 500 ends at 500.
        for (int i=0;i<teamList.size();i++) {
            for (int j=0;j<teamList.get(i).getTeamStudentList().size();j++){
                for (ShowBoardItemBean boardBean:showBoardBean.getShowItemList()){
                    if (boardBean.getStudentId().equals(teamList.get(i).getTeamStudentList().get(j).getStudentId())){
                        if (teamList.get(i).getUpdateTime()<boardBean.getFileInfoBean().getCreateTime()&&boardBean.isLeader()){
                            teamList.get(i).setUpdateTime(boardBean.getFileInfoBean().getCreateTime());
                        }
                    }
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // sortAsDefault chooses team-number order; otherwise the teams are ordered by update
            // time.
            teamList.sort(sortAsDefault?new CompareUtil.SortGroupByIndex():new CompareUtil.SortGroupByUpdateTime());
        }else {
            Collections.sort(teamList,sortAsDefault?new CompareUtil.SortGroupByIndex():new CompareUtil.SortGroupByUpdateTime());
        }

        // Ceiling division. 25 teams give 25/12 = 2, plus 1 for the remainder, so 3 pages of 12,
        // 12 and 1 teams; 24 teams give exactly 2.
        int vpSize=teamList.size()%GROUP_ONE_PAGE_NUM==0?teamList.size()/GROUP_ONE_PAGE_NUM:teamList.size()/GROUP_ONE_PAGE_NUM+1;
        ArrayList<TeamListResult> tempGroupList;
        // As in the list view, the first call creates pages; later calls refill them by index,
        // adding or dropping pages as the team count changes.
        if(fragList.size()<=0){
            for(int i=0;i<vpSize;i++) {
                tempGroupList = new ArrayList<>();
                for (int k = i * GROUP_ONE_PAGE_NUM; k<(i+1)*GROUP_ONE_PAGE_NUM&&k<teamList.size(); k++) {
                    tempGroupList.add(teamList.get(k));
                }
            ShowFragmentTeamChildView frag = new ShowFragmentTeamChildView(getContext());
                // The child receives !sortAsDefault, so it gets true when the teams are in time
                // order.
                frag.setData(showBoardBean,tempGroupList,stuList,!sortAsDefault,baseFragment);
                fragList.add(frag);
            }
        }else{
            for(int i=0;i<vpSize;i++) {
                tempGroupList = new ArrayList<>();
                for (int k = i * GROUP_ONE_PAGE_NUM; k<(i+1)*GROUP_ONE_PAGE_NUM&&k<teamList.size(); k++) {
                    tempGroupList.add(teamList.get(k));
                }
                if (i>=fragList.size()){
                    fragList.add(new ShowFragmentTeamChildView(getContext()));
                }
                fragList.get(i).setData(showBoardBean,tempGroupList,stuList,!sortAsDefault,baseFragment);
            }
            // Once trailing pages are dropped here, getItemPosition reports them as gone.
            while (fragList.size()>vpSize){
                fragList.remove(fragList.size()-1);
            }
        }
        // Attached once; later rebuilds notify the adapter of the changed pages.
        if (myPagerAdapter==null){
            myPagerAdapter = new MyViewPageAdapter();
            vp_fragment_static_show_team.setAdapter(myPagerAdapter);
            lpi_fragment_static_show_team.setViewPager(vp_fragment_static_show_team);
        }else{
            myPagerAdapter.notifyDataSetChanged();
            // The indicator is refreshed as well, so its line count follows the page count.
            lpi_fragment_static_show_team.notifyDataSetChanged();
        }
    }

    /**
     * 分组展示适配器
     */
    class MyViewPageAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return fragList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view object the pager passes in, which still works for pages already
            // dropped from fragList.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages still in fragList keep their index; dropped ones return POSITION_NONE, so the
            // ViewPager destroys them.
            int index=fragList.indexOf(object);
            return index>=0?index:POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(fragList.get(position));
            return fragList.get(position);
        }
    }
}
