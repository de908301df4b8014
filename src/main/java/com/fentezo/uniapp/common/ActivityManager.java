/*
 * Keeps a process-wide record of live activities and of whether the app is in the foreground, fed
 * by lifecycle callbacks that initManager registers on the Application. Created activities are
 * appended and destroyed ones removed, so the last entry is the newest live activity. A counter of
 * started activities drives foreground and background events for registered listeners. initManager
 * must run before the list or the counter reflect anything.
 */
package com.fentezo.uniapp.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
    private Application mApplication;

    private static ActivityManager sInstance;

    private ActivityManager() {
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each making one.
     */
    public static ActivityManager getInstance() {
        if (sInstance == null) {
            synchronized (ActivityManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Live activities in creation order; getActivities hands out this list object itself.
     */
    private List<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        if (activities != null && activity != null) {
            activities.add(activity);
        }
    }

    void removeActivity(Activity activity) {
        if (activities != null && activity != null) {
            activities.remove(activity);
        }
    }

    /**
     * finish only asks each activity to close, so the list is cleared here at once, and the later
     * destroyed callbacks find nothing to remove.
     */
    public void finisAllActivities() {
        List<Activity> list = getActivities();
        for (Activity activity : list) {
            activity.finish();
        }
        list.clear();
    }

    /**
     * Returns the most recently created activity still alive, or null when none is tracked.
     */
    public Activity getCurrentActivity() {
        if (activities != null && activities.size() > 0) {
            return activities.get(activities.size() - 1);
        }
        return null;
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public void initManager(Application application) {
        this.mApplication = application;
        // The application is stored even when null, but then no callbacks are registered.
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityManager.this.addActivity(activity);
                Log.e("Info----Activity", "onActivityCreated -- " + activity.getClass());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityManager.getInstance().removeActivity(activity);
                LoadingDialogManager.getInstance().releaseDialog(activity);
                Log.e("Info----Activity", "onActivityDestroyed -- " + activity.getClass());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                // Only the change from 0 to 1 fires onAppForeground; when one activity opens
                // another, the new one starts before the old one stops, so the count goes 1, 2, 1
                // and no event fires.
                if (startedActivityCount == 1) {
                    for (IAppRunningListener listener : listeners) {
                        listener.onAppForeground();
                    }
                }
                Log.e("Info----Activity", "onActivityStarted -- " + activity.getClass());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                // Reaching 0 means no started activity remains, so listeners hear onAppBackground
                // once.
                if (startedActivityCount == 0) {
                    for (IAppRunningListener listener : listeners) {
                        listener.onAppBackground();
                    }
                }
                Log.e("Info----Activity", "onActivityStopped -- " + activity.getClass());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                Log.e("Info----Activity", "onActivityPaused -- " + activity.getClass());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                Log.e("Info----Activity", "onActivityResumed -- " + activity.getClass());
            }
        });
    }


    private int startedActivityCount;
    private List<IAppRunningListener> listeners = new ArrayList<>();

    /**
     * Duplicates by equals are ignored, so a listener is told only once per change.
     */
    public void addAppRunningListener(IAppRunningListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAppRunningListener(IAppRunningListener listener) {
        listeners.remove(listener);
    }

    public boolean isAppInForeground() {
        return startedActivityCount > 0;
    }

    public interface IAppRunningListener {
        void onAppForeground();

        void onAppBackground();
    }
}
