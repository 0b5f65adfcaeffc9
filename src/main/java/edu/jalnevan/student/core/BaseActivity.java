/*
 * Provides an abstract activity base that tracks each instance in ActivityManager, subscribes it
 * to the default EventBus, and shows shared UI: a progress dialog, toasts, classroom interaction
 * dialogs and a full-screen image viewer. A MyEvent tagged switchToInteractionMain reaches
 * onMainTheadEvent in every registered instance, and visibility checks decide which instance
 * handles it. A visible activity handles it directly through dealWithInteraction. When no activity
 * is visible, only App's top activity handles it, through dealWithInteractionWithTaskHome, which
 * raises the task before showing a dialog. Both paths first store the interaction's action id in
 * InteractionIdTable and keep the shown dialog in one of four fields so it can be dismissed later,
 * including in onDestroy. onSaveInstanceState uses reflection to reset the fragment manager's
 * saved-state flag after each save.
 */
package edu.jalnevan.student.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.db.GreenDaoUtils;
import edu.jalnevan.student.db.InteractionIdTable;
import edu.jalnevan.student.float_views.FloatSwitch;
import edu.jalnevan.student.fragment.interaction.RushFragmentDialog;
import edu.jalnevan.student.fragment.interaction.TakeoutAnswerFinishDialog;
import edu.jalnevan.student.fragment.interaction.VoteShowDialog;
import edu.jalnevan.student.fragment.interaction.VoteShowFullScreenDialog;
import edu.jalnevan.student.manager.ActivityManager;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.view_lib.util.MyLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.bean.interactive.ChooseAnswerDataBean;
import the.flash.bean.interactive.VoteDataBean;
import the.flash.protocol.command.broad.interactive.ChooseAnswerBroad;
import the.flash.protocol.command.broad.interactive.RushBroad;
import the.flash.protocol.command.broad.interactive.VoteBroad;

/**
 * 功能描述： 基类
 */
public abstract class BaseActivity extends AppCompatActivity {


    /**
     * Public string constants whose values equal their own names, for callers to share as keys.
     */
    public static final String DATA1 = "DATA1";
    public static final String DATA2 = "DATA2";
    public static final String DATA3 = "DATA3";
    public static final String DATA4 = "DATA4";
    public static final String DATA5 = "DATA5";
    /**
     * Computed per instance from the runtime class, so a subclass named X gets the tag "X" rather
     * than "BaseActivity".
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * True only between onResume and onPause; isVisibled reports it.
     */
    private boolean mIsShown;
    /**
     * Set to this in onCreate, so getHostActivity returns null until onCreate has run; the
     * interaction handlers check for that null.
     */
    private BaseActivity host;
    private Dialog dialog;
    private Dialog confirm;
    private TextView tvSure;
    /**
     * Created lazily by startProgressBar and reused by later calls; onDestroy dismisses it and
     * drops the reference.
     */
    private Dialog progressDialog;
    private Dialog checkDialog;

    protected String getTAG() {
        return TAG;
    }

    public BaseActivity getHostActivity() {
        return host;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, so subclasses that call
        // super.onCreate before setContentView get the no-title window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        host = this;
        // Puts this instance on the stack that onMainTheadEvent scans for a visible activity;
        // onDestroy removes it again.
        ActivityManager.getInstance().addActivity(this);
    }


