/*
 * Shows a class roster as swipeable pages of 48 students each, handing every page the same show
 * board so each student's submission can be shown. setData copies the students, indexes them and
 * the board's items by student id, fetches the online-student ids, and calls sortIt. sortIt orders
 * students by name and, when not in default order, then by submission time on the handler's
 * thread, before setupVP cuts the list into pages. dealWithUpate, dealWithDelete, configUpdate and
 * setSortAsDefault edit the shared board or flag and end by rebuilding the pages; connectUpdate
 * rebuilds only after a successful reply. setData must run before any of them.
 */
package edu.jalnevan.student.fragment.show;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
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
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.util.CompareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import the.flash.bean.show.ShowBoardBean;
import the.flash.bean.show.ShowBoardItemBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.broad.ShowBoardItemUpdateStateBoard;
import the.flash.protocol.command.broad.TeacherDeleteShowCommitBoard;
import the.flash.protocol.command.response.other.TeacherGetOnlineStudentsResponse;

public class ShowFragmentListModeView extends RelativeLayout {
    /**
     * Students per page; equals X_COUNT times Y_COUNT (8 × 6).
     */
    public static final int LIST_ONE_PAGE_NUM = 48;
    private final static int X_COUNT = 8;
    private final static int Y_COUNT = 6;
    private BaseFragment baseFragment;
    private ViewPager vp_fragment_static_show_team;
    private LinePageIndicator lpi_fragment_static_show_team;
    private Handler handler;
    private boolean sortAsDefault;

    /**
     * One child view per page, reused across rebuilds; the adapter hands these views to the pager
     * directly.
     */
    private ArrayList<ShowFragmentListChildView> fragList = new ArrayList<>();
    private ArrayList<StudentListResult> studentListResults = new ArrayList<>();
    /**
     * Students keyed by String.valueOf(id), filled in setData; a later student with the same id
     * overwrites an earlier one.
     */
    private Map<String, StudentListResult> studentListResultMap = new HashMap<>();
    private StudentInfoResult myself;

    MyViewPageAdapter myPagerAdapter;

    private ArrayList<Boolean> indexData = new ArrayList<>();
    private ShowBoardBean showBoardBean;

    /**
     * Board items keyed by student id; kept in step with showBoardBean's item list by setData,
     * dealWithUpate and dealWithDelete, and read by the time-based sort in sortIt.
     */
    private Map<String, ShowBoardItemBean> showBoardItemBeanMap = new HashMap<>();

    private ArrayList<TeamListResult> teamList = new ArrayList<>();
    /**
     * Replaced wholesale on each successful getOnlineStudents reply.
     */
    private ArrayList<String> onlineIds = new ArrayList<>();

    public ShowFragmentListModeView(Context context) {
        this(context, null);
    }

