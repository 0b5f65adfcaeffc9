/*
 * Fetches the collection list over the socket API and pages it, twelve items per page, through a
 * ViewPager of ShowPrimeChildView fragments with a line indicator. Loading starts in the
 * constructor and again on each pull-to-refresh. A successful reply replaces the list, toggles the
 * empty text and calls showData, which either refills the existing pages or rebuilds them when the
 * page count changes. Child pages call back into showImageDialog when an image is tapped.
 */
package edu.jalnevan.student.fragment.show;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.viewpagerindicator.LinePageIndicator;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.netty.client.SocketApi;

import java.util.ArrayList;
import java.util.List;

import the.flash.bean.show.ShowCollectionBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.response.show.ShowBoardResponseSum;

public class ShowPrimeView extends RelativeLayout {

    /**
     * Host fragment supplied through setData; its child fragment manager backs the pager adapter,
     * and its isAdded state gates late replies.
     */
    private BaseFragment baseFragment;

    private ViewPager vp_fragment_show_prime;
    private LinePageIndicator lpi_fragment_show_prime;
    private SmartRefreshLayout srl_fragment_show_prime;
    private Dialog imageDialog;
    private TextView tv_empty;

    private MyPageAdapter myAdapter;
    private ArrayList<ShowPrimeChildView> listFragments = new ArrayList<>();
    private List<ShowCollectionBean> primeList = new ArrayList<>();

    public ShowPrimeView(Context context) {
        this(context, null);
    }

    public ShowPrimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowPrimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setData(BaseFragment baseFragment){
        this.baseFragment = baseFragment;
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.fragment_show_prime, this);

        vp_fragment_show_prime = (ViewPager) findViewById(R.id.vp_fragment_show_prime);
        lpi_fragment_show_prime = (LinePageIndicator) findViewById(R.id.lpi_fragment_show_prime);
        srl_fragment_show_prime = (SmartRefreshLayout) findViewById(R.id.srl_fragment_show_prime);
        tv_empty = (TextView) findViewById(R.id.tv_empty);

        // Only pull-to-refresh is enabled; each refresh re-requests the full list through
        // loadData.
        srl_fragment_show_prime.setEnableLoadMore(false);
        srl_fragment_show_prime.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ShowPrimeView.this.loadData();
            }
        });

        loadData();
    }

    public void loadData() {
        SocketApi.getCollectionList(new SocketCallBack<ShowBoardResponseSum.ShowBoarGetCollectionResponse>() {
            @Override
            public void onSuccess(ShowBoardResponseSum.ShowBoarGetCollectionResponse showBoarGetCollectionResponse) {
                // A reply that comes after the teacher deleted this board finds its page gone.
                if (baseFragment != null && !baseFragment.isAdded()) return;
                // The list is cleared and refilled in place, so primeList keeps the same object
                // across refreshes.
                primeList.clear();
                primeList.addAll(showBoarGetCollectionResponse.getCollection());
                // The refresh spinner is closed after both success and failure; on failure the
                // previous list and pages stay as they are.
                srl_fragment_show_prime.finishRefresh(100);
                if (primeList.size() <= 0) {
                    tv_empty.setVisibility(View.VISIBLE);
                    vp_fragment_show_prime.setVisibility(View.GONE);
                    lpi_fragment_show_prime.setVisibility(View.GONE);
                } else {
                    tv_empty.setVisibility(View.GONE);
                    vp_fragment_show_prime.setVisibility(View.VISIBLE);
                    lpi_fragment_show_prime.setVisibility(View.VISIBLE);
                }
                showData();
            }

            @Override
            public void onFail(String msg) {
                srl_fragment_show_prime.finishRefresh(100);
            }
        });
    }

    public void showData(){
        // Ceiling division by 12, the cell count of a child page's 3-by-4 grid: 25 items give 2 +
        // 1 = 3 pages, 24 give exactly 2, and none gives 0.
        int vpSize = (primeList.size() / 12) + (primeList.size() % 12 == 0 ? 0 : 1);
        // With an unchanged page count the existing fragments are refilled in place through
        // setData, and the adapter is left untouched.
        if (vpSize  == listFragments.size()) {
            for (int i = 0; i < vpSize; i++) {
                ArrayList<ShowCollectionBean> tempList = new ArrayList<>();
                // Takes items from i*12 up to but not including (i+1)*12, capped at the list end;
                // page 2 of 25 items holds only item 24.
                for (int k = i * 12; k < ( i + 1 ) * 12 && k < primeList.size(); k++) {
                    tempList.add(primeList.get(k));
                }
                listFragments.get(i).setData(ShowPrimeView.this, tempList);
            }
        } else {
            // A different page count discards all fragments and creates new ones, each with its
            // slice as arguments.
            listFragments.clear();
            for (int i = 0; i < vpSize; i++) {
                ArrayList<ShowCollectionBean> tempList = new ArrayList<>();
                for (int k = i * 12; k < ( i + 1 ) * 12 && k < primeList.size(); k++) {
                    tempList.add(primeList.get(k));
                }
                ShowPrimeChildView frag = new ShowPrimeChildView();
                frag.setArguments(ShowPrimeChildView.initParam(ShowPrimeView.this, tempList));
                listFragments.add(frag);
            }
            if (myAdapter == null) {
                // baseFragment must have been set through setData before the first reply that
                // changes the page count, since the adapter needs its child fragment manager.
                myAdapter = new MyPageAdapter(baseFragment.getChildFragmentManager());
                vp_fragment_show_prime.setAdapter(myAdapter);
                lpi_fragment_show_prime.setViewPager(vp_fragment_show_prime);
            } else {
                myAdapter.notifyDataSetChanged();
                // The indicator is refreshed alongside the pager so its line count follows the new
                // page count.
                lpi_fragment_show_prime.notifyDataSetChanged();
            }
        }
    }

    class MyPageAdapter extends FragmentStatePagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every current page as removed on
            // notifyDataSetChanged, so the new fragment instances from listFragments are shown
            // instead of the old ones.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int pos) {
            return listFragments.get(pos);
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

    protected  void dismissImageDialog() {
        if (imageDialog != null && imageDialog.isShowing()){
            imageDialog.dismiss();
        }
    }

    public void showImageDialog(int currentIndex, ArrayList<ShowCollectionBean> urlList){
        // Any open viewer is closed first, so at most one dialog from this view is showing.
        dismissImageDialog();
        imageDialog = new DialogShowPrimeDisplay(getContext(), currentIndex, urlList);
        Window window = imageDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog window is set to fill the screen in both directions before it is shown.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        imageDialog.show();
    }
}