    @Override
    protected void onResume() {

        super.onResume();
        mIsShown = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsShown = false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again after every onStop, and EventBus throws when the same subscriber
        // registers twice, hence the check. Unregistering happens only in onDestroy, so a stopped
        // activity still receives events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops new events from opening dialogs while the dialogs below are
        // being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The interaction dialogs are dismissed with state loss allowed because the state may
        // already be saved by this point. Only a dialog that is visible is dismissed and its field
        // nulled; a hidden one keeps its reference.
        if (rushFragmentDialog != null && rushFragmentDialog.isVisible()) {
            rushFragmentDialog.dismissAllowingStateLoss();
            rushFragmentDialog = null;
        }
        if (takeoutAnswerFinishDialog != null && takeoutAnswerFinishDialog.isVisible()) {
            takeoutAnswerFinishDialog.dismissAllowingStateLoss();
            takeoutAnswerFinishDialog = null;
        }
        if (voteShowDialog != null && voteShowDialog.isVisible()) {
            voteShowDialog.dismissAllowingStateLoss();
            voteShowDialog = null;
        }
        if (voteShowFullScreenDialog != null && voteShowFullScreenDialog.isVisible()) {
            voteShowFullScreenDialog.dismissAllowingStateLoss();
            voteShowFullScreenDialog = null;
        }
        // The progress dialog is a plain Dialog tied to this window, so it is closed before the
        // activity goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Closes the image viewer, if one is showing, for the same reason.
        dismissImageDialog();
        ActivityManager.getInstance().removeActivity(this);
    }


    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public void startProgressBar(int resId) {
        startProgressBar(getString(resId));
    }

