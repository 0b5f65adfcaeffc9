// Stand-in for the iFlytek cloud speech SDK's SpeechUtility (not served by any registry):
// remembers that the app set the SDK up; SpeechEvaluator needs that first, as the SDK does.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    static synchronized boolean created() {
        return utility != null;
    }
}
