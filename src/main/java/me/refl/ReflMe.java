/*
 * Application subclass that exposes itself as a static Context and keeps a static foreground flag.
 * The flag is set on ON_START and cleared on ON_STOP once this object is registered as a lifecycle
 * observer. It can also be forced through setActivityVisible.
 */
package me.refl;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class ReflMe extends Application implements LifecycleObserver {
    private static ReflMe instance;
    private static boolean activityVisible;

    /**
     * The instance is stored in the constructor, so getContext works as soon as the application
     * object exists.
     */
    public ReflMe(){
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        activityVisible = true;

        Function.myLog("ReflMe. activityVisible: " + String.valueOf(activityVisible));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        activityVisible = false;

        Function.myLog("ReflMe. activityVisible: " + String.valueOf(activityVisible));
    }

    /**
     * False until the first ON_START event arrives.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void setActivityVisible(boolean activityVisible) {
        ReflMe.activityVisible = activityVisible;
    }
}
