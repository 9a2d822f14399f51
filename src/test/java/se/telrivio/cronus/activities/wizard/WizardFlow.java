/*
 * Keeps a stack of Entry records, one per activity it built, and moves them through the
 * Robolectric lifecycle itself. Each action helper (openStep, click, pick, answerPermissions,
 * recreate) ends in settle. settle loops: it idles the main looper, starts what the top activity
 * asked for and ends one finishing activity, until a round changes nothing. await repeats settle
 * with short sleeps for work on other threads. started lists every activity class built, in order,
 * and tests read it to see which steps were opened.
 */
package se.telrivio.cronus.activities.wizard;

import static org.junit.Assert.assertTrue;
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
import java.util.concurrent.Callable;

import se.telrivio.cronus.base.dialog.DialogConfig;

/**
 * Test helper: runs the activities the wizard starts as Android would. A started activity pauses
 * and stops the one below; a finished one is destroyed and its result goes to the activity that
 * asked for it. Intents for other apps are kept in {@link #outside}.
 */
final class WizardFlow {

    /**
     * One activity on the stack. caller is the entry that gets its result, or null when none
     * should. stopped is set while another activity covers it.
     */
    private static final class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        Entry caller;
        boolean stopped;
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    /**
     * Intents that resolve outside the app's package, in the order asked; permission requests are
     * not included.
     */
    final List<Intent> outside = new ArrayList<>();
    /** The activities started, in order. */
    final List<Class<?>> started = new ArrayList<>();

    Activity top() {
        return stack.peek().controller.get();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T top(final Class<T> type) {
        assertTrue("on " + top().getClass().getSimpleName(), type.isInstance(top()));
        return (T) top();
    }

    /** WizardManager's step order (fixed at its class load). */
    @SuppressWarnings("unchecked")
    static List<Class<?>> order() throws Exception {
        final Field f = WizardManager.class.getDeclaredField("wizardOrder");
        f.setAccessible(true);
        return (List<Class<?>>) f.get(null);
    }

    /** The root opens the step at this index, as WizardManager does. */
    void openStep(final Class<? extends Activity> step, final int index, final boolean back) throws Exception {
        // Sets WizardManager's static currentActivity to index. The root is then started with no
        // caller and asks for step under WIZARD_REQUEST_CODE with the WIZARD and BACK extras, so
        // the step's result is delivered to the root.
        final Field f = WizardManager.class.getDeclaredField("currentActivity");
        f.setAccessible(true);
        f.setInt(null, index);
        start(new Intent(RuntimeEnvironment.getApplication(), RootWizardActivity.class), null);
        top().startActivityForResult(new Intent(top(), step).putExtra("WIZARD", true).putExtra("BACK", back), WizardManager.WIZARD_REQUEST_CODE);
        settle();
    }

    @SuppressWarnings("unchecked")
    void start(final Intent intent, final Entry caller) throws Exception {
        final Entry top = stack.peek();
        // Android pauses the old top before the new activity is created and stops it only after
        // the new one is resumed; this keeps that order.
        if (top != null && !top.stopped) {
            top.controller.pause();
        }
        final Intent explicit = new Intent(intent);
        // An implicit intent is made explicit through the package manager; if nothing resolves it,
        // resolve returns null and this line throws.
        if (intent.getComponent() == null) {
            explicit.setClassName(RuntimeEnvironment.getApplication(), resolve(intent).activityInfo.name);
        }
        final Entry e = new Entry();
        e.controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(explicit.getComponent().getClassName()), explicit);
        // The intent is kept as given, not the explicit copy, and receiveResult later hands it
        // back to the caller.
        e.intent = intent;
        e.caller = caller;
        if (caller != null) {
            shadowOf(e.controller.get()).setCallingActivity(caller.controller.get().getComponentName());
        }
        // Recorded before setup, so the class is listed even if its creation fails.
        started.add(e.controller.get().getClass());
        stack.push(e);
        e.controller.setup();
        if (top != null && !top.stopped) {
            top.controller.stop();
            top.stopped = true;
        }
    }

    private static ResolveInfo resolve(final Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
    }

