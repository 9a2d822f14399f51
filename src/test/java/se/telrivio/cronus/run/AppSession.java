/*
 * Drives the app from typed or scripted commands inside one Robolectric test and prints what the
 * screen holds after each command. run() sets up the device model, the server preferences and the
 * device objects, then loops. In each pass command() acts on a view, menu item, dialog or the
 * clock, and settle() advances the main looper, starts the activities the app queued through
 * start() and tears down finished ones through endFinished(), whose deliver() passes results on.
 * The stack of Entry objects is the shared state: its head is the foreground activity that
 * current(), find(), dialogs() and show() all read, so every lookup follows the latest start or
 * finish. Views and menu items are addressed by their resource id names, the same names show()
 * prints.
 */
package se.telrivio.cronus.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ApplicationLifecycleCallback;
import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.ApplicationStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import se.telrivio.cronus.R;
import se.telrivio.cronus.util.hardware.DevicesUtil;
import stubs.argus.ArgusServer;
import stubs.devices.IadeaDevice;
import stubs.devices.NeatDevice;
import stubs.devices.PhilipsDisplay;
import stubs.devices.QbicDevice;
import stubs.lanvilio.LanvilioSdkService;
import stubs.t220.PingService;
import stubs.t220.T220Board;
import stubs.t230.HecSrvPeer;