    public ShowFragmentListModeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowFragmentListModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fragment_static_show_team,this);
        vp_fragment_static_show_team = (ViewPager) findViewById(R.id.vp_fragment_static_show_team);
        lpi_fragment_static_show_team = (LinePageIndicator) findViewById(R.id.lpi_fragment_static_show_team);
    }

    public void setData(ArrayList<StudentListResult> stuList, boolean sortAsDefault,ShowBoardBean showBoardBean,BaseFragment baseFragment){
        this.baseFragment=baseFragment;
        // Appends rather than replaces, so a second setData call adds the same students again.
        this.studentListResults.addAll(stuList);
        this.sortAsDefault = sortAsDefault;
        this.showBoardBean=showBoardBean;
        for (StudentListResult item:this.studentListResults){
            this.studentListResultMap.put(String.valueOf(item.getId()),item);
        }
        myself=SocketClient.getInstance().getStudentInfo();
        teamList=SocketClient.getInstance().getAllTeams();
        for (ShowBoardItemBean item:showBoardBean.getShowItemList()){
            // Derives display URLs: the file URL from the item's file info, and the mark URL from
            // the last entry of the mark list. The mark URL is left as it was when that list is
            // empty.
            item.setFileUrl(item.getFileInfoBean().getFileUrl());
            if (item.getMarkFileInfoBean().size()>0){
                item.setMarkFileUrl(item.getMarkFileInfoBean().get(item.getMarkFileInfoBean().size()-1).getFileUrl());
            }
            this.showBoardItemBeanMap.put(item.getStudentId(),item);
        }
        int pages=(this.studentListResults.size() / LIST_ONE_PAGE_NUM) + (1);
        this.indexData.clear();
        for(int k= 0; k < pages; k++){
            this.indexData.add(false);
        }
        // Bound to the calling thread's looper, so setData must run on a thread that has one,
        // normally the main thread; sortIt posts its work here.
        this.handler = new Handler(Looper.myLooper());
        sortIt();

        // This reply only refreshes onlineIds and does not rebuild the pages, unlike
        // connectUpdate; a failure is ignored.
        SocketApi.getOnlineStudents(new SocketCallBack<TeacherGetOnlineStudentsResponse>() {
            @Override
            public void onSuccess(TeacherGetOnlineStudentsResponse teacherGetOnlineStudentsResponse) {
                onlineIds.clear();
                onlineIds.addAll(teacherGetOnlineStudentsResponse.getIds());
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Needs setData first, because sortIt posts through handler.
     */
    public void setSortAsDefault(boolean sortAsDefault){
        this.sortAsDefault=sortAsDefault;
        sortIt();
    }

    public void dealWithUpate(ShowBoardItemUpdateStateBoard boardItemUpdateStateBoard){
        ShowBoardItemBean update=boardItemUpdateStateBoard.getShowBoardItemBean();
        // Broadcasts for other boards are ignored.
        if (!update.getBoardId().equals(showBoardBean.getShowId())){
            return;
        }
        ShowBoardItemBean find=null;
        StudentListResult result=studentListResultMap.get(update.getStudentId());
        for (ShowBoardItemBean item:showBoardBean.getShowItemList()){
            if (item.getStudentId().equals(update.getStudentId())){
                find=item;
                break;
            }
        }
        // An existing submission is replaced at its current list position; a student's first
        // submission is appended.
        if (find!=null){
            showBoardBean.getShowItemList().set(showBoardBean.getShowItemList().indexOf(find),update);
            showBoardItemBeanMap.put(update.getStudentId(),update);
        }else {
            showBoardBean.getShowItemList().add(update);
            showBoardItemBeanMap.put(update.getStudentId(),update);
        }
        // Default order is by name, which a submission cannot change, so the pages are only
        // refilled; time order needs a fresh sort.
        if (sortAsDefault){
            setupVP();
        }else {
            sortIt();
        }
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
        // Nothing is removed when the student had no item, but the pages are still refreshed
        // below.
        if (find!=null){
            showBoardBean.getShowItemList().remove(showBoardBean.getShowItemList().indexOf(find));
            showBoardItemBeanMap.remove(deleteShowCommitBoard.getStudentId());
        }
        if (sortAsDefault){
            setupVP();
        }else {
            sortIt();
        }
    }

    /**
     * Writes the settings onto the board object that the child views also hold, then refills the
     * pages without sorting again.
     */
    public void configUpdate(boolean receiving,boolean viewBeforeCommit,boolean commitMoreThanOnce,boolean likeAble,int sortMode){
        showBoardBean.setReceiving(receiving);
        showBoardBean.setViewBeforeCommit(viewBeforeCommit);
        showBoardBean.setCommitMoreThanOnce(commitMoreThanOnce);
        showBoardBean.setLikeAble(likeAble);
        showBoardBean.setSortMode(sortMode);

        setupVP();
    }

    /**
     * 刷新适配器
     */
    private void setupVP(){
        ArrayList<StudentListResult> tempList=new ArrayList<>();
        ArrayList<StudentListResult> tempStuList=new ArrayList<>(studentListResults);

        // Ceiling division. 100 students give 100/48 = 2, plus 1 for the remainder of 4, so 3
        // pages holding 48, 48 and 4 students; no students give no pages.
        int vpSize = tempStuList.size() / LIST_ONE_PAGE_NUM + (tempStuList.size() % LIST_ONE_PAGE_NUM == 0 ? 0 : 1);
        // The first call creates child views. Later calls refill the pages already built by
        // index and create any pages that are still missing.
        if(fragList.size()<=0){
            for(int i=0;i<vpSize;i++) {
                tempList = new ArrayList<>();
                // Page i takes indices i*48 up to (i+1)*48 - 1, stopping at the end of the list.
                for (int k = i * LIST_ONE_PAGE_NUM; k<(i+1)*LIST_ONE_PAGE_NUM&&k<tempStuList.size(); k++) {
                    tempList.add(tempStuList.get(k));
                }
                ShowFragmentListChildView frag = new ShowFragmentListChildView(getContext());
                frag.setData(tempList,sortAsDefault,showBoardBean,baseFragment);
                fragList.add(frag);
            }
        }else{
            for(int i=0;i<vpSize;i++) {
                tempList = new ArrayList<>();
                for (int k = i * LIST_ONE_PAGE_NUM; k<(i+1)*LIST_ONE_PAGE_NUM&&k<tempStuList.size(); k++) {
                    tempList.add(tempStuList.get(k));
                }
                if (i>=fragList.size()){
                    fragList.add(new ShowFragmentListChildView(getContext()));
                }
                // Each page, new or reused, gets its slice of students together with the current
                // sort flag and board.
                fragList.get(i).setData(tempList,sortAsDefault,showBoardBean,baseFragment);
            }
        }
        // Adapter and indicator are attached once. Later refreshes rely on the children updating
        // themselves, and notifyDataSetChanged only picks up added pages.
        if (myPagerAdapter==null){
            myPagerAdapter = new MyViewPageAdapter();
            vp_fragment_static_show_team.setAdapter(myPagerAdapter);
            lpi_fragment_static_show_team.setViewPager(vp_fragment_static_show_team);
        }else {
            myPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Serves the prebuilt child views as pager pages. Each page's key object is the view itself,
     * which is why isViewFromObject uses an identity check.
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
            container.removeView(fragList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(fragList.get(position));
            return fragList.get(position);
        }
    }

    /**
     * 监听用户连接状态
     */
    public void connectUpdate(){
        // On success the online ids are refreshed and the pages rebuilt; on failure both stay
        // unchanged.
        SocketApi.getOnlineStudents(new SocketCallBack<TeacherGetOnlineStudentsResponse>() {
            @Override
            public void onSuccess(TeacherGetOnlineStudentsResponse teacherGetOnlineStudentsResponse) {
                onlineIds.clear();
                onlineIds.addAll(teacherGetOnlineStudentsResponse.getIds());
                setupVP();
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * 排序
     */
    private void sortIt(){
        // Name order is applied first in both modes. The time sort below is stable, so students
        // with equal keys keep this name order.
        Collections.sort(studentListResults,new CompareUtil.SortStudentByName());
        if (sortAsDefault){
            // Deferred to the handler, so the rebuild runs after the current call returns, on the
            // handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setupVP();
                }
            });
        }else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Both branches use the same comparator; List.sort needs API 24 (N), so older
                    // devices fall back to Collections.sort.
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        studentListResults.sort((o1, o2) -> {
                            // Order: students with a submission come before those without, and
                            // submissions with file info come before those without; then the
                            // newest createTime comes first. For example, times 100 and 200 give
                            // Long.compare(200, 100) = 1, so the student with time 200 comes
                            // first.
                            ShowBoardItemBean b1=showBoardItemBeanMap.get(o1.getId());
                            ShowBoardItemBean b2=showBoardItemBeanMap.get(o2.getId());
                            if (b1!=null&&b2!=null){
                                if (b1.getFileInfoBean()!=null&&b2.getFileInfoBean()!=null){
                                    return Long.compare(b2.getFileInfoBean().getCreateTime(),b1.getFileInfoBean().getCreateTime());
                                }else if (b1.getFileInfoBean()==null&&b2.getFileInfoBean()!=null){
                                    return 1;
                                }else if (b1.getFileInfoBean()!=null&&b2.getFileInfoBean()==null){
                                    return -1;
                                }else {
                                    return 0;
                                }
                            }else if (b1==null&&b2!=null){
                                return 1;
                            }else if (b1!=null&&b2==null){
                                return -1;
                            }else {
                                return 0;
                            }
                        });
                    } else {
                        Collections.sort(studentListResults, (o1, o2) -> {
                            ShowBoardItemBean b1=showBoardItemBeanMap.get(o1.getId());
                            ShowBoardItemBean b2=showBoardItemBeanMap.get(o2.getId());
                            if (b1!=null&&b2!=null){
                                if (b1.getFileInfoBean()!=null&&b2.getFileInfoBean()!=null){
                                    return Long.compare(b2.getFileInfoBean().getCreateTime(),b1.getFileInfoBean().getCreateTime());
                                }else if (b1.getFileInfoBean()==null&&b2.getFileInfoBean()!=null){
                                    return 1;
                                }else if (b1.getFileInfoBean()!=null&&b2.getFileInfoBean()==null){
                                    return -1;
                                }else {
                                    return 0;
                                }
                            }else if (b1==null&&b2!=null){
                                return 1;
                            }else if (b1!=null&&b2==null){
                                return -1;
                            }else {
                                return 0;
                            }
                        });
                    }

                    // Runs after the sort so the pages are cut from the new order.
                    setupVP();
                }
            });
        }
    }
}
