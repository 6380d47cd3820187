package com.mivorio.dev137114.app134164;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: runs the launcher under Robolectric and takes the steps given as arguments,
 * printing what the screen shows after each one. The steps come as arguments or, separated by ";",
 * in the system property "steps": "tap:TEXT" (a view, a button's id name or
 * a list row), "menu:TITLE", "context:ROW:TITLE", "back", "key:back" (the Back key), "wait:MILLIS", "shot:FILE.png".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceInstrumentation.class, DeviceWallpaper.class})
public class Launch {
    public static void main(String[] args) {
        if (args.length > 0) {
            // The test runs in Robolectric's own class loader, so the steps go through a property.
            System.setProperty("steps", String.join(";", args));
        }
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppDriver app = AppDriver.start(HomeActivity.class);
        app.print();
        String given = System.getProperty("steps", "");
        for (String step : given.isEmpty() ? new String[0] : given.split(";")) {
            System.out.println("> " + step);
            String[] parts = step.split(":", 3);
            switch (parts[0]) {
                case "tap": app.tap(parts[1]); break;
                case "menu": app.menu(parts[1]); break;
                case "context": app.contextMenu(parts[1], parts[2]); break;
                case "back": app.back(); break;
                case "key": app.backKey(); break;
                case "wait": app.waitFor(Long.parseLong(parts[1])); break;
                case "shot": app.screenshot(parts[1]); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            app.print();
        }
    }
}
