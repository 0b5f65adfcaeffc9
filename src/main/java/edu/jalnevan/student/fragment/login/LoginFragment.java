/*
 * Runs the student login screen: it reads account and password, encrypts the password, requests
 * tokens, then loads the student profile and opens the work screen. On success the account is
 * saved to a local history table, and the password too when the checkbox is ticked. The latest ten
 * entries later prefill the fields and feed the account drop-down. Free space on the data
 * partition gates several steps: a warning below 1 GiB, no login below 50 MiB, and no history read
 * or write below 20 MiB. A broadcast receiver keeps the Wi-Fi label current while the fragment
 * lives.
 */
package edu.jalnevan.student.fragment.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import edu.jalnevan.student.App;
import edu.jalnevan.student.BuildConfig;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.WorkActivity;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.db.GreenDaoUtils;
import edu.jalnevan.student.db.LoginHistoryTable;
import edu.jalnevan.student.db.greendao.LoginHistoryTableDao;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.manager.PadOptionManager;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.HttpApi;
import edu.jalnevan.student.network.MyDisposableSubscriber;
import edu.jalnevan.student.network.result.BaseResult;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.network.result.auth.AuthOauthTokenResult;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorLinearLayout;
import edu.jalnevan.student.weiget.ColorTextView;
import edu.jalnevan.view_lib.custom_view.DropDownEditText;
import edu.jalnevan.view_lib.custom_view.drop_down_menu.IMenuItem;
import edu.jalnevan.view_lib.custom_view.drop_down_menu.SimpleMenuItem;
import edu.jalnevan.view_lib.custom_view.drop_down_menu.SimpleOnEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LoginFragment extends BaseFragment {

    private TextView tv_activity_login_env;
    private WifiBroadcastReceiver wifiReceiver;
    private TextView tv_fragment_login_wifi;
    private DropDownEditText etName;
    private EditText etPwd;
    private ColorTextView btLogin;
    /**
     * True from the moment a login request starts until its subscriber finishes, so history
     * results arriving late do not overwrite what the user is submitting.
     */
    private boolean logging = false;
    private ColorLinearLayout cll_fragment_login_wifi;
    private Dialog spaceDialog;
    private TextView tv_fragment_login_error;
    private TextView tv_activity_login_space;
    /**
     * Set once by loadHistory and never cleared here, so history is queried at most once per
     * fragment instance.
     */
    private boolean historyLoading = false;
    private CheckBox cb_activity_login;
    /**
     * Optional gate run before each login on API 24 and above; returning false aborts the login.
     * It stays null with the no-argument constructor, and then the gate is skipped.
     */
    private Function<Void, Boolean> checkPermission;
    private TextView tvSyncTime;


    public LoginFragment() {
    }

    public LoginFragment(Function<Void, Boolean> checkPermission) {
        this.checkPermission = checkPermission;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView();
        initView();
        registerReceiverWifi();
        // The threshold is 1024 × 1024 × 1024 bytes. Because the test is <=, exactly 1 GiB free
        // still shows the warning.
        if (getAvailAbleSpace() <= 1073741824) {
            showSpaceDialog("设备可用存储空间不足1GB，为避免影响正常使用，请及时清理");

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume because the user may return from the Wi-Fi or location
        // settings opened by the label's click handler.
        getWifiName();
        showSpace();
    }

    private void showSpace() {
        tv_activity_login_space.setText("可用存储空间:" + FileUtil.FormetFileSize(getAvailAbleSpace()));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiverWifi();
    }


    @SuppressLint("WrongViewCast")
    private void findView() {
        tv_activity_login_env = findViewById(R.id.tv_activity_login_env);
        etName = findViewById(R.id.et_name);
        etPwd = findViewById(R.id.et_pwd);
        btLogin = findViewById(R.id.bt_login);
        cb_activity_login = findViewById(R.id.cb_activity_login);
        tv_fragment_login_wifi = findViewById(R.id.tv_fragment_login_wifi);
        cll_fragment_login_wifi = findViewById(R.id.cll_fragment_login_wifi);
        tv_fragment_login_error = findViewById(R.id.tv_fragment_login_error);
        tv_activity_login_space = findViewById(R.id.tv_activity_login_space);
        tvSyncTime = findViewById(R.id.tv_sync_time);
    }

    @SuppressLint("CheckResult")
    private void initView() {
        checkSpace();
        cll_fragment_login_wifi.setOnClickListener(new NoDoubleClickListener() {
            @SuppressLint("NewApi")
            @Override
            protected void onNoDoubleClick(View v) {
                // getWifiName reports this placeholder when the platform withholds the network
                // name. The location settings screen is opened then instead of Wi-Fi settings,
                // matching the label's hint to turn on GPS.
                if (getWifiName().equals("<unknown ssid>")) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } else {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }
        });

        tv_activity_login_env.setText("正式版 3.0.2_137");
        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // Pressing the keyboard's Go action runs the same path as tapping the login
                    // button. Returning false lets the editor keep its default handling.
                    btLogin.callOnClick();
                }
                return false;
            }
        });
        btLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // A stricter limit than the 1 GiB warning: below 50 MiB the login is refused
                // outright, not just warned about.
                if (getAvailAbleSpace() < 50 * 1024 * 1024) {
                    showSpaceDialog("设备可用存储空间不足，请清理完可用存储后在使用");
                    return;
                }
                tv_fragment_login_error.setVisibility(View.INVISIBLE);
                // The API check guards the call on java.util.function.Function, which exists only
                // from API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && checkPermission != null) {
                    if (!checkPermission.apply(null)) return; //判断权限
                }
                String userName = etName.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();
                String mac = SPUtils.getString(SpConstant.mac);
                String sendMac = "";
                // Debug builds send an empty device identifier. Release builds send either the
                // stored value or, when isLinpirer() is false, the persisted key from getKey().
                if (BuildConfig.DEBUG) {
                    // 调试机
                } else {
                    if (PadOptionManager.getInstance().isLinpirer()) {

                    } else {
                        mac = getKey();
                    }
                    sendMac = mac;
                }

                // This check comes after the identifier is resolved, so getKey may already have
                // created and stored a key even when the login is rejected here.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
                    toast("请输入账号和密码");
                    return;
                }
                logging = true;

                String sendPwd = encrypt(pwd, "PLACEHOLDERKEY16");

                startProgressBar("登录中...");
                // The progress bar opened above is closed in onServerFail here, or later by
                // getUserInfo once the profile request ends.
                HttpApi.authGetToken(userName, sendPwd, sendMac).subscribeWith(new MyDisposableSubscriber<AuthOauthTokenResult>(getHostActivity(), false) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        closePrograssBar();
                        tv_fragment_login_error.setVisibility(View.VISIBLE);
                        if (baseResult.getMsg().equals("用户名或密码错误")) {
                            tv_fragment_login_error.setText("请输入正确的账号或密码");
                        } else if (baseResult.getMsg().startsWith("当前设备已绑定其他账号")) {
                            tv_fragment_login_error.setText(baseResult.getMsg());
                            showSpaceDialog(baseResult.getMsg());
                        } else {
                            tv_fragment_login_error.setText(baseResult.getMsg());
                        }
                    }

                    @Override
                    public void onSuccess(AuthOauthTokenResult authOauthTokenResult) {
                        // Passing null when the checkbox is clear overwrites any password saved
                        // earlier for this account.
                        saveHistory(userName, cb_activity_login.isChecked() ? pwd : null);
                        SPUtils.putString(SpConstant.token, authOauthTokenResult.getAccess_token());
                        SPUtils.putString(SpConstant.refreshToken, authOauthTokenResult.getRefresh_token());
                        // Both tokens are stored before the profile request is made.
                        getUserInfo();
                    }

                    @Override
                    public void onFinaly() {
                        super.onFinaly();
                        // Runs after either outcome, which re-enables history prefill.
                        logging = false;
                    }
                });
            }

        });

        if (PadOptionManager.getInstance().isLinpirer()) {
            tvSyncTime.setVisibility(View.VISIBLE);
            tvSyncTime.setOnClickListener(new NoDoubleClickListener(5000) {
                @Override
                protected void onNoDoubleClick(View v) {
                    PadOptionManager.getInstance().syncTime();
                    toast("已执行时间同步");
                }
            });
        } else {
            tvSyncTime.setVisibility(View.GONE);
        }
    }


    private void showSpaceDialog(String msg) {
        // The dialog is built once and reused. Each call only swaps the message, and show is
        // skipped if it is already visible, so a second warning replaces the first text instead of
        // stacking dialogs.
        if (spaceDialog == null) {
            spaceDialog = new Dialog(getHostActivity(), R.style.dialog);
            @SuppressLint("InflateParams") ViewGroup layout_mainLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_env_space, null);
            spaceDialog.setContentView(layout_mainLayout);
            spaceDialog.setCancelable(true);
            // The back key can still cancel the dialog; a touch outside it cannot.
            spaceDialog.setCanceledOnTouchOutside(false);
        }
        TextView tvTip = spaceDialog.findViewById(R.id.tv_tip);
        ColorTextView tvConfirm = spaceDialog.findViewById(R.id.tv_confirm);

        tvTip.setText(msg);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spaceDialog != null && spaceDialog.isShowing()) {
                    spaceDialog.dismiss();
                }
            }
        });

        if (!spaceDialog.isShowing()) spaceDialog.show();
    }


    /**
     * Uses AES/CBC without padding. The plaintext is zero-filled up to a whole block, and the same
     * key bytes are also used as the IV. Returns Base64 text, or null if the cipher rejects the
     * key (for example, a key that is not 16, 24 or 32 bytes long).
     */
    public static String encrypt(String data, String key) {
        byte[] iv = key.getBytes();
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = data.getBytes();
            int length = dataBytes.length;

            // Example with block size 16: a 5-byte password becomes 16 bytes with 11 trailing zero
            // bytes, and a 16-byte one stays 16 bytes. A 17-byte one becomes 32.
            if (length % blockSize != 0) {
                length = length + (blockSize - (length % blockSize));

            }
            byte[] plaintext = new byte[length];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encryped = cipher.doFinal(plaintext);
            return new String(Base64.encode(encryped, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private void loadHistory() {
        if (historyLoading) return;
        historyLoading = true;
        // The handler is bound to the main looper so the view updates run on the UI thread. The
        // query itself runs on the worker thread below.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                List<LoginHistoryTable> list = (List<LoginHistoryTable>) msg.obj;
                if (!logging)
                    if (list.size() > 0) {
                        // The fields are filled from the newest entry only when the user has not
                        // typed an account yet.
                        if (etName.getText() == null || etName.getText().toString().equals("")) {
                            etName.setText(list.get(0).getAccount());
                            if (list.get(0).getPassword() != null) {
                                etPwd.setText(list.get(0).getPassword());
                            }
                        }

                    }
                if (!logging)
                    if (list.size() > 1) {
                        List<IMenuItem> items = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            LoginHistoryTable one = list.get(i);
                            SimpleMenuItem item = new SimpleMenuItem(one.getAccount());
                            if (i == 0) {
                                item.setActive(true);
                            }
                            items.add(item);
                        }
                        etName.setData(items);
                        etName.setOnEventListener(new SimpleOnEventListener() {
                            @Override
                            public void onSelected(IMenuItem item, int index) {
                                // An account saved without its password clears the one shown.
                                etPwd.setText(list.get(index).getPassword());
                            }

                        });
                    }
            }
        };

        new Thread(() -> {
            LoginHistoryTableDao dao = GreenDaoUtils.getSingleTon().getmDaoSession().getLoginHistoryTableDao();
            Message message = new Message();
            // Newest first by time, capped at ten rows, so index 0 is the most recent login.
            message.obj = dao.queryBuilder().limit(10).orderDesc(LoginHistoryTableDao.Properties.Time).list();
            handler.sendMessage(message);
        }).start();
    }

    private void saveHistory(String account, String pwd) {
        // Below 20 MiB free, the history write is dropped silently; the login itself continues.
        if (getAvailAbleSpace() < 20 * 1024 * 1024) return;
        new Thread(() -> {
            LoginHistoryTableDao dao = GreenDaoUtils.getSingleTon().getmDaoSession().getLoginHistoryTableDao();
            List<LoginHistoryTable> saved = dao.queryBuilder().where(LoginHistoryTableDao.Properties.Account.eq(account)).list();
            // If several rows match the account, only the first is refreshed with a new time and
            // password. Otherwise a new row is inserted.
            if (saved.size() > 0) {
                LoginHistoryTable first = saved.get(0);
                first.setTime(System.currentTimeMillis());
                first.setPassword(pwd);
                dao.update(first);
            } else {
                LoginHistoryTable add = new LoginHistoryTable();
                add.setAccount(account);
                add.setPassword(pwd);
                add.setTime(System.currentTimeMillis());
                dao.save(add);
            }
        }).start();
    }


    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getWifiName();
        }
    }

    /**
     * Also makes the Wi-Fi row visible and restyles the label as connected or disconnected.
     * Returns the SSID without quotes, or an empty string when not associated or on any exception.
     */
    public String getWifiName() {
        String wifiName = "";
        try {
            cll_fragment_login_wifi.setVisibility(View.VISIBLE);
            WifiManager wifiManager = (WifiManager) this.getContext().getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The network counts as connected only once the supplicant handshake is COMPLETED. Any
            // earlier state shows "not connected".
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                wifiName = wifiInfo.getSSID();
                wifiName = wifiName.replace("\"", "");

                if (wifiName.equals("<unknown ssid>")) {
                    tv_fragment_login_wifi.setText("名称未知，请打开gps");
                } else if (wifiName.length() > 8) {
                    tv_fragment_login_wifi.setText(wifiName.substring(0, 8) + "...");
                } else {
                    tv_fragment_login_wifi.setText(wifiName);
                }
                tv_fragment_login_wifi.setTextColor(Color.parseColor("#0357E2"));
                tv_fragment_login_wifi.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.img_wifi_online, 0, 0, 0);


            } else {
                tv_fragment_login_wifi.setText("未连接");
                tv_fragment_login_wifi.setTextColor(Color.parseColor("#A9A9A9"));
                tv_fragment_login_wifi.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.img_wifi_offline, 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return wifiName;
        }
    }

    private void registerReceiverWifi() {
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("android.location.PROVIDERS_CHANGED");
        filter.addAction("android.location.MODE_CHANGED");
        // Registered on the application context rather than the fragment. It is removed in
        // onDestroy through the same context, and each broadcast just re-reads the Wi-Fi name.
        getActivity().getApplicationContext().registerReceiver(wifiReceiver, filter);
    }

    private void unRegisterReceiverWifi() {
        getActivity().getApplicationContext().unregisterReceiver(wifiReceiver);
    }

    private void getUserInfo() {
        HttpApi.getStudentInfo().subscribeWith(new MyDisposableSubscriber<BaseResult<StudentInfoResult>>(getHostActivity()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                closePrograssBar();
                toast(baseResult.getMsg());
            }

            @Override
            public void onSuccess(BaseResult<StudentInfoResult> studentInfoResultBaseResult) {
                // The profile is handed to the socket client before app-wide login setup runs and
                // before the work screen opens.
                SocketClient.getInstance().setUserInfo(studentInfoResultBaseResult.getData());
                App.getInstance().loginInit();
                closePrograssBar();
                // The fragment may already be detached when the response arrives. Navigation is
                // then skipped, but the user info and login setup above still take effect.
                if (getActivity() != null) {
                    startActivity((new Intent(getActivity(), WorkActivity.class)));
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Resolves a persistent device key: first from preferences, otherwise from the single entry in
     * the key directory, otherwise by creating a new one. The result is always written back to
     * preferences.
     */
    private String getKey() {
        String SN;
        SN = SPUtils.getString(SpConstant.SN);
        if (!TextUtils.isEmpty(SN)) {
            return SN;
        }

        File file = FileManager.getInstance().getKeyDir();
        String[] files = file.list();
        // Exactly one entry is expected. An empty, missing or crowded directory is cleared (the
        // directory itself is kept) and a fresh key is made.
        if (files == null || files.length != 1) {
            // 异常, 删除dir
            FileManager.deleteDirWithOutSelf(file);

            SN = newKey();
            SPUtils.putString(SpConstant.SN, SN);
        } else {
            File temp = new File(files[0]);
            // Entries are named "." plus the key, so stripping dots should leave the 32-character
            // key. Any other length counts as corrupt and is replaced.
            SN = temp.getName().replaceAll("\\.", "");
            if (TextUtils.isEmpty(SN) || SN.length() != 32) {
                FileManager.deleteDirWithOutSelf(file);
                SN = newKey();
                SPUtils.putString(SpConstant.SN, SN);
                return SN;
            }
            SPUtils.putString(SpConstant.SN, SN);
        }
        return SN;
    }

    private String newKey() {
        // A random UUID is 36 characters; removing its 4 hyphens leaves the 32 hex characters that
        // getKey validates.
        String SN = UUID.randomUUID().toString().replaceAll("-", "");

        File file = FileManager.getInstance().getKeyDir();
        File keyFile = new File(file, "." + SN);
        // The key is kept as the name of a hidden directory, not as file contents.
        keyFile.mkdirs();
        return SN;
    }

    private void checkSpace() {
        // History is read only with at least 20 MiB free, the same floor saveHistory uses for
        // writing.
        if (getAvailAbleSpace() >= 20 * 1024 * 1024) {
            loadHistory();
        }
    }

    /**
     * 获取数据分区可用存储空间大小
     */
    @SuppressLint("NewApi")
    private long getAvailAbleSpace() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long blockSize = statFs.getBlockSizeLong();
        long blockCount = statFs.getBlockCountLong();
        long availableCount = statFs.getAvailableBlocksLong();
        // Free bytes = available blocks × block size; for example, 262144 blocks of 4096 bytes is
        // exactly 1 GiB.
        return availableCount * blockSize;
    }

}
