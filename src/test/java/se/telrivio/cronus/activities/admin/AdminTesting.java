package se.telrivio.cronus.activities.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Closeable;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.admin.login.AdminLoginActivity;
import se.telrivio.cronus.activities.admin.preferences.AdminPreferenceActivity;
import se.telrivio.cronus.service.sync.PollService;
import se.telrivio.cronus.testing.PanelTesting;
import stubs.argus.ArgusServer;
import stubs.devices.PhilipsDisplay;
import stubs.devices.QbicDevice;
import stubs.t230.HecSrvPeer;

/**
 * The admin screens' tests: the Argus stand-in, the device (model and stand-in set by beforeApp
 * before the Application starts, by the test's name), a registered panel that has polled once (so it holds the admin
 * credentials the server sent), the login screen as the panel's hidden button opens it, and the
 * preferences screen's rows used as a person uses them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AdminTesting {
    @Rule
    public final TestName test = new TestName();
    protected ArgusServer argus;
    protected Closeable device;
    protected HecSrvPeer hecSrv;
    protected QbicDevice qbic;
    protected ActivityController<? extends FragmentActivity> screen;
    protected AdminLoginActivity login;

    @BeforeClass
    public static void trustArgus() {
        ArgusServer.trust();
    }

    /** The device, before the Application starts: a test named t230…, qbic… or philips… runs on that panel, with its stand-in. */
    private void beforeApp() throws Exception {
        final String name = test.getMethodName();
        if (name.startsWith("t230")) {
            ShadowBuild.setModel("Telrivio T230");
            device = hecSrv = new HecSrvPeer();
        } else if (name.startsWith("qbic")) {
            ShadowBuild.setModel("TD-1060 Slim");
            device = qbic = new QbicDevice("00:1a:2b:3c:4d:5e");
        } else if (name.startsWith("philips")) {
            ShadowBuild.setModel("10BDL4551T");
            device = new PhilipsDisplay();
        }
    }

    @Before
    public void start() throws Exception {
        beforeApp();
        argus = PanelTesting.startArgus();
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
        PanelTesting.register("token-aurora");
        // the poll of the registered panel: the server sends its admin credentials
        final PollService poll = Robolectric.buildService(PollService.class).create().get();
        poll.onBind(new Intent());
        await(() -> PanelTesting.preferences().getCustomerUsername().equals("admin"));
        poll.onUnbind(new Intent());
    }

    @After
    public void stop() throws Exception {
        if (argus != null) {
            argus.stop();
        }
        if (device != null) {
            device.close();
        }
        PanelTesting.endProcess();
    }

    /** The login screen as the panel's hidden admin button opens it. */
    protected AdminLoginActivity loginScreen() {
        final Activity panel = Robolectric.buildActivity(Activity.class).setup().get();
        AdminLoginActivity.launchAdminPages(panel);
        login = (AdminLoginActivity) start(shadowOf(panel).getNextStartedActivity()).get();
        return login;
    }

    protected String text(final int id) {
        return String.valueOf(((TextView) screen.get().findViewById(id)).getText());
    }

    protected void type(final int id, final String text) {
        ((TextView) screen.get().findViewById(id)).setText(text);
        idle();
    }

    /** Logs in with the stored admin credentials and opens the preferences screen it starts. */
    protected PreferenceFragmentCompat preferences() {
        loginScreen();
        type(R.id.username_entry_field, "admin");
        type(R.id.password_entry_field, "panel-admin");
        tap(login.findViewById(R.id.password_log_in_button));
        start(shadowOf(login).getNextStartedActivity());
        assertEquals(AdminPreferenceActivity.class, screen.get().getClass());
        return (PreferenceFragmentCompat) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected ActivityController<? extends FragmentActivity> start(final Intent intent) {
        assertNotNull("nothing started", intent);
        try {
            @SuppressWarnings("unchecked")
            final Class<? extends FragmentActivity> c = (Class<? extends FragmentActivity>) Class.forName(intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(c, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return screen;
    }

    protected Intent started() {
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    protected static Preference row(final PreferenceFragmentCompat f, final int key) {
        return f.findPreference(f.getString(key));
    }

    /** The row of that preference on the screen (scrolled to and laid out). */
    protected static View rowView(final PreferenceFragmentCompat f, final int key) {
        final RecyclerView list = f.getListView();
        final int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(row(f, key));
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 700);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void tap(final PreferenceFragmentCompat f, final int key) {
        tap(rowView(f, key));
    }

    /** Long press on the row, then OK in the confirmation. */
    protected static void holdAndConfirm(final PreferenceFragmentCompat f, final int key) {
        rowView(f, key).performLongClick();
        idle();
        confirm();
    }

    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void tap(final View v) {
        assertTrue("not shown", v.isShown());
        assertTrue("disabled", v.isEnabled());
        v.performClick();
        idle();
    }

    protected static String summary(final PreferenceFragmentCompat f, final int key) {
        return String.valueOf(row(f, key).getSummary());
    }

    /** The dialog that a list or text row opens. */
    protected static androidx.appcompat.app.AlertDialog rowDialog(final PreferenceFragmentCompat f) {
        return (androidx.appcompat.app.AlertDialog) ((DialogFragment) f.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
    }

    /** The next shell command that HecSrv's stand-in received and that starts so. */
    protected String shellCommand(final String start) throws InterruptedException {
        final String[] got = new String[1];
        await(() -> {
            try {
                return (got[0] = hecSrv.nextShellCommand(0)) != null && got[0].startsWith(start);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        return got[0];
    }

    /** The message of the shown dialog fragment with that tag, or null. */
    protected String dialogMessage(final String tag) {
        final DialogFragment f = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null || f.getDialog() == null || !f.getDialog().isShowing()) {
            return null;
        }
        final AlertDialog d = (AlertDialog) f.getDialog();
        assertTrue("no button", d.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        return String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's threads and the main looper run until the condition holds. */
    protected static void await(final BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 40_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
