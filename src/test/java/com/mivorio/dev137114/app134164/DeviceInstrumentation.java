/*
 * Shadows Instrumentation so that starting or binding a service creates one real instance per
 * class, kept in a static map, and delivers each start command to it on the main looper. While a
 * screen is launching, its commands are held and posted only after the launch ends, so they run
 * after its receivers are registered. Tests read the running map to reach the instance they send
 * commands to.
 */
package com.mivorio.dev137114.app134164;

import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Does the system's part for services that Robolectric leaves out: the real service is created when
 * a screen starts or binds it, and gets each start command.
 */
@Implements(Instrumentation.class)
public class DeviceInstrumentation extends ShadowInstrumentation {
    /**
     * Keyed by the service's class name: one instance per class, created on the first start or
     * bind and reused after that.
     */
    static final Map<String, Service> running = new HashMap<>();
    /** Start commands that a screen sent while it was being launched. */
    private static final List<Runnable> held = new ArrayList<>();
    private static boolean launching;

    /**
     * Runs a screen's launch (its onCreate to onResume) as one piece of main-thread work, as a
     * device does: the start commands it sends arrive after it, when its receivers are registered.
     */
    static void launch(Runnable lifecycle) {
        // While this is set, startService holds commands instead of posting them.
        launching = true;
        try {
            lifecycle.run();
        } finally {
            launching = false;
            for (Runnable command : held) {
                new Handler(Looper.getMainLooper()).post(command);
            }
            held.clear();
        }
    }

    static Service service(Intent intent) {
        // computeIfAbsent builds and creates a service only on the first call for its class, using
        // the intent given then.
        return running.computeIfAbsent(intent.getComponent().getClassName(), name -> {
            try {
                return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
            } catch (ClassNotFoundException e) {
                // A class name that can't be loaded becomes an unchecked exception, which fails
                // the test.
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    protected ComponentName startService(Intent intent) {
        // The superclass still records the started intent; only explicit intents, which name a
        // component, are delivered here.
        ComponentName name = super.startService(intent);
        if (intent.getComponent() != null) {
            // As on a device, the command arrives on the main thread after the caller's current work
            // (a screen's onCreate registers its receivers in onStart before the service answers).
            Service service = service(intent);
            // Every command is sent with flags 0 and start id 1.
            Runnable command = () -> service.onStartCommand(intent, 0, 1);
            if (launching) {
                held.add(command);
            } else {
                new Handler(Looper.getMainLooper()).post(command);
            }
        }
        return name;
    }

    @Override
    protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
        // Binding creates the service if needed and passes its onBind result back as the
        // connection's binder.
        return new ServiceConnectionDataWrapper(intent.getComponent(), service(intent).onBind(intent));
    }
}
