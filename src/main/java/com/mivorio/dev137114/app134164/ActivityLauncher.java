/*
 * Starts app screens either from a ready Intent or from a class name resolved inside the app's
 * package. An Activity subclass is started with CLEAR_TOP. Any other class is instantiated, and
 * its runIntent methods are called with the current activity. LifecycleTracker is notified before
 * each startActivity call.
 */
package com.mivorio.dev137114.app134164;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchActivity(Activity activity, Intent intent) {
        LifecycleTracker.markLaunching();
        activity.startActivity(intent);
    }

    public static void launchActivityByName(Activity activity, String activityName, String screenName) {
        // The name is taken relative to the app package: package "pkg" and name "Home" give
        // "pkg.Home".
        String targetClass = activity.getPackageName() + '.' + activityName;
        try {
            Class activClass = Activity.class;
            // Loading the class runs its static initializer; an unknown name ends in the
            // ClassNotFoundException branch and nothing starts.
            Class targetClazz = Class.forName(targetClass);
            if (activClass.isAssignableFrom(targetClazz)) {
                Intent launch = new Intent(activity, targetClazz);
                // An existing instance of the target is brought forward and the screens above it
                // are closed.
                launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LifecycleTracker.markLaunching();
                activity.startActivity(launch);
            } else {
                Object obj = targetClazz.newInstance();
                // getDeclaredMethods skips inherited methods, so runIntent must be declared on the
                // target class itself; every overload with that name is invoked.
                Method[] methods = targetClazz.getDeclaredMethods();
                int methodCount = methods.length;
                for (int k = 0; k < methodCount; k++) {
                    Method m = methods[k];
                    if (m.getName().equals("runIntent")) {
                        try {
                            // A thrown InvocationTargetException skips trackScreen for that call;
                            // an argument mismatch raises IllegalArgumentException, which is not
                            // caught here.
                            m.invoke(obj, activity);
                            AnalyticsHelper.trackScreen(screenName);
                        } catch (InvocationTargetException e) {
                            // a failing runIntent is ignored
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String msg = "Unknown class '" + targetClass + "' for '" + screenName + "' activity.";
        } catch (InstantiationException e) {
            // target cannot be instantiated; ignored
        } catch (IllegalAccessException e) {
            // target or runIntent not accessible; ignored
        }
    }
}
