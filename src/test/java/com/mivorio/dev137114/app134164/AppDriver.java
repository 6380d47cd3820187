/*
 * A Robolectric test driver that keeps a stack of activity controllers, with the current screen on
 * top. open pushes a new screen and settle routes every started intent: those for the app's own
 * classes become screens, and the rest go to outside. settle also pops finishing screens and
 * resumes the one beneath. Each user step (tap, pull, menu, context menu, back) acts on the
 * current screen or open dialog and ends with settle. describe renders what is visible as text,
 * which both the text searches and the failure messages use. The set of running services comes
 * from DeviceInstrumentation.running, a static map shared by every run in the JVM.
 */
package com.mivorio.dev137114.app134164;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as a user would under Robolectric: it starts the launcher, opens each screen that a
 * screen starts, and takes steps (tap a view or list row by its text, pick a menu item by title,
 * back, wait) that the start command and the tests share.
 */
public class AppDriver {
    /**
     * Head is the current screen: open pushes, and settle pops a screen once it is finishing.
     */
    final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** Intents the app started that no screen of its own answers (a link, a share, a video). */
    final List<Intent> outside = new ArrayList<>();
    /**
     * Toast text recorded by print; describe leaves out a toast equal to it, so only a new toast
     * shows.
     */
    private String lastToast;
    /**
     * One-shot flag consumed by the next call to settle.
     */
    private boolean atOnce;

