// Stand-in for the Bugly Pro SDK's BuglyBuilder: what the app tells Bugly at start.
package com.tencent.bugly.library;

import com.tencent.feedback.eup.CrashHandleListener;

public class BuglyBuilder {
    public final String appId;
    public final String appKey;
    public String uniqueId;
    public String deviceModel;
    public String appVersion;
    public String buildNumber;
    public String appVersionType;
    public String appChannel;
    public int logLevel = BuglyLogLevel.LEVEL_DEBUG;
    /**
     * Bugly.init in this stub never reads appKey or these four flags, so they change nothing here,
     * unlike the SDK, which acts on them.
     */
    public boolean enableAllThreadStackCrash;
    public boolean enableAllThreadStackAnr;
    public boolean enableCrashProtect;
    public boolean debugMode;
    CrashHandleListener crashHandleListener;

    public BuglyBuilder(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setCrashHandleListener(CrashHandleListener listener) {
        crashHandleListener = listener;
    }
}
