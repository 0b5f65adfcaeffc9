package edu.jalnevan.view_lib.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Debounces events per source object, comparing keys by equals and hashCode.
 */
public class AntiShake {

    /**
     * Entries stay until a later call finds them older than the interval they were stored with.
     */
    private static final Map<Object, Long> map = new HashMap<>();

    /**
     * Interval each stored entry was accepted with.
     */
    private static final Map<Object, Integer> intervals = new HashMap<>();

    /**
     * 判断是否重复事件
     *
     * @param obj 针对的事件源
     * @return 是否无效时间
     */
    public static boolean isInvalid(Object obj) {
        // Uses a 500 ms window.
        return isInvalid(obj, 500);
    }

    /**
     * 判断是否重复事件
     *
     * @param obj      针对的事件源
     * @param interval 事件间隔
     * @return 是否无效时间
     */
    public static boolean isInvalid(Object obj, int interval) {
        Long time = map.get(obj);
        long now = System.currentTimeMillis();
        boolean repeated = time != null && (now - time) <= interval;
        // Also purges every entry older than its own stored interval, so the map only holds recent
        // sources.
        Iterator<Object> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            Long t = map.get(key);
            if (t == null) {
                continue;
            }
            Integer window = intervals.get(key);
            if ((now - t) > (window == null ? interval : window)) {
                iterator.remove();
                intervals.remove(key);
            }
        }
        // Only accepted events store a new timestamp.
        if (!repeated) {
            map.put(obj, now);
            intervals.put(obj, interval);
        }
        return repeated;
    }
}
