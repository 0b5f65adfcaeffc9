/*
 * Shows a past lesson presentation as swipeable pages, either grouped by team or as one class-wide
 * student list, switched by two tab views. loadData chains three HttpApi requests (media, then
 * students, then teams), filling mediaList, stuList and teamList, then posts MSG_WHAT_SETUP_DATA
 * to dataHandler. The handler renames teams, attaches each media result to matching team members
 * and students, and copies team names onto students. It then builds pager fragments for the
 * current showMode only. The other mode's pages are built lazily on its first tab click, and each
 * pager adapter reads the shared fragment list for its mode.
 */
package edu.jalnevan.student.fragment.show.history;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.LinePageIndicator;

import edu.jalnevan.master.network.result.HistoryShowMediaListResult;
import edu.jalnevan.master.network.result.HistoryShowStudentListResult;
import edu.jalnevan.master.network.result.HistoryShowTeamListResult;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.network.HttpApi;
import edu.jalnevan.student.network.MyDisposableSubscriber;
import edu.jalnevan.student.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class HistoryShowActivity extends BaseActivity {

    /**
     * Builds the launch extras; the keys must match those read back in getParam, or the fields
     * come out null.
     */
    public static Bundle initParam(String lessonId, String showId,String cardName) {
        Bundle bundle = new Bundle();
        bundle.putString("lessonId", lessonId);
        bundle.putString("showId", showId);
        bundle.putString("cardName", cardName);
        return bundle;
    }

    private TextView tv_activity_history_static_show_close;
    private TextView tv_activity_history_static_show_group;
    private TextView tv_activity_history_static_show_list;
    private ViewPager vp_activity_history_static_show_team;
    private ViewPager vp_activity_history_static_show_list;
    private LinePageIndicator lpi_team;
    private LinePageIndicator lpi_list;
    private String lessonId;
    private String showId;
    private String cardName;
    /**
     * The activity starts in SHOWMODE_小组模式, so the first data setup fills the team pager and
     * leaves the list pager hidden.
     */
    private int showMode = SHOWMODE_小组模式;
    public static final int SHOWMODE_小组模式 = 0;
    public static final int SHOWMODE_全班模式 = 1;
    /**
     * These three lists are only appended to by the loadData callbacks and are read by the setup
     * handler and the tab clicks.
     */
    private ArrayList<HistoryShowStudentListResult> stuList = new ArrayList<>();
    private ArrayList<HistoryShowTeamListResult> teamList = new ArrayList<>();
    private ArrayList<HistoryShowMediaListResult> mediaList = new ArrayList<>();
    /**
     * The page fragments are built at most once per mode: every builder runs only while its list
     * is empty, and the adapters read these lists directly for count and items.
     */
    private ArrayList<HistoryShowListFragment> listFragments = new ArrayList<>();
    private ArrayList<HistoryShowGroupFragment> teamFragments = new ArrayList<>();
    /**
     * Each adapter is created on the first showing of its mode and then reused; later changes
     * reach it through notifyDataSetChanged.
     */
    MyListViewPageAdapter myListPagerAdapter;
    MyTeamViewPageAdapter myTeamPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_static_show);
        findView();
        getParam();
        initView();
        loadData();
        // Created without a Looper argument inside onCreate, so it binds to the main thread's
        // looper and the merge and view changes run on the UI thread.
        dataHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_WHAT_SETUP_DATA) {
                    // Number the named teams by their position, except the "ungrouped" one
                    for (int i = 0; i < teamList.size(); i++) {
                        // Null or empty names are skipped. Because i is the list position, the
                        // ungrouped entry still uses up a number: if it sits at index 0, the next
                        // team is numbered from 2.
                        if (!TextUtils.isEmpty(teamList.get(i).getTeamName())) {
                            if (!teamList.get(i).getTeamName().equals("未分组")) {
                                teamList.get(i).setTeamName((i + 1) + "组");
                            }
                        }
                    }
                    for (HistoryShowTeamListResult team : teamList) {
                        // Every member of every team is matched to media by student id. There is
                        // no break, so if two media entries share an id, the later one wins.
                        for (HistoryShowTeamListResult.StudentBean member : team.getStudentList()) {
                            for (int i = 0; i < mediaList.size(); i++) {
                                if (mediaList.get(i).getStudentId() == member.getStudentId()) {
                                    member.setMediaResult(mediaList.get(i));
                                }
                            }

                        }
                    }
                    // This runs after the renaming loop, so students receive the renumbered team
                    // names, not the server's names.
                    for (HistoryShowStudentListResult student : stuList) {
                        for (int i = 0; i < mediaList.size(); i++) {
                            if (mediaList.get(i).getStudentId() == student.getStudentId()) {
                                student.setMediaResult(mediaList.get(i));
                            }
                        }
                        // Only the first team with a matching teamId is used. A student whose
                        // teamId matches no team keeps whatever teamName it already had.
                        for (int j = 0; j < teamList.size(); j++) {
                            if (student.getTeamId() == teamList.get(j).getTeamId()) {
                                student.setTeamName(teamList.get(j).getTeamName());
                                break;
                            }
                        }
                    }
                    // Pages hold 48 students in class mode and 12 teams in group mode
                    if (showMode == SHOWMODE_全班模式) {
                        // Pages are built here only if no tab click built them first.
                        if (listFragments.size() <= 0) {
                            // Ceiling division: 100 students give 100/48 = 2 plus 1 for the
                            // remainder of 4, so three pages holding indices 0–47, 48–95 and
                            // 96–99. An empty list gives zero pages.
                            int vp_list_size = stuList.size() / 48 + (stuList.size() % 48 == 0 ? 0 : 1);
                            for (int i = 0; i < vp_list_size; i++) {
                                ArrayList<HistoryShowStudentListResult> tempList = new ArrayList<>();
                                for (int j = i * 48; j < (i + 1) * 48 && j < stuList.size(); j++) {
                                    tempList.add(stuList.get(j));
                                }
                                HistoryShowListFragment frag = new HistoryShowListFragment();
                                frag.setArguments(HistoryShowListFragment.initParam(tempList, lessonId, showId));
                                listFragments.add(frag);
                            }
                            // Needed when a tab click created the adapter before the data arrived,
                            // while its page list was still empty; POSITION_NONE then makes the
                            // pager rebuild its pages.
                            if (myListPagerAdapter != null) {
                                myListPagerAdapter.notifyDataSetChanged();
                            }
                        }
                        if (myListPagerAdapter == null) {
                            myListPagerAdapter = new MyListViewPageAdapter(getSupportFragmentManager());
                            vp_activity_history_static_show_list.setAdapter(myListPagerAdapter);
                            lpi_list.setViewPager(vp_activity_history_static_show_list);
                        }
                        // Only one pager and its indicator are visible at a time; the hidden pair
                        // is set to GONE.
                        vp_activity_history_static_show_list.setVisibility(View.VISIBLE);
                        lpi_list.setVisibility(View.VISIBLE);
                        vp_activity_history_static_show_team.setVisibility(View.GONE);
                        lpi_team.setVisibility(View.GONE);

                    } else {
                        if (teamFragments.size() <= 0) {
                            // Same ceiling split with 12 teams per page: 25 teams give 2 + 1 = 3
                            // pages holding 12, 12 and 1 teams.
                            int vp_team_size = teamList.size() / 12 + (teamList.size() % 12 == 0 ? 0 : 1);
                            for (int i = 0; i < vp_team_size; i++) {
                                ArrayList<HistoryShowTeamListResult> tempList = new ArrayList<>();
                                for (int j = i * 12; j < (i + 1) * 12 && j < teamList.size(); j++) {
                                    tempList.add(teamList.get(j));
                                }
                                HistoryShowGroupFragment frag = new HistoryShowGroupFragment();
                                frag.setArguments(HistoryShowGroupFragment.initParam(tempList, lessonId, showId));
                                teamFragments.add(frag);
                            }
                            if (myTeamPagerAdapter != null) {
                                myTeamPagerAdapter.notifyDataSetChanged();
                            }
                        }
                        if (myTeamPagerAdapter == null) {
                            myTeamPagerAdapter = new MyTeamViewPageAdapter(getSupportFragmentManager());
                            vp_activity_history_static_show_team.setAdapter(myTeamPagerAdapter);
                            lpi_team.setViewPager(vp_activity_history_static_show_team);
                        }
                        vp_activity_history_static_show_list.setVisibility(View.GONE);
                        lpi_list.setVisibility(View.GONE);
                        vp_activity_history_static_show_team.setVisibility(View.VISIBLE);
                        lpi_team.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

    }

    /**
     * Reads the extras written by initParam; a missing key leaves the field null.
     */
    private void getParam() {
        lessonId = getIntent().getStringExtra("lessonId");
        showId = getIntent().getStringExtra("showId");
        cardName = getIntent().getStringExtra("cardName");
    }

    private void findView() {
        tv_activity_history_static_show_close = (TextView) findViewById(R.id.tv_activity_history_static_show_close);
        tv_activity_history_static_show_group = (TextView) findViewById(R.id.tv_activity_history_static_show_group);
        tv_activity_history_static_show_list = (TextView) findViewById(R.id.tv_activity_history_static_show_list);
        vp_activity_history_static_show_team = (ViewPager) findViewById(R.id.vp_activity_history_static_show_team);
        vp_activity_history_static_show_list = (ViewPager) findViewById(R.id.vp_activity_history_static_show_list);
        lpi_team = (LinePageIndicator) findViewById(R.id.lpi_team);
        lpi_list = (LinePageIndicator) findViewById(R.id.lpi_list);
    }

    private void initView() {
        // The close view doubles as the title, showing cardName; tapping it ends the activity.
        tv_activity_history_static_show_close.setText(cardName);
        tv_activity_history_static_show_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_activity_history_static_show_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already active does nothing, so the pages and colors are
                // not rebuilt.
                if (showMode == SHOWMODE_小组模式) {
                    return;
                }
                showMode = SHOWMODE_小组模式;
                // The active tab gets the blue color and the inactive tab gets the dark one.
                tv_activity_history_static_show_list.setTextColor(Color.parseColor("#232A35"));
                tv_activity_history_static_show_group.setTextColor(Color.parseColor("#0357E2"));
                // If this runs before the team request has finished, teamList is empty and no
                // pages are built. The setup handler later builds them, because teamFragments is
                // still empty.
                if (teamFragments.size() <= 0) {
                    int vp_team_size = teamList.size() / 12 + (teamList.size() % 12 == 0 ? 0 : 1);
                    for (int i = 0; i < vp_team_size; i++) {
                        ArrayList<HistoryShowTeamListResult> tempList = new ArrayList<>();
                        for (int j = i * 12; j < (i + 1) * 12 && j < teamList.size(); j++) {
                            tempList.add(teamList.get(j));
                        }
                        HistoryShowGroupFragment frag = new HistoryShowGroupFragment();
                        frag.setArguments(HistoryShowGroupFragment.initParam(tempList, lessonId, showId));
                        teamFragments.add(frag);
                    }
                    if (myTeamPagerAdapter != null) {
                        myTeamPagerAdapter.notifyDataSetChanged();
                    }
                }
                if (myTeamPagerAdapter == null) {
                    myTeamPagerAdapter = new MyTeamViewPageAdapter(getSupportFragmentManager());
                    vp_activity_history_static_show_team.setAdapter(myTeamPagerAdapter);
                    lpi_team.setViewPager(vp_activity_history_static_show_team);
                }
                vp_activity_history_static_show_list.setVisibility(View.GONE);
                lpi_list.setVisibility(View.GONE);
                vp_activity_history_static_show_team.setVisibility(View.VISIBLE);
                lpi_team.setVisibility(View.VISIBLE);
            }
        });
        tv_activity_history_static_show_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the group tab: it switches to the class-wide student pages, building
                // them on first use.
                if (showMode == SHOWMODE_全班模式) {
                    return;
                }
                showMode = SHOWMODE_全班模式;
                tv_activity_history_static_show_list.setTextColor(Color.parseColor("#0357E2"));
                tv_activity_history_static_show_group.setTextColor(Color.parseColor("#232A35"));
                // 48 students per page, as in the setup handler; if stuList is still empty, the
                // handler builds the pages later.
                if (listFragments.size() <= 0) {
                    int vp_list_size = (stuList.size() / 48) + (stuList.size() % 48 == 0 ? 0 : 1);
                    for (int i = 0; i < vp_list_size; i++) {
                        ArrayList<HistoryShowStudentListResult> tempList = new ArrayList<>();
                        for (int j = i * 48; j < (i + 1) * 48 && j < stuList.size(); j++) {
                            tempList.add(stuList.get(j));
                        }
                        HistoryShowListFragment frag = new HistoryShowListFragment();
                        frag.setArguments(HistoryShowListFragment.initParam(tempList, lessonId, showId));
                        listFragments.add(frag);
                    }
                    if (myListPagerAdapter != null) {
                        myListPagerAdapter.notifyDataSetChanged();
                    }
                }
                if (myListPagerAdapter == null) {
                    myListPagerAdapter = new MyListViewPageAdapter(getSupportFragmentManager());
                    vp_activity_history_static_show_list.setAdapter(myListPagerAdapter);
                    lpi_list.setViewPager(vp_activity_history_static_show_list);
                }
                vp_activity_history_static_show_list.setVisibility(View.VISIBLE);
                lpi_list.setVisibility(View.VISIBLE);
                vp_activity_history_static_show_team.setVisibility(View.GONE);
                lpi_team.setVisibility(View.GONE);
            }
        });
    }


    /**
     * The requests run one after another: media for the lesson and show, then students, then teams
     * for the lesson. Each starts only from the previous one's onSuccess, so a server failure at
     * any step closes the progress bar, shows the message and stops the chain.
     */
    private void loadData() {
        startProgressBar("加载中...");
        HttpApi.getHistoryShowMedia(
                lessonId, showId)
                .subscribeWith(new MyDisposableSubscriber<BaseResult<List<HistoryShowMediaListResult>>>(getHostActivity()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        closePrograssBar();
                        toast(baseResult.getMsg());
                    }

                    @Override
                    public void onSuccess(BaseResult<List<HistoryShowMediaListResult>> resultList) {
                        // Results are appended, not replacing what the list already holds.
                        mediaList.addAll(resultList.getData());
                        HttpApi.getHistoryShowStudent(lessonId).subscribeWith(new MyDisposableSubscriber<BaseResult<List<HistoryShowStudentListResult>>>(getHostActivity()) {
                            @Override
                            public void onServerFail(BaseResult baseResult) {
                                closePrograssBar();
                                toast(baseResult.getMsg());
                            }

                            @Override
                            public void onSuccess(BaseResult<List<HistoryShowStudentListResult>> resultList) {
                                stuList.addAll(resultList.getData());
                                HttpApi.getHistoryShowTeam(lessonId).subscribeWith(new MyDisposableSubscriber<BaseResult<List<HistoryShowTeamListResult>>>(getHostActivity()) {
                                    @Override
                                    public void onServerFail(BaseResult baseResult) {
                                        closePrograssBar();
                                        toast(baseResult.getMsg());
                                    }

                                    @Override
                                    public void onSuccess(BaseResult<List<HistoryShowTeamListResult>> resultList) {
                                        // Only this last success closes the progress bar; the
                                        // earlier successes leave it showing while the next
                                        // request runs.
                                        closePrograssBar();
                                        teamList.addAll(resultList.getData());
                                        // The merge is handed to dataHandler; it runs only after
                                        // all three lists have been filled.
                                        dataHandler.sendEmptyMessage(MSG_WHAT_SETUP_DATA);
                                    }
                                });
                            }
                        });
                    }
                });
    }

    private Handler dataHandler;
    /**
     * The only message what-value the handler acts on; any other message is ignored.
     */
    public static final int MSG_WHAT_SETUP_DATA = 0;

    /**
     * Serves the class-wide pages straight from listFragments, so the page count is always that
     * list's current size.
     */
    class MyListViewPageAdapter extends FragmentStatePagerAdapter {

        public MyListViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes notifyDataSetChanged discard and rebuild all
            // pages after the fragment list is filled.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return listFragments.get(position);
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Same as the list adapter, but it serves teamFragments for the group-mode pager.
     */
    class MyTeamViewPageAdapter extends FragmentStatePagerAdapter {

        public MyTeamViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for that page rather than creating a new one.
            return teamFragments.get(position);
        }

        @Override
        public int getCount() {
            return teamFragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

}
