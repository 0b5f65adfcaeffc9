package com.tencent.bugly.common;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int rmonitor_app_launch_monitor_activity_before_landing = 2130903041;
        public static final int rmonitor_app_launch_monitor_landing_activity = 2130903042;

        private array() {
        }
    }

    public static final class string {
        public static final int androidx_startup = 2131886107;

        private string() {
        }
    }
}
