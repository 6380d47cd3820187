/*
 * Repeats a caller's Runnable on the main looper every 500 ms. start posts an internal loop that
 * runs the tick and posts itself again while running is set. stop clears the flag and removes the
 * pending post. The first tick comes one period after start, not at once.
 */
package com.mivorio.dev137114.app134164;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every half second from start() until stop(); the podcast and
 * radio screens blink their time label with it.
 */
public class ProgressTicker {
    private static final long PERIOD = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean running;
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            // The flag also ends the loop when tick itself calls stop, because the post made after
            // the tick then finds running false.
            if (running) {
                tick.run();
                handler.postDelayed(this, PERIOD);
            }
        }
    };

    public ProgressTicker(Runnable tick) {
        this.tick = tick;
    }

    public void start() {
        // A second start while running does nothing. Without this check, two loops would be posted
        // and the tick would run twice per period.
        if (!running) {
            running = true;
            handler.postDelayed(loop, PERIOD);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(loop);
    }
}