/**
 * Not a test of the suite (surefire's name patterns skip it): the body of RunApp. It starts the
 * Argus stand-in and the device stand-ins of the model, points the panel's server preferences at
 * the stand-in before the Application's onCreate reads them, starts the launcher activity and then
 * runs the typed commands. It follows the activities the app starts, as Android would: the one that
 * starts another is paused and stopped, a finished one is destroyed and its result goes to the
 * activity that asked for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a 10-inch panel on the wall
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppSession {
    /**
     * Printed for an unknown command, and by act when a command has too few words.
     */
    private static final String HELP = "commands: show | tap ID | hold ID [N] | type ID TEXT | pick ID N | back | wait SECONDS | quit";

    /** A running activity, the activity that asked for its result and the request code (-1: none). */
    private static final class Entry {
        /**
         * Drives this activity's lifecycle: pause, stop, restart, resume and destroy all go
         * through it.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * Kept so that deliver can hand the caller the intent that started this activity.
         */
        final Intent intent;
        /**
         * Null unless the activity was started for result by an activity that was not finishing at
         * that time.
         */
        final Entry caller;
        final int requestCode;
        /**
         * True once stop() has run, so neither start() nor endFinished() pauses or stops this
         * activity a second time, and endFinished restarts only a stopped one.
         */
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Entry caller, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * The head is the foreground activity: push and peek work on the head, and iteration runs from
     * the newest entry to the oldest.
     */
    private final Deque<Entry> stack = new ArrayDeque<>();
    /**
     * Objects made by startDevices, closed when run ends.
     */
    private final List<Closeable> devices = new ArrayList<>();
    /**
     * The last activity built; settle reads the queued starts from its shadow, and reads nothing
     * while this is null.
     */
    private Activity anyActivity;
    private ApplicationLifecycleCallback preOnCreate;
    /**
     * The permission request already answered, compared by identity, because the shadow keeps
     * returning the last request after it has been answered.
     */
    private PermissionsRequest answered;
    /**
     * How many toasts have been printed, so settle prints only when the count has grown.
     */
    private int toasts;
    /**
     * Screenshot counter: the first show writes screen-1.png, the next screen-2.png.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        // An empty or unset property keeps Robolectric's default model. The model and the callback
        // are both set before RuntimeEnvironment.getApplication(), which with lazy loading is
        // where the Application is created and its onCreate runs.
        final String model = System.getProperty("runapp.model", "");
        if (!model.isEmpty()) {
            ShadowBuild.setModel(model);
            ShadowBuild.setProduct(model);
        }
        final ArgusServer argus = ArgusServer.start();
        System.out.println("Argus stand-in: host " + argus.host() + " port " + argus.port());
        // the monitor holds its callbacks weakly: this field keeps it
        preOnCreate = (app, stage) -> {
            // Only PRE_ON_CREATE matters here: preferences written at this stage are in place when
            // onCreate reads them, and commit writes them at once rather than in the background.
            if (stage == ApplicationStage.PRE_ON_CREATE) {
                // If runapp.token is unset the value is null, which SharedPreferences treats as
                // removing the key, so no secret is stored.
                app.getSharedPreferences(app.getString(R.string.preference_panel_settings), Context.MODE_PRIVATE).edit()
                        .putString(app.getString(R.string.pref_server_host), argus.host())
                        .putString(app.getString(R.string.pref_server_port), String.valueOf(argus.port()))
                        // --token: a panel registered before (its token in the seed), else none
                        .putString(app.getString(R.string.pref_panel_secret), System.getProperty("runapp.token"))
                        .commit();
                new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
                new File("/sdcard").mkdirs(); // the panel's storage root, where the T220 keeps its database
                // Devices start here so that they exist before onCreate; a failure surfaces as
                // IllegalStateException from this callback.
                startDevices(app);
            }
        };
        ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback(preOnCreate);
        final Application app = RuntimeEnvironment.getApplication();
        System.out.println("device model: " + Build.MODEL);
        try {
            // The launcher intent is started as if from outside the app: with no caller and
            // request code -1, no activity gets its result.
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
            settle();
            show();
            final String scripted = System.getProperty("runapp.commands");
            // With runapp.commands set, its text is the script, one command per line; otherwise
            // commands come from standard input.
            final BufferedReader in = new BufferedReader(scripted != null ? new StringReader(scripted) : new InputStreamReader(System.in));
            String line;
            // The loop ends when no activity is left, at the end of input, or on quit.
            while (!stack.isEmpty()) {
                System.out.print("> ");
                System.out.flush();
                if ((line = in.readLine()) == null || line.trim().equals("quit")) {
                    break;
                }
                // Echoes the command when it is not typed at a console, so the output reads as a
                // transcript.
                if (scripted != null || System.console() == null) {
                    System.out.println(line);
                }
                try {
                    // The line is split into at most three parts, so the text of type keeps its
                    // spaces: "type name a b" gives type, name and "a b". An empty line splits
                    // into one empty string, which command ignores.
                    command(line.trim().split("\\s+", 3));
                    settle();
                } catch (RuntimeException e) {
                    report(e);
                }
            }
            if (stack.isEmpty()) {
                System.out.println("the app has no activity left");
            }
        } finally {
            // The device objects are closed and the server stopped however the loop ends.
            for (Closeable device : devices) {
                device.close();
            }
            argus.stop();
        }
    }

    /** An exception from the app: its message and where in the project's code it came from. */
    private static void report(final Throwable e) {
        // Prints the exception, then only the frames from the two project package prefixes, then
        // each cause in turn; a cause that is the exception itself stops the recursion.
        System.out.println("error: " + e);
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().startsWith("se.telrivio.") || frame.getClassName().startsWith("com.telrivio.")) {
                System.out.println("    at " + frame);
            }
        }
        if (e.getCause() != null && e.getCause() != e) {
            report(e.getCause());
        }
    }

    /** The stand-ins of the device that Build.MODEL names; none for an unknown model. */
    private void startDevices(final Application app) {
        // the model is read into DevicesUtil by PanelApplication.onCreate, which has not run yet
        DevicesUtil.setupDevicesUtil();
        try {
            // The first matching model wins, so at most one device's objects start. The Lanvilio
            // branch installs a service instead of adding to devices, so nothing is closed for it
            // at the end.
            if (DevicesUtil.isDeviceT220()) {
                T220Board.attach(app);
                devices.add(new PingService());
            } else if (DevicesUtil.isDeviceT230()) {
                devices.add(new HecSrvPeer());
            } else if (DevicesUtil.isDevicePhilips()) {
                devices.add(new PhilipsDisplay());
            } else if (DevicesUtil.isDeviceQbic()) {
                devices.add(new QbicDevice("00:1a:2b:3c:4d:5e"));
            } else if (DevicesUtil.isDeviceNeat()) {
                devices.add(new NeatDevice());
            } else if (DevicesUtil.isDeviceIadea()) {
                devices.add(new IadeaDevice());
            } else if (DevicesUtil.isDeviceLanvilio()) {
                LanvilioSdkService.install();
            }
        } catch (Exception e) {
            // startDevices declares no checked exceptions, so a failure is wrapped and rethrown to
            // the callback that called it.
            throw new IllegalStateException(e);
        }
    }

    private void command(final String[] cmd) throws Exception {
        // cmd[0] is always present, because splitting a trimmed line gives at least one element.
        switch (cmd[0]) {
            case "show":
                show();
                break;
            case "tap":
                act(cmd, 2, v -> touch(v, false));
                break;
            case "hold":
                act(cmd, 2, v -> {
                    // With a row number, hold long-presses row N of a list; without one, it
                    // long-clicks the view itself.
                    if (cmd.length > 2) {
                        pick(v, Integer.parseInt(cmd[2]), true);
                    } else {
                        touch(v, true);
                    }
                });
                break;
            case "type":
                act(cmd, 2, v -> {
                    // Focus comes first, as a user's tap would give it. A view that is not an
                    // EditText throws ClassCastException, which run reports. Giving no TEXT clears
                    // the field.
                    v.requestFocus();
                    ((EditText) v).setText(cmd.length > 2 ? cmd[2] : "");
                });
                break;
            case "pick":
                // A row that is not a number throws NumberFormatException, which run reports.
                act(cmd, 3, v -> pick(v, Integer.parseInt(cmd[2]), false));
                break;
            case "back":
                back();
                break;
            case "wait":
                // time passes for the main looper and its clock, and for the app's timers and threads
                final long end = System.currentTimeMillis() + (long) (Double.parseDouble(cmd[1]) * 1000);
                while (System.currentTimeMillis() < end) {
                    final long minute = System.currentTimeMillis() / 60_000;
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    // The tick is sent when the wall clock's minute number changed during the
                    // step, so it comes about once a minute.
                    if (System.currentTimeMillis() / 60_000 != minute) {
                        // the system's minute tick
                        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
                    }
                    // Activities started or finished by timers are followed during the wait, not
                    // only at its end.
                    settle();
                }
                break;
            case "":
                break;
            default:
                System.out.println(HELP);
        }
    }

    private interface ViewAction {
        void run(View v);
    }

    /**
     * args is the least number of words, the command included. A name that matches no visible
     * view, including an unknown id for which find returns null, is tried as a menu item.
     */
    private void act(final String[] cmd, final int args, final ViewAction action) {
        if (cmd.length < args) {
            System.out.println(HELP);
            return;
        }
        final View v = find(cmd[1]);
        if (v != null) {
            action.run(v);
        } else if (!menuItem(cmd[1])) {
            System.out.println("no view or menu item " + cmd[1]);
        }
    }

    /** A disabled view takes no touch. */
    private static void touch(final View v, final boolean hold) {
        // A disabled view gets no click at all; an enabled one gets performClick or
        // performLongClick, which run its listeners directly.
        if (!v.isEnabled()) {
            System.out.println("disabled: nothing happens");
        } else if (hold) {
            v.performLongClick();
        } else {
            v.performClick();
        }
    }

    /** Row n of a list is tapped (held: long-pressed), or a slider is set to n. */
    private void pick(final View v, final int n, final boolean hold) {
        // AbsSpinner is a kind of AdapterView, so it must be tested first: a spinner's row is
        // selected, not clicked.
        if (v instanceof AbsSpinner) {
            ((AbsSpinner) v).setSelection(n);
        } else if (v instanceof AdapterView) {
            final AdapterView<?> list = (AdapterView<?>) v;
            // Children are indexed from the first visible row: with row 5 first on screen, n = 7
            // is child 2. A row that is not laid out is built from the adapter, so the click still
            // carries a view.
            final View row = list.getChildAt(n - list.getFirstVisiblePosition());
            list.performItemClick(row != null ? row : list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
        } else if (v instanceof RecyclerView) {
            final RecyclerView list = (RecyclerView) v;
            // Scrolling alone only asks for a layout. Measuring and laying out at the current size
            // binds the holder for n right away, so findViewHolderForAdapterPosition can return
            // it.
            list.scrollToPosition(n);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            final RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
            if (holder != null && hold) {
                holder.itemView.performLongClick();
            } else if (holder != null) {
                holder.itemView.performClick();
            } else {
                System.out.println("no item " + n);
            }
        } else if (v instanceof ProgressBar) {
            ((ProgressBar) v).setProgress(n);
        } else {
            System.out.println("not a list");
        }
    }

    /** An item of the toolbar's menu, "home" (Up) or "allow"/"deny" for the system's permission dialog. */
    private boolean menuItem(final String name) {
        final Activity a = current();
        final PermissionsRequest request = permissionRequest();
        // While the dialog still asks, allow and deny answer it first; otherwise those names are
        // looked up as ids like any other.
        if (request != null && (name.equals("allow") || name.equals("deny"))) {
            answer(request, name.equals("allow"));
            return true;
        }
        if (name.equals("home")) {
            // the item is there: tapped, whatever the activity returns
            a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
            return true;
        }
        // Other names are looked up only among the items of the first Toolbar in the activity's
        // window; the caller prints a message when this returns false.
        final Toolbar toolbar = toolbar(a.getWindow().getDecorView());
        final MenuItem item = toolbar == null ? null : toolbar.getMenu().findItem(id(name));
        if (item != null) {
            a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
        return item != null;
    }

    private static Toolbar toolbar(final View v) {
        if (v instanceof Toolbar) {
            return (Toolbar) v;
        }
        // Searches depth first in child order; for a view that is not a ViewGroup the loop ends
        // before its first pass.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            final Toolbar t = toolbar(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The current activity's permission request that the system's dialog still asks about. */
    private PermissionsRequest permissionRequest() {
        final PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        // Null when no request was made or the last one is already answered.
        return request != answered ? request : null;
    }

    /** The user answers the system's permission dialog: the activity pauses, gets the result, resumes. */
    private void answer(final PermissionsRequest request, final boolean allow) {
        answered = request;
        // One result per requested permission, all alike: allowing two permissions gives two
        // PERMISSION_GRANTED entries.
        final int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granting on the shadow application makes later permission checks pass; deny revokes
            // nothing that was granted before.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        final Entry top = stack.peek();
        // The activity is paused before delivery and resumed after it, as when the system dialog
        // covers the activity.
        top.controller.pause();
        // as the system delivers it, which also ends the pending request (else the next request gets empty arrays)
        try {
            // Reached by reflection because the method is not public; a failed lookup or call
            // becomes IllegalStateException.
            final Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
            dispatch.setAccessible(true);
            dispatch.invoke(top.activity(), request.requestCode, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        top.controller.resume();
    }

    private int id(final String name) {
        final Context c = RuntimeEnvironment.getApplication();
        final int id = c.getResources().getIdentifier(name, "id", c.getPackageName());
        // The app's ids come first; a name the app does not define is tried among the platform's
        // ids, and 0 means neither has it.
        return id != 0 ? id : c.getResources().getIdentifier(name, "id", "android");
    }

    /** The first shown view with that id: in the dialogs, the newest first, then in the activity. */
    private View find(final String name) {
        final int id = id(name);
        // An unknown name finds no view, which lets act try it as a menu item.
        if (id == 0) {
            return null;
        }
        for (View root : roots(true)) {
            final View v = find(root, id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(final View v, final int id) {
        // A view that is not VISIBLE hides its whole subtree, so a hidden view's id cannot be
        // tapped.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            final ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                final View found = find(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The decor views of the current activity and of its shown dialogs, in drawing order. */
    private List<View> roots(final boolean newestFirst) {
        final List<View> roots = new ArrayList<>();
        // Before any reversal the activity's window is first. show relies on index 0 being that
        // window when newestFirst is false, and screenshot takes its size from it.
        roots.add(current().getWindow().getDecorView());
        for (Dialog d : dialogs()) {
            roots.add(d.getWindow().getDecorView());
        }
        if (newestFirst) {
            Collections.reverse(roots);
        }
        return roots;
    }

    private List<Dialog> dialogs() {
        final List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing and belonging to the foreground activity count; dialogs
            // of activities lower on the stack are left out.
            if (d.isShowing() && ownerOf(d.getContext()) == current()) {
                shown.add(d);
            }
        }
        return shown;
    }

    private static Activity ownerOf(Context c) {
        // Unwraps wrappers, such as a themed context, until an Activity is reached; a context with
        // no Activity underneath gives null, so its dialog belongs to no activity.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private void back() {
        final List<Dialog> shown = dialogs();
        if (!shown.isEmpty()) {
            // The newest foreground dialog takes back first, and the activity gets it only when no
            // dialog is showing; a finish that results is handled by the settle that follows.
            shown.get(shown.size() - 1).onBackPressed();
        } else {
            current().onBackPressed();
        }
    }

    private Activity current() {
        // Reads the head of the stack, the activity started last and not yet ended.
        return stack.peek().activity();
    }

    /**
     * Runs the main looper, starts the activities the app asked for and ends the finished ones,
     * until nothing more changes.
     */
    private void settle() throws Exception {
        // At most 100 rounds, so an app that keeps starting activities cannot hang the session. A
        // round that neither starts nor ends anything ends the loop.
        for (int round = 0; round < 100; round++) {
            // a frame's time, so layout, menus and animation frames run too
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            } catch (IllegalStateException e) {
                // an activity's recreate() that runs after it was destroyed: Android drops the relaunch
                // of an activity that no longer exists
                if (!String.valueOf(e.getMessage()).startsWith("Cannot recreate activity since it's destroyed")) {
                    throw e;
                }
            }
            for (Entry e : stack) {
                // a recreated activity is a new instance: Android keeps who asked for its result
                if (e.caller != null && e.activity().getCallingActivity() == null) {
                    shadowOf(e.activity()).setCallingActivity(e.caller.activity().getComponentName());
                }
            }
            final List<IntentForResult> started = new ArrayList<>();
            // Drains every start the app queued since the last round; start treats a negative
            // request code as not for result.
            for (IntentForResult next; anyActivity != null && (next = shadowOf(anyActivity).getNextStartedActivityForResult()) != null; ) {
                started.add(next);
            }
            // Robolectric hands them out newest first
            Collections.reverse(started);
            for (IntentForResult next : started) {
                // Each start's caller is the stack head at that moment, so when two starts are
                // queued in one round the second gets the first as its caller.
                start(next.intent, stack.peek(), next.requestCode);
            }
            if (started.isEmpty() && !endFinished()) {
                break;
            }
        }
        // When several toasts come up in one settle, only the latest text is printed, once.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @SuppressWarnings("unchecked")
    private void start(final Intent intent, final Entry caller, final int requestCode) throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The copy gets the resolved class so the app's own intent stays unchanged; the Entry
        // keeps that original intent and deliver passes it back.
        final Intent explicit = new Intent(intent);
        // Only activities of this app are built: an implicit or foreign intent is resolved first,
        // and one that resolves elsewhere or not at all is dropped.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            final ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                // the system's permission dialog is answered with "tap allow" / "tap deny"
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    System.out.println("started outside the app (not followed): " + intent);
                }
                return;
            }
            explicit.setClassName(app, info.activityInfo.name);
        }
        final int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags must be set. Every running activity is then marked finishing, and endFinished
        // in the same settle destroys them.
        if ((intent.getFlags() & clearTask) == clearTask) {
            for (Entry e : stack) {
                e.activity().finish();
            }
        }
        final Entry top = stack.peek();
        // The order follows Android: the old top pauses, setup creates and resumes the new
        // activity, then the old top stops. A top that is already stopped is left alone.
        if (top != null && !top.stopped) {
            top.controller.pause();
        }
        final ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(explicit.getComponent().getClassName()), explicit);
        // A start counts as for result only with a live caller and a non-negative code: code 5
        // from a caller that is not finishing sets that caller as the calling activity, while code
        // -1 or a finishing caller does not.
        final boolean forResult = caller != null && requestCode >= 0 && !caller.activity().isFinishing();
        if (forResult) {
            shadowOf(controller.get()).setCallingActivity(caller.activity().getComponentName());
        }
        System.out.println("started " + explicit.getComponent().getShortClassName() + (forResult ? " for result " + requestCode : ""));
        anyActivity = controller.get();
        stack.push(new Entry(controller, intent, forResult ? caller : null, requestCode));
        controller.setup();
        if (top != null && !top.stopped) {
            top.controller.stop();
            top.stopped = true;
        }
    }

    /** Destroys the finished activities; the result of each goes to its caller. */
    private boolean endFinished() {
        boolean ended = false;
        // Iterates over a copy because finished entries are removed during the loop; the order is
        // newest first.
        for (Entry e : new ArrayList<>(stack)) {
            if (!e.activity().isFinishing()) {
                continue;
            }
            final boolean wasTop = e == stack.peek();
            if (!e.stopped) {
                // An activity not yet stopped is paused and stopped before destroy; one already
                // stopped only needs destroy.
                e.controller.pause().stop();
            }
            e.controller.destroy();
            stack.remove(e);
            ended = true;
            System.out.println("finished " + e.activity().getClass().getSimpleName());
            final Entry next = stack.peek();
            // When the finished activity was in front, the one below comes back: restart, then the
            // result, then resume, so onActivityResult runs before onResume as on Android.
            if (wasTop && next != null && next.stopped) {
                next.controller.restart();
                next.stopped = false;
                deliver(e);
                next.controller.resume();
            } else {
                // A finished activity below the top passes its result on without changing anyone's
                // lifecycle.
                deliver(e);
            }
        }
        return ended;
    }

    private void deliver(final Entry finished) {
        // Only a caller still on the stack and not finishing gets the result: the starting intent,
        // the finished activity's result code and its result data.
        if (finished.caller != null && stack.contains(finished.caller) && !finished.caller.activity().isFinishing()) {
            shadowOf(finished.caller.activity()).receiveResult(finished.intent,
                    shadowOf(finished.activity()).getResultCode(), shadowOf(finished.activity()).getResultIntent());
        }
    }

    private void show() throws Exception {
        final Activity a = current();
        // Prints the foreground activity's class and title first, then each window's view tree,
        // the activity's window before its dialogs.
        System.out.println("== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
        final List<View> roots = roots(false);
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                System.out.println("-- dialog");
            }
            dump(roots.get(i), 1);
        }
        final Toolbar toolbar = toolbar(a.getWindow().getDecorView());
        if (toolbar != null) {
            // home is listed only when the toolbar shows a navigation icon. Each visible item is
            // listed by its resource entry name, the name that tap takes.
            final StringBuilder menu = new StringBuilder(toolbar.getNavigationIcon() != null ? " home" : "");
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                final MenuItem item = toolbar.getMenu().getItem(i);
                if (item.isVisible()) {
                    menu.append(' ').append(a.getResources().getResourceEntryName(item.getItemId())).append(" \"").append(item.getTitle()).append('"');
                }
            }
            System.out.println("menu:" + menu);
        }
        final PermissionsRequest request = permissionRequest();
        if (request != null) {
            // The pending request is shown until it is answered, together with the commands that
            // answer it.
            System.out.println("-- system dialog: allow " + String.join(", ", request.requestedPermissions) + "? [tap allow | tap deny]");
        }
        // The path is relative to the working directory; numbering starts at 1 and grows by one
        // with each show.
        final File file = new File("target/run-app/screen-" + (++shots) + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot(roots).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }

    /** The activity's window with its dialogs' windows centred over it. */
    private static Bitmap screenshot(final List<View> roots) {
        final View decor = roots.get(0);
        // At least 1 by 1, since a window not yet laid out has zero size and createBitmap rejects
        // that.
        final Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        for (View root : roots) {
            canvas.save();
            // Each window is centred over the activity's window: a 600 by 400 dialog over 1280 by
            // 800 is drawn at 340, 200. The activity's own window gets no shift.
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        return bmp;
    }

    private static void dump(final View v, final int depth) {
        // An invisible view is left out together with all its children, as find does.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        // NO_ID is -1, so only views with an id get a name; an id with no resource entry prints as
        // its number.
        if (v.getId() > 0) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = " #" + v.getId();
            }
        }
        final StringBuilder line = new StringBuilder(id);
        if (v instanceof TextView) {
            final TextView t = (TextView) v;
            line.append(" \"").append(t.getText()).append('"');
            if (t.getText().length() == 0 && t.getHint() != null) {
                line.append(" (hint \"").append(t.getHint()).append("\")");
            }
        }
        if (v instanceof CompoundButton) {
            line.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            line.append(" [").append(((AdapterView<?>) v).getAdapter().getCount()).append(" items]");
        }
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            line.append(" [").append(((RecyclerView) v).getAdapter().getItemCount()).append(" items]");
        }
        // Views with no id, text or item count are not printed, but their children still are, one
        // level deeper, so the indentation keeps the tree's shape.
        if (line.length() > 0) {
            // Indentation stops growing at 12 levels, which is 24 spaces.
            System.out.println("  ".repeat(Math.min(depth, 12)) + v.getClass().getSimpleName() + line
                    + (v.isClickable() || v.isLongClickable() ? " [tap]" : "") + (v.isEnabled() ? "" : " [disabled]"));
        }
        if (v instanceof ViewGroup) {
            final ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
