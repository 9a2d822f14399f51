package se.telrivio.cronus.activities.wizard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import se.telrivio.cronus.base.dialog.DialogConfig;

/**
 * Test helper: runs the activities the wizard starts as Android would. A started activity pauses
 * and stops the one below; a finished one is destroyed and its result goes to the activity that
 * asked for it. Intents for other apps are kept in {@link #outside}.
 */
public final class WizardFlow {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Entry caller;
        boolean stopped;

        Entry(final ActivityController<? extends Activity> controller, final Intent intent, final Entry caller) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    public final List<Intent> outside = new ArrayList<>();
    /** The activities started, in order. */
    public final List<Class<?>> started = new ArrayList<>();

    public Activity top() {
        return stack.peek().controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(final Class<T> type) {
        if (!type.isInstance(top())) {
            fail("on " + top().getClass().getSimpleName() + ", not " + type.getSimpleName());
        }
        return (T) top();
    }

    /** WizardManager's step order (fixed at its class load). */
    @SuppressWarnings("unchecked")
    public static List<Class<?>> order() throws Exception {
        final Field f = WizardManager.class.getDeclaredField("wizardOrder");
        f.setAccessible(true);
        return (List<Class<?>>) f.get(null);
    }

    /** Opens a step as the root does when its index is at the step; the root is the step's caller. */
    public void openStep(final Class<? extends Activity> step, final int index, final boolean back) throws Exception {
        final Field f = WizardManager.class.getDeclaredField("currentActivity");
        f.setAccessible(true);
        f.setInt(null, index);
        start(new Intent(RuntimeEnvironment.getApplication(), RootWizardActivity.class), null);
        top().startActivityForResult(new Intent(top(), step).putExtra("WIZARD", true).putExtra("BACK", back), WizardManager.WIZARD_REQUEST_CODE);
        settle();
    }

    public void launch(final Intent intent) throws Exception {
        start(intent, null);
        settle();
    }

    @SuppressWarnings("unchecked")
    private Entry start(final Intent intent, final Entry caller) throws Exception {
        final Entry top = stack.peek();
        if (top != null && !top.stopped) {
            top.controller.pause();
        }
        final Intent explicit = new Intent(intent);
        if (intent.getComponent() == null) {
            final ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            explicit.setClassName(RuntimeEnvironment.getApplication(), info.activityInfo.name);
        }
        final ActivityController<? extends Activity> c = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(explicit.getComponent().getClassName()), explicit);
        if (caller != null) {
            shadowOf(c.get()).setCallingActivity(caller.controller.get().getComponentName());
        }
        started.add(c.get().getClass());
        final Entry entry = new Entry(c, intent, caller);
        stack.push(entry);
        c.setup();
        if (top != null && !top.stopped) {
            top.controller.stop();
            top.stopped = true;
        }
        return entry;
    }

    /** Runs the main looper, starts what was asked for and ends what finished, until nothing changes. */
    public void settle() throws Exception {
        for (int round = 0; round < 100 && !stack.isEmpty(); round++) {
            shadowOf(Looper.getMainLooper()).idle();
            final List<IntentForResult> started = new ArrayList<>();
            for (IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                started.add(next);
            }
            Collections.reverse(started);
            boolean changed = false;
            for (IntentForResult next : started) {
                if (isOurs(next.intent)) {
                    start(next.intent, next.requestCode >= 0 && !top().isFinishing() ? stack.peek() : null);
                    changed = true;
                } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    outside.add(next.intent);
                }
            }
            if (!endFinished() && !changed) {
                return;
            }
        }
    }

    private static boolean isOurs(final Intent intent) {
        final String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName().equals(pkg);
        }
        final ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info != null && info.activityInfo.packageName.equals(pkg);
    }

    /** Ends one finished activity (the rest in later rounds, after what this one started). */
    private boolean endFinished() {
        for (Entry e : stack) {
            if (!e.controller.get().isFinishing()) {
                continue;
            }
            final boolean wasTop = e == stack.peek();
            if (!e.stopped) {
                e.controller.pause().stop();
            }
            e.controller.destroy();
            stack.remove(e);
            final Entry next = stack.peek();
            final boolean resume = wasTop && next != null && next.stopped;
            if (resume) {
                next.controller.restart();
                next.stopped = false;
            }
            if (e.caller != null && stack.contains(e.caller) && !e.caller.controller.get().isFinishing()) {
                shadowOf(e.caller.controller.get()).receiveResult(e.intent,
                        shadowOf(e.controller.get()).getResultCode(), shadowOf(e.controller.get()).getResultIntent());
            }
            if (resume) {
                next.controller.resume();
            }
            return true;
        }
        return false;
    }

    /** Lets the app's threads and the stand-in answer, settling meanwhile, until the condition holds. */
    public void await(final BooleanSupplier condition) throws Exception {
        final long end = System.currentTimeMillis() + 10_000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("still on " + top().getClass().getSimpleName() + ": " + text(top().getWindow().getDecorView()));
            }
            Thread.sleep(20);
        }
    }

    /** The person answers the system's permission dialog of the top activity. */
    public void answerPermissions(final boolean allow) throws Exception {
        final PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        final int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // delivered as the system does, which also ends the pending request
        final Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        stack.peek().controller.pause();
        dispatch.invoke(top(), request.requestCode, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        stack.peek().controller.resume();
        settle();
    }

    public void type(final int id, final String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    public void click(final int id) throws Exception {
        final View v = top().findViewById(id);
        if (!v.isEnabled()) {
            fail("disabled: " + top().getResources().getResourceEntryName(id));
        }
        v.performClick();
        settle();
    }

    /** The person taps a row of a list. */
    public void pick(final int id, final int position) throws Exception {
        final ListView list = top().findViewById(id);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** The texts of the shown dialog of that config on the top activity, or null. */
    public String dialog(final DialogConfig config) {
        final Fragment f = ((FragmentActivity) top()).getSupportFragmentManager().findFragmentByTag(config.getTag());
        final Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
        return d != null && d.isShowing() ? text(d.getWindow().getDecorView()) : null;
    }

    /** The shown texts under a view, one a line. */
    public static String text(final View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