    /** Runs the main looper, starts what was asked for and ends what finished, until nothing changes. */
    void settle() throws Exception {
        // At most 100 rounds; the loop also ends when the stack empties.
        for (int round = 0; round < 100 && !stack.isEmpty(); round++) {
            shadowOf(Looper.getMainLooper()).idle();
            final List<IntentForResult> asked = new ArrayList<>();
            // The top's requests come back newest first, so the list is reversed to start them in
            // the order they were made.
            for (IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                asked.add(next);
            }
            Collections.reverse(asked);
            for (IntentForResult next : asked) {
                // The package comes from the explicit component or, for an implicit intent, from
                // the activity that resolves it. If nothing resolves it, pkg is null and the
                // intent counts as outside.
                final String pkg = next.intent.getComponent() != null ? next.intent.getComponent().getPackageName()
                        : resolve(next.intent) != null ? resolve(next.intent).activityInfo.packageName : null;
                if (RuntimeEnvironment.getApplication().getPackageName().equals(pkg)) {
                    // A request with a request code of zero or more, from a top that is not
                    // finishing, gets the current top as caller. Requests without a result, or
                    // from a finishing top, get no caller.
                    start(next.intent, next.requestCode >= 0 && !top().isFinishing() ? stack.peek() : null);
                } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    outside.add(next.intent);
                }
            }
            if (!endOneFinished() && asked.isEmpty()) {
                return;
            }
        }
    }

    /** Ends one finished activity (the others in later rounds, after what this one started). */
    private boolean endOneFinished() {
        // Works from the top down. An entry already stopped is only destroyed; others are paused
        // and stopped first.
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
            // Only when the removed entry was the top, the entry below is restarted before the
            // result and resumed after it, the order Android uses when an activity comes back with
            // a result.
            final boolean resume = wasTop && next != null && next.stopped;
            if (resume) {
                next.controller.restart();
                next.stopped = false;
            }
            // Results go only to a caller still on the stack and not finishing.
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

    /** The top activity is made again, as on a configuration change. */
    void recreate() throws Exception {
        // The controller then holds the new instance, so top() returns it; entries below are left
        // as they are.
        stack.peek().controller.recreate();
        settle();
    }

    /** Lets the app's threads and the stand-in answer, settling meanwhile, until the condition holds. */
    void await(final Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 10_000;
        // The condition is checked after each settle. While it is false, the loop sleeps 20 ms and
        // tries again. Past 10 seconds the test fails with the top's class and every shown text on
        // its window.
        for (settle(); !condition.call(); settle()) {
            assertTrue("still on " + top().getClass().getSimpleName() + ": " + text(top().getWindow().getDecorView()),
                    System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The person answers the system's permission dialog; it is delivered as the system does. */
    void answerPermissions(final boolean allow) throws Exception {
        final PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        // One result per requested permission, all granted or all denied. On allow they are also
        // granted to the application, so later permission checks pass. Throws NullPointerException
        // if the top has asked for nothing.
        final int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Calls the platform's hidden result dispatch with the extras it reads. The call comes
        // between a pause and a resume of the top, as when the system dialog covers the activity
        // and then closes.
        final Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        stack.peek().controller.pause();
        dispatch.invoke(top(), request.requestCode, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        stack.peek().controller.resume();
        settle();
    }

    void type(final int id, final String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    void click(final int id) throws Exception {
        final View v = top().findViewById(id);
        // performClick runs the listener even on a disabled view, so the enabled state is asserted
        // first.
        assertTrue("disabled", v.isEnabled());
        v.performClick();
        settle();
    }

    /** The person taps a row of a list. */
    void pick(final int id, final int position) throws Exception {
        final ListView list = top().findViewById(id);
        // The row view is built from the adapter rather than read from the list's children, so
        // rows not laid out can still be picked; position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** The texts of the shown dialog of that config on the top activity, or null. */
    String dialog(final DialogConfig config) {
        // Null when no fragment has the tag, when it is not a DialogFragment, or when its dialog
        // is not showing.
        final Fragment f = ((FragmentActivity) top()).getSupportFragmentManager().findFragmentByTag(config.getTag());
        final Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
        return d != null && d.isShowing() ? text(d.getWindow().getDecorView()) : null;
    }

    /** The shown texts under a view, one a line. */
    static String text(final View v) {
        // A view that is not visible yields nothing, and so does everything under it.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView, Buttons and EditTexts included, yields its text and a newline without
        // looking inside it. Other groups join their children's texts in order, so TextViews "A"
        // and "B" give "A\nB\n".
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
