// Stand-in for the Bugly Pro SDK's BuglyLogLevel: the android.util.Log priority Bugly logs from.
package com.tencent.bugly.library;

import android.util.Log;

public class BuglyLogLevel {
    public static final int LEVEL_DEBUG = Log.DEBUG;
}
