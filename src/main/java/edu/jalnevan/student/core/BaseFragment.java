/*
 * Base class for the app's fragments: it inflates the layout a subclass names, keeps the host
 * activity, and registers with the default EventBus from onStart until onDestroyView. RxJava
 * disposables are gathered in one container that is cleared in onStop and onDestroyView. It also
 * offers shared UI helpers: toasts posted to the UI thread, one reusable progress dialog, keyboard
 * show and hide, dialing, two full-screen image viewers with paging and rotation, and an audio
 * playback dialog. The audio dialog's elapsed-time text is driven by the Handler created in
 * onCreate, which reads view fields that the dialog fills in. The image dialog and media player
 * live in fields so that the destroy callbacks can dismiss or release them.
 */
package edu.jalnevan.student.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.util.CommonDialog;
import edu.jalnevan.student.util.DensityUtil;
import edu.jalnevan.student.util.NavigationBarUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.BaseDialog;
import edu.jalnevan.student.weiget.ViewConvertListener;
import edu.jalnevan.student.weiget.ViewHolder;
import edu.jalnevan.student.weiget.ZoomImageView;
import edu.jalnevan.view_lib.util.MyLogger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import the.flash.bean.filetrans.FileInfoBean;

/**
 * Subclasses supply only getLayoutResId, because onCreateView is final. Any lifecycle override
 * must call super, or the EventBus registration, the disposable clearing and the dialog and player
 * cleanup here are skipped.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * 页面切换数据传递KEY
     */
    protected static final String DATA1 = "DATA1";
    protected static final String DATA2 = "DATA2";
    protected static final String DATA3 = "DATA3";
    protected static final String DATA4 = "DATA4";
    protected static final String DATA5 = "DATA5";

    /**
     * The what-code the onCreate Handler treats as a one-second tick. Each tick re-posts itself
     * with arg1 + 1, so the loop runs until removeMessages is called with this code.
     */
    private static final int MSG_WHAT_UPDATE_PLAY_TIME = 2;
    public static final int PAGESIZE = 20;

    /**
     * 日志输出标志
     **/
    protected String TAG = this.getClass().getSimpleName();

    /**
     * TAG is built from getClass() on each instance, so it holds the concrete subclass's simple
     * name, not "BaseFragment".
     */
    protected String getTAG() {
        return TAG;
    }


    /**
     * The disposable stays in compositeDisposable until onStop or onDestroyView clears it.
     * CompositeDisposable.clear disposes its contents but leaves the container usable, so adding
     * after a stop still works.
     */
    protected void addToList(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * Set in onAttach, or from getActivity() in onCreate if still null. Nothing here clears it, so
     * after detach it still refers to the last host.
     */
    private Activity activity;

    /**
     * fragment所在Activity
     */
    @Override
    public Context getContext() {
        // Returns the cached host activity rather than the framework's value, so it is null until
        // onAttach or onCreate has set the field.
        return getHostActivity();
    }

    public Activity getHostActivity() {
        return activity;
    }

    @Override
    public void onAttach(Activity activity) {
        // A null argument leaves any earlier value in the field unchanged.
        super.onAttach(activity);
        if (activity != null)
            this.activity = activity;
    }

    /**
     * One container for the whole fragment instance. It is cleared, not disposed, in onStop and
     * onDestroyView, so it can take new subscriptions after either.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fallback for the case where onAttach did not receive an activity.
        if (activity == null)
            activity = getActivity();
        // The Handler is bound to the looper of the thread running onCreate, which for a fragment
        // is the main thread, so handleMessage may touch views.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_WHAT_UPDATE_PLAY_TIME) {
                    // arg1 is elapsed seconds, formatted as m:ss with the total appended. For
                    // example, arg1 = 75 gives "1:15 / 2:05" when the total text is "2:05", and
                    // arg1 = 5 gives "0:05 / ...". The two TextViews are assigned in
                    // showAudioDialog's convertView, and this message is only sent from
                    // onPrepared, which comes after that.
                    tv_pop_fragment_commit_play_time.setText((msg.arg1 / 60) + ":" + (msg.arg1 % 60 < 10 ? "0" : "") + (msg.arg1 % 60) + " / " + tv_pop_fragment_commit_record_time.getText().toString());
                    Message playMsg = new Message();
                    playMsg.what = MSG_WHAT_UPDATE_PLAY_TIME;
                    playMsg.arg1 = msg.arg1 + 1;
                    // Re-sends itself one second later with the count raised by one. This keeps
                    // the display ticking until a close, pause, completion or dismiss removes the
                    // pending message.
                    handler.sendMessageDelayed(playMsg, 1000);
                }
            }
        };

    }

    @Override
    public void onStop() {
        // Disposes every subscription added through addToList once the fragment leaves the screen.
        compositeDisposable.clear();
        super.onStop();
    }

    /**
     * fragment资源ID
     */
    protected abstract int getLayoutResId();

    /**
     * Empty body, so calling it on the base does nothing unless a subclass overrides it.
     */
    protected void startFragmentActivity(BaseFragment target) {
    }

    /**
     * 组件对象池跟对象
     */
    private ViewGroup mRootViewGroup;

    @Nullable
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // Inflates with a null parent, so the root element's layout_* attributes have no parent to
        // resolve against. The cast means the layout's root must be a ViewGroup, or this throws
        // ClassCastException.
        mRootViewGroup = (ViewGroup) inflater.inflate(getLayoutResId(), null);
        return mRootViewGroup;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 组件跟对象
     */
    protected <T extends View> T findViewById(final int resId) {
        // Returns null before onCreateView has run. The generic return is an unchecked cast, so a
        // wrong view type fails with ClassCastException at the caller's assignment.
        if (mRootViewGroup == null) {
            return null;
        }
        return mRootViewGroup.findViewById(resId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times per view, so the isRegistered check stops a second register
        // call, which EventBus rejects. The @Subscribe methods declared here give every subclass
        // subscriber methods to register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fragment销毁
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here rather than in onStop means the fragment keeps receiving events while
        // stopped, up to the moment its view is destroyed.
        closePrograssBar();
        compositeDisposable.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Closes any open image viewer so that it is not left on the activity's window after the
        // view is gone.
        if (imageDialog != null && imageDialog.isShowing()) {
            imageDialog.dismiss();
        }
        this.closePrograssBar();
    }

    /**
     * Fragment销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null after release keeps showAudioDialog and the dismiss listener
        // from using a released player.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // A no-op when onDestroyView has already unregistered. It covers the case where the view
        // was never created.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected Resources getRes() {
        // Goes through the cached activity, so calling it before onAttach or onCreate throws
        // NullPointerException.
        return getHostActivity().getResources();
    }

    protected void toast(int res, Object... args) {
        // Formats the string resource with args through getString, then shows it through the
        // String overload.
        toast(getString(res, args));
    }

    public void toast(final String messsage) {
        // runOnUiThread makes this callable from any thread, for example the BACKGROUND
        // subscriber. It uses the application context for the Toast but needs a non-null host
        // activity to post.
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getInstance(), messsage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Empty hook delivered on the main thread. Because onMainThreadEvent below also takes MyEvent
     * on MAIN, EventBus calls both methods for each posted event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainTheadEvent(MyEvent event) {
    }


    /**
     * 在后台线程中处理事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundTheadEvent(MyEvent event) {
    }

    /**
     * Wraps the tag in a new MyEvent. Every registered subscriber to MyEvent receives it,
     * including this fragment if it is registered at that moment.
     */
    protected void postEvent(EventTag tag) {
        EventBus.getDefault().post(new MyEvent(tag));
    }

    protected void postEvent(MyEvent event) {
        EventBus.getDefault().post(event);
    }

    /**
     * The switch has no cases, so events have no effect here unless a subclass overrides this
     * method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadEvent(MyEvent event) {
        switch (event.getTag()) {

        }
    }

    /**
     * 显示接口获取错误时的toast
     */
    protected void showErrorDataToast() {
        // isVisible is true only while the fragment is added, not hidden, and its view is attached
        // and visible, so hidden or detached fragments show no toast. The two helpers below use
        // the same check.
        if (isVisible()) {
            toast("数据获取失败，请稍后再试！");
        }
    }

    /**
     * 显示无网络连接时的toast
     */
    protected void showNoNetworkToast() {
        if (isVisible()) {
            toast("暂无网络连接，请稍后再试！");
        }
    }

    /**
     * 显示网络连接错误时候的toast
     */
    protected void showErrorNetworkToast() {
        if (isVisible()) {
            toast("连接网络失败，请稍后再试！");
        }
    }

    /**
     * A single dialog created lazily and reused by every startProgressBar call until the fragment
     * is gone.
     */
    public Dialog progressDialog;

    protected boolean startProgressBar(int str) {
        return startProgressBar(getString(str));
    }

    public boolean startProgressBar(String message) {
        // Returns false without showing anything when the fragment is not visible or the dialog is
        // already up. True means this call opened it, so a caller can use the result to decide
        // whether it should close it later.
        if (!isVisible()) {
            return false;
        }
        if (progressDialog == null) {
            progressDialog = new Dialog(getHostActivity(), R.style.dialog);
            // The layout is inflated only once, on the first call. Later calls reuse the same
            // dialog and change only its message text.
            ViewGroup layout_mainLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_progress, null);
            progressDialog.setContentView(layout_mainLayout);
            // The back key can cancel it, but a touch outside cannot.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);

        }
        if (progressDialog.isShowing()) {
            return false;
        }
        TextView tv = progressDialog.findViewById(R.id.tv_message);
        // A null or empty message falls back to the default waiting text.
        if (!TextUtils.isEmpty(message)) {
            tv.setText(message);
        } else {
            tv.setText("请稍等....");
        }
        progressDialog.show();
        return true;
    }

    public void closePrograssBar() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void setButtonEnable(TextView target) {
        // Sets white text and enables the view.
        target.setTextColor(getHostActivity().getResources().getColor(R.color.white));
        target.setEnabled(true);
    }

    /**
     * 调用系统拨号
     */
    protected void call(String tel) {
        // The number is appended to "tel:" without encoding, so "12345" becomes "tel:12345".
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private Dialog confirm;

    protected void dismissConfirm() {
        // Does nothing unless a confirm dialog exists and is showing.
        if (confirm != null && confirm.isShowing()) {
            confirm.dismiss();
        }

    }

    /**
     * 是否含有非表情字符
     */
    protected boolean noContainsEmoji(String string) {
        // Returns true as soon as any char falls in one of isEmojiCharacter's ranges. For example,
        // "a" (0x61, inside 0x20–0xD7FF) gives true. An empty string, or one made only of
        // surrogate halves, gives false. A null string throws NullPointerException.
        int len = string.length();
        for (int i = 0; i < len; i++) {
            if (isEmojiCharacter(string.charAt(i))) {
                return true;
            }
        }

        return false;
    }

    private boolean isEmojiCharacter(char codePoint) {
        // True for 0x0, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. False for the other control
        // chars below 0x20, for surrogate halves 0xD800–0xDFFF, and for 0xFFFE and 0xFFFF.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10ffff));
    }

    /**
     * 显示输入法键盘
     */
    protected void showSoft(EditText editText) {
        // Focus is requested first because InputMethodManager only shows the keyboard for a view
        // that has focus.
        editText.requestFocus();
        String temp = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(temp)) {
            // The cursor goes to the trimmed length, not the raw length. For " ab", the trimmed
            // text "ab" has length 2, so the cursor lands between 'a' and 'b'.
            editText.setSelection(temp.length());
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case the keyboard is simply not shown.
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        View v = getHostActivity().getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }


    /**
     * Holds whichever image viewer was opened last, from either showImageDialog or
     * showImageDialogWithFileInfo. Each call replaces it, and onDestroyView dismisses it.
     */
    private Dialog imageDialog;

    protected void dismissImageDialog() {
        if (imageDialog != null && imageDialog.isShowing()) {
            imageDialog.dismiss();
        }

    }

    /**
     * 查看图片
     */
    public void showImageDialog(int currentIndex, ArrayList<String> urlList) {
        // A new dialog is built on every call, so the old one must be closed first. currentIndex
        // must be a valid index into urlList, or get() throws IndexOutOfBoundsException.
        dismissImageDialog();
        imageDialog = new Dialog(getHostActivity(), R.style.dialogFullScreen);
        imageDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Whenever the system bars' visibility changes, this re-applies fullscreen, hidden
        // navigation and IMMERSIVE_STICKY. The bars a user reveals by swiping therefore slide away
        // again.
        imageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                imageDialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });

        ViewGroup layout_mainLayout = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_show_image, null);
        imageDialog.setContentView(layout_mainLayout);
        final ZoomImageView ziv_dialog_show = imageDialog.findViewById(R.id.ziv_dialog_show);
        SubsamplingScaleImageView siv_imageView = imageDialog.findViewById(R.id.siv_imageView);
        // Users can zoom the large-image view between 0.2x and 10x.
        siv_imageView.setMaxScale(10);
        siv_imageView.setMinScale(0.2f);

        TextView tv_dialog_show_close = imageDialog.findViewById(R.id.tv_dialog_show_close);
        ImageView iv_dialog_show_last = imageDialog.findViewById(R.id.iv_dialog_show_last);
        ImageView iv_dialog_show_next = imageDialog.findViewById(R.id.iv_dialog_show_next);
        ImageView iv_dialog_show_left = imageDialog.findViewById(R.id.iv_dialog_show_left);
        ImageView iv_dialog_show_right = imageDialog.findViewById(R.id.iv_dialog_show_right);

        // The current index is kept as a tag on ziv_dialog_show under its own id. The previous and
        // next listeners read it and write it back. Every branch here sets that view to GONE, so
        // it serves mainly as the index holder and rotation target.
        ziv_dialog_show.setTag(R.id.ziv_dialog_show, currentIndex);
        // The prefix test also matches "https". Network addresses are first downloaded by Glide to
        // a local file, and any other string is passed straight to ImageSource.uri.
        if (urlList.get(currentIndex).startsWith("http")) {
            siv_imageView.setVisibility(View.VISIBLE);
            ziv_dialog_show.setVisibility(View.GONE);
            // preload() runs the request with no view target, so the image appears only through
            // onResourceReady. Rotation and scale are reset there so that the previous picture's
            // settings do not carry over.
            Glide.with(App.getInstance()).downloadOnly().load(urlList.get(currentIndex))
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            // Returning false lets Glide continue its own failure handling, and
                            // the dialog stays as it was.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            siv_imageView.setVisibility(View.VISIBLE);
                            ziv_dialog_show.setVisibility(View.GONE);
                            siv_imageView.setRotation(0);
                            siv_imageView.resetScaleAndCenter();
                            siv_imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                            return false;
                        }
                    }).preload();
        } else {
            siv_imageView.setVisibility(View.VISIBLE);
            ziv_dialog_show.setVisibility(View.GONE);
            siv_imageView.setRotation(0);
            siv_imageView.resetScaleAndCenter();
            siv_imageView.setImage(ImageSource.uri(urlList.get(currentIndex)));
        }
        // Paging arrows appear only when the list holds more than one image.
        if (urlList.size() > 1) {
            iv_dialog_show_last.setVisibility(View.VISIBLE);
            iv_dialog_show_next.setVisibility(View.VISIBLE);
        } else {
            iv_dialog_show_last.setVisibility(View.GONE);
            iv_dialog_show_next.setVisibility(View.GONE);
        }
        imageDialog.setCancelable(true);
        // Either the back key or a touch outside closes the viewer.
        imageDialog.setCanceledOnTouchOutside(true);


        tv_dialog_show_close.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (imageDialog != null && imageDialog.isShowing()) {
                    imageDialog.dismiss();
                }
            }
        });
        ziv_dialog_show.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Tapping the picture itself closes the viewer.
                imageDialog.dismiss();
            }
        });
        siv_imageView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                imageDialog.dismiss();
            }
        });
        iv_dialog_show_left.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Rotation accumulates in 90-degree steps, so three taps give -270. The next page
                // load resets siv_imageView to 0, but ziv_dialog_show keeps its angle.
                ziv_dialog_show.setRotation(ziv_dialog_show.getRotation() - 90);
                siv_imageView.setRotation(siv_imageView.getRotation() - 90);
            }
        });
        iv_dialog_show_right.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                ziv_dialog_show.setRotation(ziv_dialog_show.getRotation() + 90);
                siv_imageView.setRotation(siv_imageView.getRotation() + 90);
            }
        });
        iv_dialog_show_last.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // At index 0, going back gives -1, which shows the "first image" toast and leaves
                // the tag unchanged.
                int index = (int) ziv_dialog_show.getTag(R.id.ziv_dialog_show) - 1;
                if (index < 0) {
                    toast("已经是第一张了");
                    return;
                }
                // The tag is updated before the new image loads, so a network image appears only
                // once its download completes.
                ziv_dialog_show.setTag(R.id.ziv_dialog_show, index);

                if (urlList.get(index).startsWith("http")) {
                    siv_imageView.setVisibility(View.VISIBLE);
                    ziv_dialog_show.setVisibility(View.GONE);
                    Glide.with(App.getInstance()).downloadOnly()
                            .load(urlList.get(index))
                            .listener(new RequestListener<File>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                    siv_imageView.setVisibility(View.VISIBLE);
                                    ziv_dialog_show.setVisibility(View.GONE);
                                    siv_imageView.setRotation(0);
                                    siv_imageView.resetScaleAndCenter();
                                    siv_imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                                    return false;
                                }
                            })
                            .preload();
                } else {
                    siv_imageView.setVisibility(View.VISIBLE);
                    ziv_dialog_show.setVisibility(View.GONE);
                    siv_imageView.setRotation(0);
                    siv_imageView.resetScaleAndCenter();
                    siv_imageView.setImage(ImageSource.uri(urlList.get(index)));
                }
            }
        });
        iv_dialog_show_next.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                int index = (int) ziv_dialog_show.getTag(R.id.ziv_dialog_show) + 1;
                // With 3 images and the tag at 2, going forward gives 3 > 2, which shows the "last
                // image" toast and returns.
                if (index > urlList.size() - 1) {
                    toast("已经是最后一张了");
                    return;
                }
                ziv_dialog_show.setTag(R.id.ziv_dialog_show, index);

                if (urlList.get(index).startsWith("http")) {
                    siv_imageView.setVisibility(View.VISIBLE);
                    ziv_dialog_show.setVisibility(View.GONE);
                    Glide.with(App.getInstance()).downloadOnly()
                            .load(urlList.get(index))
                            .listener(new RequestListener<File>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                    siv_imageView.setVisibility(View.VISIBLE);
                                    ziv_dialog_show.setVisibility(View.GONE);
                                    siv_imageView.setRotation(0);
                                    siv_imageView.resetScaleAndCenter();
                                    siv_imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                                    return false;
                                }
                            })
                            .preload();

                } else {
                    siv_imageView.setVisibility(View.VISIBLE);
                    ziv_dialog_show.setVisibility(View.GONE);
                    siv_imageView.setRotation(0);
                    siv_imageView.resetScaleAndCenter();
                    siv_imageView.setImage(ImageSource.uri(urlList.get(index)));
                }
            }
        });
        Window window = imageDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is sized to fill the screen after setContentView, so the dialog covers the
        // whole display.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        if (!imageDialog.isShowing()) {
            // show() sits between these window calls, and the dialog is shown only if it is not
            // already up.
            NavigationBarUtil.focusNotAle(imageDialog.getWindow());
            imageDialog.show();
            NavigationBarUtil.hideNavigationBar(imageDialog.getWindow());
            NavigationBarUtil.clearFocusNotAle(imageDialog.getWindow());
        }
    }

    /**
     * These views belong to the most recently built audio dialog. convertView assigns them, and
     * both the Handler from onCreate and the player listeners read them.
     */
    private CommonDialog audioDialog;
    private LinearLayout ll_pop_fragment_commit_record_time;
    private TextView tv_pop_fragment_commit_record_time;
    private TextView tv_pop_fragment_commit_play_time;
    /**
     * One player per showAudioDialog call. It is released before a new one is made and released
     * again in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    private Handler handler;

    public void showAudioDialog(final String url) {
        // Frees the previous player's native resources before a new one replaces it.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size in pixels, later passed through DensityUtil.px2dp to size the dialog to the
        // whole display.
        getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Any dialog still visible is dismissed, with state loss allowed, before the field is
        // reassigned.
        if (audioDialog != null && audioDialog.isVisible()) {
            audioDialog.dismissAllowingStateLoss();
        }
        // The player is given the result of App.getProxy(...).getProxyUrl, not the raw url.
        final String proxyUrl = App.getProxy(getContext()).getProxyUrl(url);
        (audioDialog = CommonDialog.init().setLayoutId(R.layout.pop_show_fragment_commit_audio))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, BaseDialog dialog) {
                        // Hides the back and operation controls, leaving only playback.
                        holder.getView(R.id.iv_pop_show_fragment_commit_record_back).setVisibility(View.GONE);
                        holder.getView(R.id.ctv_pop_fragment_commit_record_operation).setVisibility(View.GONE);
                        final ImageView iv_pop_show_fragment_commit_record_close = holder.getView(R.id.iv_pop_show_fragment_commit_record_close);
                        iv_pop_show_fragment_commit_record_close.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                // Stops the tick loop before dismissing. The dismiss listener then
                                // resets the player.
                                if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                    handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                                }
                                audioDialog.dismissAllowingStateLoss();
                            }
                        });
                        final ImageView iv_pop_fragment_commit_record = holder.getView(R.id.iv_pop_fragment_commit_record);
                        TextView tv_pop_show_fragment_commit_audio_title = holder.getView(R.id.tv_pop_show_fragment_commit_audio_title);
                        tv_pop_show_fragment_commit_audio_title.setText("查看录音");
                        // Storing these views in fields lets the Handler from onCreate update
                        // them. The Handler's tick starts only from onPrepared, which follows this
                        // setup.
                        tv_pop_fragment_commit_play_time = holder.getView(R.id.tv_pop_fragment_commit_play_time);
                        tv_pop_fragment_commit_play_time.setText("0:00");
                        tv_pop_fragment_commit_record_time = holder.getView(R.id.tv_pop_fragment_commit_record_time);
                        tv_pop_fragment_commit_record_time.setText("点击图标播放");
                        ll_pop_fragment_commit_record_time = holder.getView(R.id.ll_pop_fragment_commit_record_time);
                        TextView tv_pop_fragment_commit_record_des = holder.getView(R.id.tv_pop_fragment_commit_record_des);
                        tv_pop_fragment_commit_record_des.setText("");
                        iv_pop_fragment_commit_record.setEnabled(true);
                        iv_pop_fragment_commit_record.setImageResource(R.mipmap.img_audio_play);
                        iv_pop_fragment_commit_record.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                // Acts as a toggle. While playing, reset() returns the player to
                                // its idle state, stops the ticks, shows the total-time row and
                                // restores the play icon. Otherwise it loads the source and starts
                                // preparing.
                                if (mMediaPlayer != null) {
                                    if (mMediaPlayer.isPlaying()) {
                                        mMediaPlayer.reset();
                                        if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                            handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                                        }
                                        ll_pop_fragment_commit_record_time.setVisibility(View.VISIBLE);
                                        tv_pop_fragment_commit_play_time.setVisibility(View.GONE);
                                        iv_pop_fragment_commit_record.setImageResource(R.mipmap.img_audio_play);
                                    } else {

                                        try {
                                            // setDataSource is valid only in the idle state. The
                                            // player here is either new or has been reset, so it
                                            // is idle. Any other state throws, and the catch below
                                            // handles that.
                                            mMediaPlayer.setDataSource(proxyUrl);
                                            mMediaPlayer.setLooping(false);
                                            // prepareAsync() returns at once; onPrepared below
                                            // starts playback once the source can be played.
                                            mMediaPlayer.prepareAsync();


                                            //为MediaPlayer注册一个OnPrepared监听器对象
                                            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                public void onPrepared(MediaPlayer mp) {
                                                    //开始播放
                                                    mMediaPlayer.start();
                                                    // Duration is in milliseconds and is cut to whole
                                                    // seconds. For example, 125400 ms becomes 125 s,
                                                    // shown as "2:05". The Handler appends this text
                                                    // after each elapsed value, as in "0:07 / 2:05".
                                                    int duration = mMediaPlayer.getDuration() / 1000;
                                                    tv_pop_fragment_commit_record_time.setText((duration / 60) + ":" + (duration % 60 < 10 ? "0" : "") + (duration % 60));
                                                    ll_pop_fragment_commit_record_time.setVisibility(View.GONE);
                                                    tv_pop_fragment_commit_play_time.setVisibility(View.VISIBLE);
                                                    //发送handler
                                                    Message tempMsg = new Message();
                                                    tempMsg.what = MSG_WHAT_UPDATE_PLAY_TIME;
                                                    tempMsg.arg1 = 0;
                                                    // arg1 = 0 shows "0:00 / total" at once. Each later
                                                    // tick adds one second.
                                                    handler.sendMessage(tempMsg);
                                                }
                                            });
                                            //为MediaPlayer注册一个OnComletion监听器对象
                                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                public void onCompletion(MediaPlayer mp) {
                                                    // reset() returns the player to idle, so the next
                                                    // tap can set the source again and replay from the
                                                    // start.
                                                    mMediaPlayer.reset();
                                                    if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                                        handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                                                    }
                                                    ll_pop_fragment_commit_record_time.setVisibility(View.VISIBLE);
                                                    tv_pop_fragment_commit_play_time.setVisibility(View.GONE);
                                                    iv_pop_fragment_commit_record.setImageResource(R.mipmap.img_audio_play);
                                                }
                                            });
                                            // A failed prepareAsync lands here; returning false
                                            // lets the completion listener reset the player.
                                            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                                    toast("播放失败，请稍后再试！");
                                                    return false;
                                                }
                                            });
                                            //切换为暂停图标
                                            iv_pop_fragment_commit_record.setImageResource(R.mipmap.img_audio_pause);
                                        } catch (Exception e) {
                                            // Any exception from setDataSource or prepareAsync
                                            // resets the player and restores the play icon, so the
                                            // next tap can try again.
                                            e.printStackTrace();
                                            mMediaPlayer.reset();
                                            iv_pop_fragment_commit_record.setImageResource(R.mipmap.img_audio_play);
                                            toast("播放失败，请稍后再试！");
                                        }


                                    }
                                }
                            }
                        });
                    }
                })
                .setGravity(Gravity.CENTER)
                .setWidth((int) DensityUtil.px2dp(requireContext(), dm.widthPixels))
                .setHeight((int) DensityUtil.px2dp(requireContext(), dm.heightPixels))
                .setOutCancel(true)
                .show(getParentFragmentManager())
                .setOnDismissListener(dialogInterface -> {
                            // Runs however the dialog closes, whether by the close button or by
                            // the outside cancel turned on above. It stops playback and the ticks
                            // and restores the idle layout.
                            if (mMediaPlayer != null) {
                                mMediaPlayer.reset();
                            }
                            if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                            }
                            ll_pop_fragment_commit_record_time.setVisibility(View.VISIBLE);
                            tv_pop_fragment_commit_play_time.setVisibility(View.GONE);
                        }
                );
    }

    /**
     * Works like showImageDialog, with three differences. Each entry is a FileInfoBean whose
     * getFileUrl is always downloaded through Glide, whatever its scheme. The entry's getRotate is
     * applied when the image loads. No immersive-mode handling is set up.
     */
    public void showImageDialogWithFileInfo(int currentIndex, ArrayList<FileInfoBean> urlList) {
        dismissImageDialog();
        imageDialog = new Dialog(getHostActivity(), R.style.dialogFullScreen);
        ViewGroup layout_mainLayout = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_show_image, null);
        imageDialog.setContentView(layout_mainLayout);
        final SubsamplingScaleImageView siv_imageView = imageDialog.findViewById(R.id.siv_imageView);
        siv_imageView.setMaxScale(10);
        siv_imageView.setMinScale(0.2f);
        TextView tv_dialog_show_close = imageDialog.findViewById(R.id.tv_dialog_show_close);
        ImageView iv_dialog_show_last = imageDialog.findViewById(R.id.iv_dialog_show_last);
        ImageView iv_dialog_show_next = imageDialog.findViewById(R.id.iv_dialog_show_next);
        ImageView iv_dialog_show_left = imageDialog.findViewById(R.id.iv_dialog_show_left);
        ImageView iv_dialog_show_right = imageDialog.findViewById(R.id.iv_dialog_show_right);
        // The current index is kept as a tag on siv_imageView under its own id. The previous and
        // next listeners read it and write it back.
        siv_imageView.setTag(R.id.siv_imageView, currentIndex);
        Glide.with(App.getInstance()).downloadOnly().load(urlList.get(currentIndex).getFileUrl())
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        siv_imageView.setVisibility(View.VISIBLE);
                        siv_imageView.resetScaleAndCenter();
                        // Starts from the entry's stored angle. If getRotate returns 90, a
                        // left-rotate tap then brings it to 0.
                        siv_imageView.setRotation(urlList.get(currentIndex).getRotate());
                        siv_imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                        return false;
                    }
                }).preload();
        // Paging arrows appear only when the list holds more than one file.
        if (urlList.size() > 1) {
            iv_dialog_show_last.setVisibility(View.VISIBLE);
            iv_dialog_show_next.setVisibility(View.VISIBLE);
        } else {
            iv_dialog_show_last.setVisibility(View.GONE);
            iv_dialog_show_next.setVisibility(View.GONE);
        }
        imageDialog.setCancelable(true);
        imageDialog.setCanceledOnTouchOutside(true);
        tv_dialog_show_close.setOnClickListener(v -> {
            if (imageDialog != null && imageDialog.isShowing()) {
                imageDialog.dismiss();
            }
        });
        // Tapping the picture closes the viewer.
        siv_imageView.setOnClickListener(v -> imageDialog.dismiss());
        siv_imageView.setOnClickListener(v -> imageDialog.dismiss());
        iv_dialog_show_left.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Rotates the view by 90 degrees from its current angle, so repeated taps
                // accumulate.
                siv_imageView.setRotation(siv_imageView.getRotation() - 90);
            }
        });
        iv_dialog_show_right.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                siv_imageView.setRotation(siv_imageView.getRotation() + 90);
            }
        });
        iv_dialog_show_last.setOnClickListener(v -> {
            // At index 0, going back gives -1, which shows the "first image" toast and keeps the
            // tag unchanged.
            int index = (int) siv_imageView.getTag(R.id.siv_imageView) - 1;
            if (index < 0) {
                toast("已经是第一张了");
                return;
            }
            siv_imageView.setTag(R.id.siv_imageView, index);
            Glide.with(App.getInstance()).downloadOnly()
                    .load(urlList.get(index).getFileUrl())
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            siv_imageView.setVisibility(View.VISIBLE);
                            // On load, the new entry's stored angle replaces any rotation the user
                            // applied to the previous image.
                            siv_imageView.setRotation(urlList.get(index).getRotate());
                            siv_imageView.resetScaleAndCenter();
                            siv_imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                            return false;
                        }
                    })
                    .preload();
        });
        iv_dialog_show_next.setOnClickListener(v -> {
            int index = (int) siv_imageView.getTag(R.id.siv_imageView) + 1;
            // With 3 files and the tag at 2, going forward gives 3 > 2, which shows the "last
            // image" toast and returns.
            if (index > urlList.size() - 1) {
                toast("已经是最后一张了");
                return;
            }
            siv_imageView.setTag(R.id.siv_imageView, index);
            Glide.with(App.getInstance()).downloadOnly()
                    .load(urlList.get(index).getFileUrl())
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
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
                    })
                    .preload();
        });
        // The window is sized to fill the screen after setContentView.
        Window window = imageDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        if (!imageDialog.isShowing()) {
            imageDialog.show();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Only ACTION_PROCESS_TEXT and ACTION_WEB_SEARCH intents have their launch exceptions
        // caught and logged through MyLogger; startActivity throws ActivityNotFoundException when
        // no app handles an intent. A null or empty action, and every other action, goes through
        // unguarded, so its exceptions reach the caller.
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)
                && (action.equals(Intent.ACTION_PROCESS_TEXT)
                || action.equals(Intent.ACTION_WEB_SEARCH))) {
            try {
                super.startActivityForResult(intent, requestCode, options);
            } catch (Exception e) {
                MyLogger.e("BaseFragment", e.getMessage(), e);
            }
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }

    }
}