    /**
     * Builds one dialog and reuses it, so calling this again only updates the text. Back presses
     * and outside touches cannot cancel it, so callers must end it with closePrograssBar.
     */
    public void startProgressBar(String message) {
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.dialog);
            ViewGroup layout_mainLayout = (ViewGroup) getLayoutInflater()
                    .inflate(R.layout.dialog_progress, null);
            progressDialog.setContentView(layout_mainLayout);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        TextView tv = (TextView) progressDialog.findViewById(R.id.tv_message);
        // A null or empty message falls back to a fixed "please wait" text.
        if (!TextUtils.isEmpty(message)) {
            tv.setText(message);
        } else {
            tv.setText("请稍后....");
        }
        // Skipping show when already showing lets repeated calls just change the message.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    /**
     * Hides the dialog but keeps the instance in progressDialog, so the next startProgressBar
     * reuses it.
     */
    public void closePrograssBar() {
        // Dismissal is skipped once the activity is destroyed.
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    protected void toast(int resId) {
        toast(getString(resId));
    }

    /**
     * Posts to the UI thread so background-thread callers can use it. It uses the application
     * context, so the toast holds no reference to this activity.
     */
    public void toast(final String messsage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getInstance(), messsage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each field holds the most recent dialog of its kind so it can be dismissed before a
     * replacement is shown or when the activity is destroyed. On the task-home path these fields
     * belong to the handling instance, but the dialogs are attached to the top activity's fragment
     * manager.
     */
    RushFragmentDialog rushFragmentDialog;
    TakeoutAnswerFinishDialog takeoutAnswerFinishDialog;
    VoteShowDialog voteShowDialog;
    VoteShowFullScreenDialog voteShowFullScreenDialog;

    /**
     * Runs on the main thread in every registered instance and acts only on the
     * switchToInteractionMain tag; the checks below decide which instance handles the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainTheadEvent(MyEvent event) {
        if (event.getTag().equals(EventTag.switchToInteractionMain)) {
            // While FloatSwitch reports its postil or screenshot view as visible, interaction
            // events are dropped and no id is recorded.
            if (FloatSwitch.getCurrentInstance() != null && (FloatSwitch.getCurrentInstance().getPostilVisibility() || FloatSwitch.getCurrentInstance().getScreenshotVisibility())) {
                return;
            }
            // A visible decor view is the test for this page being in front.
            if (getHostActivity() != null && getHostActivity().getWindow().getDecorView().getVisibility() == View.VISIBLE) {
                //表示当前页面在前台
                dealWithInteraction(event);
            } else {
                // If another stacked activity is visible, that activity handles the event in its
                // own instance, so this one stops here.
                for (Activity activity : ActivityManager.getInstance().getActivityStack()) {
                    if (activity != null && activity.getWindow().getDecorView().getVisibility() == View.VISIBLE) {
                        //不必处理,表示有activity在前台
                        return;
                    }
                }
                //都不在前台时只由栈顶页面处理
                if (getHostActivity() == App.getInstance().getTopActivity()) {
                    dealWithInteractionWithTaskHome(event);
                }
            }
        }
    }

    /**
     * Foreground path: each accepted broadcast type stores its action id with the current time,
     * then replaces any visible dialog of the same kind with a new one built for that id.
     */
    private void dealWithInteraction(MyEvent event) {
        if (event == null || event.getObject() == null) {
            return;
        }
        if (event.getObject() instanceof RushBroad.RushCreateBoard) {
            String uuid = ((RushBroad.RushCreateBoard) event.getObject()).getRushAnswerDataBean().getActionId();
            InteractionIdTable toadd = new InteractionIdTable();
            toadd.setCreatTime(System.currentTimeMillis());
            toadd.setUuid(uuid);
            // The insert runs before the destroyed check, so the id is stored even when no dialog
            // is shown.
            GreenDaoUtils.getSingleTon().getmDaoSession().getInteractionIdTableDao().insert(toadd);
            if (getHostActivity() == null || getHostActivity().isDestroyed()) {
                return;
            }
            // Dismissing the visible rush dialog before reassigning the field keeps two rush
            // dialogs from stacking.
            if (rushFragmentDialog != null && rushFragmentDialog.isVisible()) {
                rushFragmentDialog.dismissAllowingStateLoss();
            }
            rushFragmentDialog = RushFragmentDialog.newInstance(uuid, getHostActivity());
            rushFragmentDialog.show(getSupportFragmentManager(), "rushFragmentDialog");
        } else if (event.getObject() instanceof ChooseAnswerBroad.ChooseAnswerChangeBoard) {
            ChooseAnswerBroad.ChooseAnswerChangeBoard changeBean = ((ChooseAnswerBroad.ChooseAnswerChangeBoard) event.getObject());
            // Only states up to StateChooseEnd are handled; a later state is ignored entirely,
            // including the database insert.
            if (changeBean.getChooseAnswerDataBean().getState() <= ChooseAnswerDataBean.StateChooseEnd) {
                String uuid = changeBean.getChooseAnswerDataBean().getActionId();
                InteractionIdTable toadd = new InteractionIdTable();
                toadd.setCreatTime(System.currentTimeMillis());
                toadd.setUuid(uuid);
                GreenDaoUtils.getSingleTon().getmDaoSession().getInteractionIdTableDao().insert(toadd);
                if (getHostActivity() == null || getHostActivity().isDestroyed()) {
                    return;
                }
                if (takeoutAnswerFinishDialog != null && takeoutAnswerFinishDialog.isVisible()) {
                    takeoutAnswerFinishDialog.dismissAllowingStateLoss();
                }
                takeoutAnswerFinishDialog = TakeoutAnswerFinishDialog.newInstance(uuid, getHostActivity());
                takeoutAnswerFinishDialog.show(getSupportFragmentManager(), "takeoutAnswerFinishDialog");
            }
        } else if (event.getObject() instanceof VoteBroad.VoteAddBoard) {
            VoteDataBean voteAdd = ((VoteBroad.VoteAddBoard) event.getObject()).getVoteDataBean();
            String uuid = voteAdd.getActionId();
            InteractionIdTable toadd = new InteractionIdTable();
            toadd.setCreatTime(System.currentTimeMillis());
            toadd.setUuid(uuid);
            GreenDaoUtils.getSingleTon().getmDaoSession().getInteractionIdTableDao().insert(toadd);
            if (getHostActivity() == null || getHostActivity().isDestroyed()) {
                return;
            }
            if (voteShowDialog != null && voteShowDialog.isVisible()) {
                voteShowDialog.dismissAllowingStateLoss();
            }
            if (voteShowFullScreenDialog != null && voteShowFullScreenDialog.isVisible()) {
                voteShowFullScreenDialog.dismissAllowingStateLoss();
            }
            // A vote with at least one attached file opens the full-screen dialog, otherwise the
            // plain one. Unlike the other two branches, vote dialogs attach to the top activity's
            // fragment manager, not this activity's.
            if (voteAdd.getFileInfoBeans() != null && voteAdd.getFileInfoBeans().size() > 0) {
                voteShowFullScreenDialog = VoteShowFullScreenDialog.newInstance(uuid, (AppCompatActivity) ActivityManager.getInstance().getTopActivity());
                voteShowFullScreenDialog.show(((AppCompatActivity) App.getInstance().getTopActivity()).getSupportFragmentManager(), "VoteShowFullScreenDialog");
            } else {
                voteShowDialog = VoteShowDialog.newInstance(uuid, (AppCompatActivity) ActivityManager.getInstance().getTopActivity());
                voteShowDialog.show(((AppCompatActivity) App.getInstance().getTopActivity()).getSupportFragmentManager(), "voteShowDialog");
            }
        }
    }

    /**
     * Background path: the id is stored at once, but building the dialog is deferred to the
     * callback passed to App.takeToTaskTop. Inside that callback all four kinds of interaction
     * dialog are dismissed, not just the matching kind, and the new dialog goes onto the top
     * activity.
     */
    public void dealWithInteractionWithTaskHome(MyEvent event) {
        if (event == null || event.getObject() == null) {
            return;
        }
        if (event.getObject() instanceof RushBroad.RushCreateBoard) {
            String uuid = ((RushBroad.RushCreateBoard) event.getObject()).getRushAnswerDataBean().getActionId();
            InteractionIdTable toadd = new InteractionIdTable();
            toadd.setCreatTime(System.currentTimeMillis());
            toadd.setUuid(uuid);
            // uuid is captured by the callback below, which may run after this method has
            // returned.
            GreenDaoUtils.getSingleTon().getmDaoSession().getInteractionIdTableDao().insert(toadd);
            App.getInstance().takeToTaskTop(new Callback() {
                @Override
                public void onCallback() {
                    // The top activity is checked again inside the callback, since it may be
                    // missing or destroyed by the time the task comes forward.
                    if (ActivityManager.getInstance().getTopActivity() == null || ActivityManager.getInstance().getTopActivity().isDestroyed()) {
                        return;
                    }
                    if (rushFragmentDialog != null && rushFragmentDialog.isVisible()) {
                        rushFragmentDialog.dismissAllowingStateLoss();
                    }
                    if (takeoutAnswerFinishDialog != null && takeoutAnswerFinishDialog.isVisible()) {
                        takeoutAnswerFinishDialog.dismissAllowingStateLoss();
                    }
                    if (voteShowDialog != null && voteShowDialog.isVisible()) {
                        voteShowDialog.dismissAllowingStateLoss();
                    }
                    if (voteShowFullScreenDialog != null && voteShowFullScreenDialog.isVisible()) {
                        voteShowFullScreenDialog.dismissAllowingStateLoss();
                    }
                    // Attached to the top activity's fragment manager while the reference stays in
                    // this instance's field.
                    rushFragmentDialog = RushFragmentDialog.newInstance(uuid, (AppCompatActivity) ActivityManager.getInstance().getTopActivity());
                    rushFragmentDialog.show(((AppCompatActivity) ActivityManager.getInstance().getTopActivity()).getSupportFragmentManager(), "rushFragmentDialog");

                }
            });
        } else if (event.getObject() instanceof ChooseAnswerBroad.ChooseAnswerChangeBoard) {
            ChooseAnswerBroad.ChooseAnswerChangeBoard changeBean = ((ChooseAnswerBroad.ChooseAnswerChangeBoard) event.getObject());
            // Same state filter as the foreground path; later states store nothing.
            if (changeBean.getChooseAnswerDataBean().getState() <= ChooseAnswerDataBean.StateChooseEnd) {
                String uuid = changeBean.getChooseAnswerDataBean().getActionId();
                InteractionIdTable toadd = new InteractionIdTable();
                toadd.setCreatTime(System.currentTimeMillis());
                toadd.setUuid(uuid);
                GreenDaoUtils.getSingleTon().getmDaoSession().getInteractionIdTableDao().insert(toadd);

                App.getInstance().takeToTaskTop(new Callback() {
                    @Override
                    public void onCallback() {
                        // The guard reads App's top activity, while newInstance below uses
                        // ActivityManager's; both must be live AppCompatActivity instances for the
                        // casts to succeed.
                        if (App.getInstance().getTopActivity() == null || App.getInstance().getTopActivity().isDestroyed()) {
                            return;
                        }
                        if (rushFragmentDialog != null && rushFragmentDialog.isVisible()) {
                            rushFragmentDialog.dismissAllowingStateLoss();
                        }
                        if (takeoutAnswerFinishDialog != null && takeoutAnswerFinishDialog.isVisible()) {
                            takeoutAnswerFinishDialog.dismissAllowingStateLoss();
                        }
                        if (voteShowDialog != null && voteShowDialog.isVisible()) {
                            voteShowDialog.dismissAllowingStateLoss();
                        }
                        if (voteShowFullScreenDialog != null && voteShowFullScreenDialog.isVisible()) {
                            voteShowFullScreenDialog.dismissAllowingStateLoss();
                        }
                        takeoutAnswerFinishDialog = TakeoutAnswerFinishDialog.newInstance(uuid, (AppCompatActivity) ActivityManager.getInstance().getTopActivity());
                        takeoutAnswerFinishDialog.show(((AppCompatActivity) App.getInstance().getTopActivity()).getSupportFragmentManager(), "takeoutAnswerFinishDialog");
                    }
                });
            }
        } else if (event.getObject() instanceof VoteBroad.VoteAddBoard) {
            VoteDataBean voteAdd = ((VoteBroad.VoteAddBoard) event.getObject()).getVoteDataBean();
            String uuid = voteAdd.getActionId();
            InteractionIdTable toadd = new InteractionIdTable();
            toadd.setCreatTime(System.currentTimeMillis());
            toadd.setUuid(uuid);
            GreenDaoUtils.getSingleTon().getmDaoSession().getInteractionIdTableDao().insert(toadd);
            App.getInstance().takeToTaskTop(new Callback() {
                @Override
                public void onCallback() {
                    if (App.getInstance().getTopActivity() == null || App.getInstance().getTopActivity().isDestroyed()) {
                        return;
                    }
                    if (rushFragmentDialog != null && rushFragmentDialog.isVisible()) {
                        rushFragmentDialog.dismissAllowingStateLoss();
                    }
                    if (takeoutAnswerFinishDialog != null && takeoutAnswerFinishDialog.isVisible()) {
                        takeoutAnswerFinishDialog.dismissAllowingStateLoss();
                    }
                    if (voteShowDialog != null && voteShowDialog.isVisible()) {
                        voteShowDialog.dismissAllowingStateLoss();
                    }
                    if (voteShowFullScreenDialog != null && voteShowFullScreenDialog.isVisible()) {
                        voteShowFullScreenDialog.dismissAllowingStateLoss();
                    }
                    // Same attachment test as the foreground path picks the full-screen or the
                    // plain vote dialog.
                    if (voteAdd.getFileInfoBeans() != null && voteAdd.getFileInfoBeans().size() > 0) {
                        voteShowFullScreenDialog = VoteShowFullScreenDialog.newInstance(uuid, (AppCompatActivity) ActivityManager.getInstance().getTopActivity());
                        voteShowFullScreenDialog.show(((AppCompatActivity) App.getInstance().getTopActivity()).getSupportFragmentManager(), "VoteShowFullScreenDialog");
                    } else {
                        voteShowDialog = VoteShowDialog.newInstance(uuid, (AppCompatActivity) ActivityManager.getInstance().getTopActivity());
                        voteShowDialog.show(((AppCompatActivity) App.getInstance().getTopActivity()).getSupportFragmentManager(), "voteShowDialog");
                    }
                }
            });

        }
    }

    /**
     * EventBus calls this off the main thread for each MyEvent; the base implementation does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundTheadEvent(MyEvent event) {
    }


    /**
     * Every registered subscriber for MyEvent receives the post, including all BaseActivity
     * instances, through both handlers above.
     */
    public void postEvent(MyEvent event) {
        EventBus.getDefault().post(event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Launches with the text-processing or web-search action have any exception logged through
     * MyLogger and swallowed, so the caller goes on. Every other intent, including one with no
     * action, is passed straight through.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        String action = intent.getAction();


        if (!TextUtils.isEmpty(action) && (action.equals(Intent.ACTION_PROCESS_TEXT) || action.equals(Intent.ACTION_WEB_SEARCH))) {
            try {
                super.startActivityForResult(intent, requestCode, options);
            } catch (Exception e) {
                MyLogger.e("BaseActivity", e.getMessage(), e);
            }
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Reads mIsShown, so it is true only while the activity is resumed.
     */
    public boolean isVisibled() {
        return mIsShown;
    }

    /**
     * Does nothing when confirm is null or already hidden.
     */
    protected void dismissConfirm() {
        if (confirm != null && confirm.isShowing()) {
            confirm.dismiss();
        }
    }


    /**
     * Focuses the field, moves the cursor and asks the input method to show. The cursor position
     * uses the trimmed length: for "ab  " (4 chars) it lands at 2, before the trailing spaces.
     */
    protected void showSoft(EditText editText) {
        editText.requestFocus();
        String temp = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(temp)) {
            editText.setSelection(temp.length());
        }
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // getSystemService may return null, hence the guard before showSoftInput.
        if (manager != null) {
            manager.showSoftInput(editText, 0);
        }
    }


    /**
     * Counts above 10000 are shown in units of ten thousand with two decimals and the 万 suffix:
     * 25000 gives 2.5, which becomes "2.50万". 10001 to 10100 give at most 1.01 and return "1万",
     * 10101 gives "1.01万", and 10000 or less prints the plain digits. String.format uses the
     * default locale, so the decimal separator follows it.
     */
    protected String formatViewCount(int count) {
        long temp = count;
        if (temp > 10000) {
            double d1 = temp / 10000.0;
            if (d1 > 1.01) {
                return String.format("%.2f", d1) + "万";
            } else {
                return "1万";
            }
        } else {
            return "" + count;
        }
    }

    /**
     * Cache the reflected fragment-manager object and its method after the first successful
     * lookup, so later saves only invoke the method.
     */
    private Object fragmentMgr;
    private Method noteStateNotSavedMethod;
    /**
     * Simple class names at which the superclass walk in invokeFragmentManagerNoteStateNotSaved
     * stops.
     */
    private String[] activityClassName = {
            "Activity", "FragmentActivity"
    };

    /**
     * The reflective call runs after super has saved state. It clears the fragment manager's
     * saved-state flag, so fragment commits made later, such as interaction dialogs opened by
     * events, are not rejected as coming after onSaveInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        invokeFragmentManagerNoteStateNotSaved();
    }

    private void invokeFragmentManagerNoteStateNotSaved() {
        // On older API levels nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Fast path once both are cached. Any reflective failure below is swallowed and
                // nothing is cached, so the full lookup is tried again on the next save.
                if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                    noteStateNotSavedMethod.invoke(fragmentMgr);
                    return;
                }
                // Walks up from the runtime class. For a subclass of this class the chain goes
                // through AppCompatActivity and stops at FragmentActivity, whose mFragments field
                // is read. If neither name is ever met, the walk reaches null and the resulting
                // exception is swallowed.
                Class cls = getClass();
                do {
                    cls = cls.getSuperclass();
                } while (!activityClassName[0].equals(cls.getSimpleName()) && !activityClassName[1].equals(cls.getSimpleName()));

                Field fragmentMgrField = prepareField(cls, "mFragments");
                if (fragmentMgrField != null) {
                    // Reads the field's value from this instance, then searches that object's
                    // class chain for a no-argument noteStateNotSaved.
                    fragmentMgr = fragmentMgrField.get(this);
                    noteStateNotSavedMethod = getDeclaredMethod(fragmentMgr, "noteStateNotSaved");
                    if (noteStateNotSavedMethod != null) {
                        noteStateNotSavedMethod.invoke(fragmentMgr);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * getDeclaredField looks only in c itself, not its superclasses, so the field must be declared
     * on exactly the class the walk stopped at. A null class gives NoSuchFieldException, and a
     * missing name throws the same after the finally block.
     */
    private Field prepareField(Class<?> c, String fieldName) throws NoSuchFieldException {
        if (c == null) {
            throw new NoSuchFieldException();
        }
        Field f;
        try {
            f = c.getDeclaredField(fieldName);
            f.setAccessible(true);
        } finally {
            c = c.getSuperclass();
        }
        return f;
    }


    /**
     * Walks from the object's class up to, but not including, Object, and returns the first
     * declared method of any visibility that matches the name and parameter types. It returns null
     * when no class declares one.
     */
    private Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
            }
        }
        return null;
    }


    /**
     * One image viewer per activity; showImageDialogWithFileInfo dismisses the old one before
     * building a new one.
     */
    private Dialog imageDialog;

    protected void dismissImageDialog() {
        if (imageDialog != null && imageDialog.isShowing()) {
            imageDialog.dismiss();
        }
    }

    /**
     * Wraps the single path in a one-entry list and opens it at index 0 on the top activity's
     * viewer, whichever instance this is called on. The top activity must be a BaseActivity for
     * the cast.
     */
    public void showOnlyOneLocalImage(String path) {
        ArrayList<FileInfoBean> fileList = new ArrayList<>();
        FileInfoBean fileInfoBean = new FileInfoBean();
        fileInfoBean.setFileUrl(path);
        fileList.add(fileInfoBean);

        if (ActivityManager.getInstance().getTopActivity() == null || ActivityManager.getInstance().getTopActivity().isDestroyed()) {
            return;
        }
        ((BaseActivity) ActivityManager.getInstance().getTopActivity()).showImageDialogWithFileInfo(0, fileList);
    }


    /**
     * currentIndex must be a valid index into urlList. The shown index lives in the image view's
     * tag under its own id; the previous and next buttons read and update it, and each load sets
     * the rotation from that entry's getRotate.
     */
    public void showImageDialogWithFileInfo(int currentIndex, final ArrayList<FileInfoBean> urlList) {
        dismissImageDialog();
        // Built on the host activity, so it needs onCreate to have run.
        imageDialog = new Dialog(getHostActivity(), R.style.dialogFullScreen);
        ViewGroup layout_mainLayout = (ViewGroup) LayoutInflater.from(getHostActivity())
                .inflate(R.layout.dialog_show_image, null);
        imageDialog.setContentView(layout_mainLayout);

        SubsamplingScaleImageView siv_imageView = imageDialog.findViewById(R.id.siv_imageView);
        // Lets the user zoom from 0.2x to 10x.
        siv_imageView.setMaxScale(10);
        siv_imageView.setMinScale(0.2f);
        TextView tv_dialog_show_close = imageDialog.findViewById(R.id.tv_dialog_show_close);
        ImageView iv_dialog_show_last = imageDialog.findViewById(R.id.iv_dialog_show_last);
        ImageView iv_dialog_show_next = imageDialog.findViewById(R.id.iv_dialog_show_next);
        ImageView iv_dialog_show_left = imageDialog.findViewById(R.id.iv_dialog_show_left);
        ImageView iv_dialog_show_right = imageDialog.findViewById(R.id.iv_dialog_show_right);
        siv_imageView.setTag(R.id.siv_imageView, currentIndex);

        // downloadOnly().preload() fetches the file into Glide's cache with no view target, so the
        // image is set only in onResourceReady. On failure nothing changes in the view. Returning
        // false in both callbacks leaves Glide's default handling in place.
        Glide.with(App.getInstance()).downloadOnly().load(urlList.get(currentIndex).getFileUrl()).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                siv_imageView.setVisibility(View.VISIBLE);
                // Clears any zoom or pan left from an earlier image before the new source is set.
                siv_imageView.resetScaleAndCenter();
                siv_imageView.setRotation(urlList.get(currentIndex).getRotate());
                siv_imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                return false;
            }
        }).preload();


        // The previous and next arrows appear only when there is more than one image.
        if (urlList.size() > 1) {
            iv_dialog_show_last.setVisibility(View.VISIBLE);
            iv_dialog_show_next.setVisibility(View.VISIBLE);
        } else {
            iv_dialog_show_last.setVisibility(View.GONE);
            iv_dialog_show_next.setVisibility(View.GONE);
        }

        imageDialog.setCancelable(true);
        imageDialog.setCanceledOnTouchOutside(true);
        // The close button, the back key, an outside touch and a tap on the image all close the
        // viewer.
        tv_dialog_show_close.setOnClickListener(v -> {
            if (imageDialog != null && imageDialog.isShowing()) {
                imageDialog.dismiss();
            }
        });
        siv_imageView.setOnClickListener(v -> {
            imageDialog.dismiss();
        });
        siv_imageView.setOnClickListener(v -> {
            imageDialog.dismiss();
        });
        // Each press turns the view 90 degrees from its current angle, so starting at 0 one left
        // press gives -90. NoDoubleClickListener filters rapid repeat taps. Loading another image
        // resets the angle to that entry's rotation.
        iv_dialog_show_left.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                siv_imageView.setRotation(siv_imageView.getRotation() - 90);
            }
        });
        iv_dialog_show_right.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                siv_imageView.setRotation(siv_imageView.getRotation() + 90);
            }
        });

        // From index 0 this computes -1, shows a first-image toast and leaves the tag unchanged.
        // The tag is updated before the download finishes, so a quick second press steps on from
        // the new index.
        iv_dialog_show_last.setOnClickListener(view -> {
            int index = (Integer) siv_imageView.getTag(R.id.siv_imageView) - 1;
            if (index < 0) {
                toast("已经是第一张了");
                return;
            }
            siv_imageView.setTag(R.id.siv_imageView, index);
            Glide.with(App.getInstance()).downloadOnly().load(urlList.get(index).getFileUrl()).listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    siv_imageView.setVisibility(View.VISIBLE);
                    siv_imageView.setRotation(urlList.get(index).getRotate());
                    siv_imageView.resetScaleAndCenter();
                    siv_imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                    return false;
                }
            }).preload();
        });

        // With 3 images and the tag at 2, index 3 exceeds 2, so a last-image toast is shown and
        // nothing loads.
        iv_dialog_show_next.setOnClickListener(view -> {
            int index = (Integer) siv_imageView.getTag(R.id.siv_imageView) + 1;
            if (index > urlList.size() - 1) {
                toast("已经是最后一张了");
                return;
            }
            siv_imageView.setTag(R.id.siv_imageView, index);
            Glide.with(App.getInstance()).downloadOnly().load(urlList.get(index).getFileUrl()).listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    siv_imageView.setVisibility(View.VISIBLE);
                    siv_imageView.setRotation(urlList.get(index).getRotate());
                    siv_imageView.resetScaleAndCenter();
                    siv_imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                    return false;
                }
            }).preload();
        });


        // Window attributes are set after the content view so the dialog fills the screen in both
        // directions.
        Window window = imageDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);


        // Guarded so a dialog that is already showing is not shown again.
        if (!imageDialog.isShowing()) {
            imageDialog.show();
        }
    }


}
