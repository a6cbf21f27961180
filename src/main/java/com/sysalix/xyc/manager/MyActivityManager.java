/*
 * Process-wide registry of open activities, held through weak references so registering never
 * keeps a destroyed activity alive. Dead or finishing entries are pruned on each add. appExit
 * finishes every remaining live activity and empties the list.
 */
package com.sysalix.xyc.manager;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录打开的界面，退出时全部关闭
 */
public class MyActivityManager {
    private static final MyActivityManager instance = new MyActivityManager();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private MyActivityManager() {
    }

    public static MyActivityManager getActivityManager() {
        return instance;
    }

    /**
     * 已销毁或已结束的界面在此时移除
     */
    public void addActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            // A cleared reference or an activity already finishing is dropped here, so the list
            // does not grow with stale entries.
            if (a == null || a.isFinishing()) {
                it.remove();
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    /**
     * 关闭所有界面
     */
    public static void appExit(Context context) {
        for (WeakReference<Activity> ref : instance.activities) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        // The list is cleared after the loop, not inside it, so it is never modified while being
        // iterated.
        instance.activities.clear();
    }
}