    static {
        // As on Android, URL.getContent() of an image is its stream (the JVM would decode it).
        try {
            // Returning null for non-image types leaves those types to the JVM's default handlers.
            // The factory can be set only once per JVM, so a second call throws an Error.
            java.net.URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new java.net.ContentHandler() {
                @Override
                public Object getContent(java.net.URLConnection connection) throws java.io.IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error factoryAlreadySet) {
            // set by an earlier run in this JVM
        }
    }

    /** Starts the app at the given screen; every media source prepares and storage is mounted, as on a device. */
    public static AppDriver start(Class<? extends Activity> screen) {
        return start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen));
    }

    public static AppDriver start(Intent intent) {
        // Work an earlier run left on a service's worker thread (a cancelled download) ends first,
        // so none of its broadcasts reaches this run, as none would reach a new process.
        for (android.app.Service service : DeviceInstrumentation.running.values()) {
            if (service instanceof android.app.IntentService) {
                drain((android.app.IntentService) service);
            }
        }
        // Cleared so that service() and cache() only see services started during this run.
        DeviceInstrumentation.running.clear();
        // Every media source reports a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        AppDriver driver = new AppDriver();
        driver.open(intent);
        return driver;
    }

    /**
     * Posts a countdown to the service's private looper, found by reflection. The looper runs
     * messages in order, so the countdown runs only after the work already queued. After 10 s the
     * wait gives up without failing.
     */
    private static void drain(android.app.IntentService service) {
        try {
            java.lang.reflect.Field field = android.app.IntentService.class.getDeclaredField("mServiceLooper");
            field.setAccessible(true);
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            new android.os.Handler((android.os.Looper) field.get(service)).post(done::countDown);
            done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (ReflectiveOperationException | InterruptedException e) {
            // A missing field or an interrupted wait fails the run at once.
            throw new IllegalStateException(e);
        }
    }

    /** The app's running AudioService, as the screens bind it. */
    public AudioService service() {
        // null when no AudioService is running in this run.
        return (AudioService) DeviceInstrumentation.running.get(AudioService.class.getName());
    }

    public AudioCacheService cache() {
        return (AudioCacheService) DeviceInstrumentation.running.get(AudioCacheService.class.getName());
    }

    /** Waits (up to 20 s) until the condition holds; fails with what the screen shows if it never does. */
    public void await(java.util.function.BooleanSupplier condition) {
        // Uses wall-clock time; each poll also advances the main looper by 50 ms through waitFor.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            waitFor(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError(describe());
        }
    }

    /** The text of the current screen's view, or "" while the view is not shown. */
    public String text(int id) {
        // The id must name a TextView on the current screen; only the view's own visibility is
        // checked, not its parents'.
        TextView view = (TextView) current().findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    public Activity current() {
        // Needs at least one screen: peek on an empty stack returns null.
        return screens.peek().get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        return type.cast(current());
    }

    private void open(Intent intent) {
        Class<? extends Activity> type;
        try {
            // The intent must name an explicit component whose class is an Activity.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!screens.isEmpty()) {
            // The covered screen is paused and stopped, as when a new screen opens over it on a
            // device.
            screens.peek().pause().stop();
        }
        // setup() takes the new screen through create, start and resume before it becomes current.
        DeviceInstrumentation.launch(() -> screens.push(Robolectric.buildActivity(type, intent).setup()));
        settle();
    }

    /**
     * Makes the next step return as soon as the screen has handled it, before the main thread runs
     * what the step posted (a service's start command), so a test sees a state that the service's
     * work soon replaces (a download queued, a refresh loading).
     */
    public AppDriver atOnce() {
        atOnce = true;
        return this;
    }

    /** Runs what is posted, gives background threads time, and opens the screens that were started. */
    public AppDriver settle() {
        if (atOnce) {
            atOnce = false;
            return this;
        }
        boolean changed = true;
        // Up to 10 rounds, stopping after a round that opens and closes nothing; each round idles
        // the main looper four times. For example, a tap that starts B, whose onCreate starts C:
        // round 0 opens B, then C on a later pass, and round 1 finds nothing and ends.
        for (int round = 0; changed && round < 10; round++) {
            changed = false;
            for (int i = 0; i < 4; i++) {
                ShadowLooper.idleMainLooper();
                Intent next;
                while (!screens.isEmpty() && (next = shadowOf(current()).getNextStartedActivity()) != null) {
                    // Only an intent with a component in the app's package becomes a screen; an
                    // implicit intent or another package's component goes to outside.
                    if (next.getComponent() != null && next.getComponent().getPackageName().equals(current().getPackageName())) {
                        open(next);
                        changed = true;
                    } else {
                        outside.add(next);
                    }
                }
            }
            // Loops because the screen revealed by a pop may itself be finishing; each survivor is
            // restarted and resumed.
            while (!screens.isEmpty() && current().isFinishing()) {
                screens.pop().pause().stop().destroy();
                if (!screens.isEmpty()) {
                    DeviceInstrumentation.launch(() -> screens.peek().restart().start().resume());
                }
                changed = true;
            }
        }
        return this;
    }

    /** Lets real time pass for background work and the same time pass on the main looper. */
    public AppDriver waitFor(long millis) {
        // Each pass sleeps 50 ms of real time, then advances the main looper clock by 50 ms so
        // that delayed posts due in that span run. The trailing settle consumes a pending atOnce.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return settle();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the thread's interrupt status for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** Waits (up to the limit) until the screen shows the text; fails with what it shows if it never does. */
    public AppDriver waitForText(String text, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        // Polls every 100 ms; text in a dialog, a toast or a started intent also counts, since
        // shows reads describe.
        while (!shows(text) && System.currentTimeMillis() < end) {
            waitFor(100);
        }
        if (!shows(text)) {
            throw new AssertionError("'" + text + "' did not show on " + describe());
        }
        return this;
    }

    public boolean shows(String text) {
        // A substring match on the whole description, not on a single line.
        return describe().contains(text);
    }

    /** Taps the view showing the text (or with that id name), in the open dialog first, or a list row. */
    public AppDriver tap(String text) {
        // When a dialog is showing, only the dialog is searched, not the screen behind it.
        Dialog dialog = openDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
        View view = find(root, text);
        // Lists are searched only when no plain view matched, since find skips AdapterViews.
        AdapterView<?> list = view != null ? null : findList(root, text);
        if (view != null) {
            view.performClick();
        } else if (list != null) {
            int position = rowOf(list, text);
            // Clicks with the row's laid-out view, or a freshly built one, and the adapter's item
            // id, as a real tap passes them.
            list.performItemClick(rowView(list, position), position, list.getAdapter().getItemId(position));
        } else {
            throw new AssertionError("nothing shows '" + text + "' on " + describe());
        }
        return settle();
    }

    /** Pulls the list in the view with that id name down from its top and lets go, as to refresh it. */
    public AppDriver pull(String idName) {
        View view = current().findViewById(current().getResources().getIdentifier(idName, "id", current().getPackageName()));
        // When the id names a wrapper rather than a list, its first child is taken as the list.
        View list = view instanceof AdapterView ? view : ((ViewGroup) view).getChildAt(0);
        long now = android.os.SystemClock.uptimeMillis();
        int[] actions = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            // Three events at x = 100, 100 ms apart: down at y = 10, then move and up at y = 400,
            // which is a 390-pixel drag downward.
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100 * i, actions[i], 100, i == 0 ? 10 : 400, 0));
        }
        return settle();
    }

    /** Picks an options menu item by its title. */
    public AppDriver menu(String title) {
        RoboMenu menu = optionsMenu();
        RoboMenuItem item = menu.findMenuItem(title);
        if (item == null) {
            throw new AssertionError("no menu item '" + title + "'");
        }
        // Goes through the screen's own selection path for the options panel.
        current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        return settle();
    }

    public RoboMenu optionsMenu() {
        // Built fresh on each call through the screen's create and prepare callbacks, so
        // visibility and titles reflect the current state.
        RoboMenu menu = new RoboMenu(current()) {
            /** An item with an action provider (a share item) comes as a submenu; it is kept as an item. */
            @Override
            public android.view.SubMenu addSubMenu(int group, int id, int order, CharSequence title) {
                // The item is added to this menu, so findMenuItem finds it by title, and the
                // returned submenu reports it as its item.
                android.view.MenuItem item = add(group, id, order, title);
                return new org.robolectric.fakes.RoboSubMenu(current()) {
                    @Override
                    public android.view.MenuItem getItem() {
                        return item;
                    }
                };
            }
        };
        current().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        current().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Opens the context menu of the list row showing rowText and picks the item by title. */
    public AppDriver contextMenu(String rowText, String title) {
        AdapterView<?> list = findList(current().getWindow().getDecorView(), rowText);
        if (list == null) {
            throw new AssertionError("no list row '" + rowText + "'");
        }
        int position = rowOf(list, rowText);
        View rowView = rowView(list, position);
        // Carries the row view, position and item id, as the platform would pass them.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(rowView, position,
                list.getAdapter().getItemId(position));
        RowContextMenu menu = new RowContextMenu(current());
        current().onCreateContextMenu(menu, list, info);
        RoboMenuItem item = menu.findMenuItem(title);
        // A hidden item counts as absent.
        if (item == null || !item.isVisible()) {
            throw new AssertionError("no context menu item '" + title + "'");
        }
        // The screen reads the row from the picked item's menu info, so a new item returns info;
        // its title and group are copied across.
        RoboMenuItem picked = new RoboMenuItem(item.getItemId()) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        picked.setTitle(item.getTitle());
        picked.setGroupId(item.getGroupId());
        current().onContextItemSelected(picked);
        return settle();
    }

    /** The titles of the visible items of a row's context menu. */
    public List<String> contextMenuTitles(String rowText) {
        AdapterView<?> list = findList(current().getWindow().getDecorView(), rowText);
        int position = rowOf(list, rowText);
        View rowView = rowView(list, position);
        RowContextMenu menu = new RowContextMenu(current());
        // Only the titles are wanted here, so the item id is 0.
        current().onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(rowView, position, 0));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(String.valueOf(menu.getItem(i).getTitle()));
            }
        }
        return titles;
    }

    public AppDriver back() {
        // An open dialog takes Back before the screen does.
        Dialog dialog = openDialog();
        if (dialog != null) {
            dialog.onBackPressed();
            return settle();
        }
        current().onBackPressed();
        return settle();
    }

    /** Presses the Back key, so a screen's onKeyDown sees it before onBackPressed, as on a device. */
    public AppDriver backKey() {
        // A down event followed by an up event, the pair a key press makes.
        current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    public void screenshot(String file) throws Exception {
        View root = current().getWindow().getDecorView();
        // Measured and laid out at exactly 480 by 800, then drawn into a bitmap of the same size;
        // PNG is lossless, so the quality value has no effect.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public Dialog openDialog() {
        // Only the latest dialog is seen, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** What the user sees: the title, the texts and list rows, an open dialog, a new toast. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        // The first line is "== ClassName: title", with " / " and the action bar title added when
        // that title is set.
        out.append("== ").append(activity.getClass().getSimpleName()).append(": ").append(activity.getTitle());
        Object bar = ActionBarHelper.getActionBar(activity);
        // The bar title is added only when the helper returns a Sherlock action bar.
        if (bar instanceof com.actionbarsherlock.app.ActionBar
                && ((com.actionbarsherlock.app.ActionBar) bar).getTitle() != null) {
            out.append(" / ").append(((com.actionbarsherlock.app.ActionBar) bar).getTitle());
        }
        out.append('\n');
        texts(activity.getWindow().getDecorView(), "  ", out);
        Dialog dialog = openDialog();
        if (dialog != null) {
            out.append("  [dialog]\n");
            texts(dialog.getWindow().getDecorView(), "    ", out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            out.append("  [toast] ").append(toast).append('\n');
        }
        for (Intent intent : outside) {
            // Each intent sent outside the app is listed, with its data string when it has one.
            out.append("  [started] ").append(intent).append(intent.getDataString() == null ? "" : " " + intent.getDataString()).append('\n');
        }
        return out.toString();
    }

    public String print() {
        String text = describe();
        System.out.println(text);
        // Recorded after describe, so the next describe omits this toast.
        lastToast = ShadowToast.getTextOfLatestToast();
        return text;
    }

    private static void texts(View view, String indent, StringBuilder out) {
        // An invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Rows come from adapter.getView with no view to reuse, so every row appears, not just
        // those laid out. Each row's lines are joined with " | ", e.g. "row 0: Title | Date".
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(adapter.getView(i, null, (ViewGroup) view), "", row);
                out.append(indent).append("row ").append(i).append(": ").append(row.toString().trim().replace("\n", " | ")).append('\n');
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are skipped; buttons and edit fields are TextViews and are included.
            if (text != null && text.length() > 0) {
                out.append(indent).append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent, out);
            }
        }
    }

    /** The view outside lists that shows the text or has that id name. */
    private static View find(View view, String text) {
        // AdapterViews return null here; their rows are found by findList.
        if (view == null || view.getVisibility() != View.VISIBLE || view instanceof AdapterView) {
            return null;
        }
        // The id name is tried first, e.g. tap("refresh") matches a view whose id is refresh;
        // getId() > 0 excludes views without an id.
        if (view.getId() > 0 && text.equals(idName(view))) {
            return view;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list that has a row showing the text. */
    private static AdapterView<?> findList(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AdapterView) {
            // The first list in depth-first order with a matching row wins.
            return rowOf((AdapterView<?>) view, text) >= 0 ? (AdapterView<?>) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View rowView(AdapterView<?> list, int position) {
        // Turns the adapter position into a child index; when that row is not laid out, the
        // adapter builds a new view for it.
        int index = position - list.getFirstVisiblePosition();
        View row = index >= 0 && index < list.getChildCount() ? list.getChildAt(index) : null;
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int rowOf(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // "#3" picks row 3 whatever it shows; a number beyond the count gives -1.
            if (text.equals("#" + i)) {
                return i; // a row by its number, for rows without text (a grid of pictures)
            }
            StringBuilder row = new StringBuilder();
            texts(adapter.getView(i, null, (ViewGroup) list), "", row);
            for (String line : row.toString().split("\n")) {
                // A row matches only when one of its trimmed lines equals the text exactly.
                if (line.trim().equals(text)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** A context menu as the platform hands it to onCreateContextMenu. */
    static class RowContextMenu extends RoboMenu implements ContextMenu {
        RowContextMenu(android.content.Context context) {
            super(context);
        }

        @Override public ContextMenu setHeaderTitle(int titleRes) { return this; }
        @Override public ContextMenu setHeaderTitle(CharSequence title) { return this; }
        @Override public ContextMenu setHeaderIcon(int iconRes) { return this; }
        @Override public ContextMenu setHeaderIcon(android.graphics.drawable.Drawable icon) { return this; }
        @Override public ContextMenu setHeaderView(View view) { return this; }
        @Override public void clearHeader() { }
    }
}
