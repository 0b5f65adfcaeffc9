// Stand-in for the Bugly crash SDK's CrashHandleListener (not served by any registry): asked by
// com.tencent.bugly.library.Bugly while a crash is handled.
package com.tencent.feedback.eup;

public interface CrashHandleListener {
    byte[] getCrashExtraData(boolean isNativeCrashed, String crashType, String crashAddress,
                             String crashStack, int nativeSiCode, long crashTime);

    String getCrashExtraMessage(boolean isNativeCrashed, String crashType, String crashAddress,
                                String crashStack, int nativeSiCode, long crashTime);

    void onCrashHandleStart(boolean isNativeCrashed);

    boolean onCrashHandleEnd(boolean isNativeCrashed);

    boolean onCrashSaving(boolean isNativeCrashed, String crashType, String crashAddress,
                          String crashStack, int nativeSiCode, long crashTime, String userId,
                          String deviceId, String crashUuid, String processName);
}
