/*
 * Robolectric tests of the admin preferences screen, built on AdminTesting. Each test gets the
 * preference fragment from preferences(), acts on rows found by their title string resource, and
 * checks what the app stored, showed or started. A screen opened from a row is brought up with
 * start(started()), and results that arrive later are checked through await with a condition. Some
 * tests first set up what the screen reads: log files on disk, a registered token, a device owner,
 * or the bindRealServices system property.
 */
package se.telrivio.cronus.activities.admin.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.PanelActivity;
import se.telrivio.cronus.activities.admin.AdminTesting;
import se.telrivio.cronus.activities.wizard.RootWizardActivity;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.base.util.PanelOrientation;
import se.telrivio.cronus.components.logging.ConnectivityLog;
import se.telrivio.cronus.components.logging.CrashLog;
import se.telrivio.cronus.testing.PanelTesting;

public class AdminPreferenceTest extends AdminTesting {

    @Test
    public void showsThePreferencesInItsContainer() {
        final PreferenceFragmentCompat prefs = preferences();
        assertNotNull(prefs);
        // Exactly one fragment sits in the activity's fragment manager, so the preferences are
        // added once.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        assertEquals("Version 4.0.1", String.valueOf(row(prefs, R.string.pref_panel_app_info).getTitle()));
        assertTrue(rowView(prefs, R.string.pref_panel_diagnostics).isShown());
        // Up arrives as the android.R.id.home menu item and finishes the screen.
        shadowOf(screen.get()).clickMenuItem(android.R.id.home);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void logViewersShowTheCrashLogAndTheConnectivityLogDayByDay() throws Exception {
        // The crash log is written at the path CrashLog reports, which is the file the viewer
        // opens.
        write(CrashLog.getLogFileFullPath(), "crash: NullPointerException\n");
        final DateTime yesterday = DateTime.now().minusDays(1);
        // Only yesterday's connectivity file is written: the viewer is later moved back one day to
        // read it, then forward two days to tomorrow, which has no file.
        write(ConnectivityLog.getLogFileFullPathForDay(yesterday), "connection lost\n");
        final PreferenceFragmentCompat prefs = preferences();

        tap(prefs, R.string.pref_panel_view_crash_logs);
        final ViewGroup log = start(started()).get().findViewById(R.id.crashlogsview);
        // The log text can arrive after the screen starts, so the first line is read only once the
        // view's first child has a child of its own.
        await(() -> ((ViewGroup) log.getChildAt(0)).getChildCount() > 0);
        assertEquals("crash: NullPointerException\n", String.valueOf(((TextView) ((ViewGroup) log.getChildAt(0)).getChildAt(0)).getText()));

        tap(prefs, R.string.pref_panel_view_connectivity_logs);
        start(started());
        // Previous goes from the day shown at start to yesterday, whose file holds the line
        // written above.
        tap(screen.get().findViewById(R.id.button_logger_previous));
        assertEquals(yesterday.toString("yyyy-MM-dd"), text(R.id.text_view_date));
        assertEquals("connection lost\n", text(R.id.text_view_logger));
        // Two taps on Next go from yesterday through today to tomorrow, the day with no file.
        tap(screen.get().findViewById(R.id.button_logger_next));
        tap(screen.get().findViewById(R.id.button_logger_next));
        assertEquals(DateTime.now().plusDays(1).toString("yyyy-MM-dd"), text(R.id.text_view_date));
        assertEquals(screen.get().getString(R.string.missing_log_file_for_date), text(R.id.text_view_logger));
    }

    @Test
    public void failedUpdateDownloadShowsItsDialog() throws Exception {
        // With this token registered, the update download ends in an HTTP_UNAUTHORIZED custom
        // dialog, which is what the await below waits for.
        PanelTesting.register("token-revoked");
        tap(preferences(), R.string.pref_panel_update_cronus);
        confirm();
        await(() -> "HTTP_UNAUTHORIZED".equals(dialogMessage(DialogConfig.CUSTOM_DIALOG.getTag())));
    }

    @Test
    public void releaseOwnershipOnLongPressAndConfirm() {
        final Context app = PanelTesting.app();
        final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // PanelActivity is made device owner on the shadow DevicePolicyManager before the screen
        // is built, so the release row starts enabled.
        shadowOf(dpm).setDeviceOwner(new ComponentName(app, PanelActivity.class));
        final PreferenceFragmentCompat prefs = preferences();
        assertTrue(row(prefs, R.string.pref_panel_release_ownership).isEnabled());
        holdAndConfirm(prefs, R.string.pref_panel_release_ownership);
        assertEquals("Ownership Released", ShadowToast.getTextOfLatestToast());
        assertFalse(row(prefs, R.string.pref_panel_release_ownership).isEnabled());
    }

    @Test
    public void resetSendsThePanelBackToTheWizard() throws Exception {
        // the panel screen, whose hidden button opens the admin screens
        System.setProperty("robolectric.bindRealServices", "true");
        // The panel screen is fully set up and then waited on until its company_logo resource
        // exists on disk, so its startup work has finished before the reset.
        final ActivityController<PanelActivity> panel = Robolectric.buildActivity(PanelActivity.class).setup();
        await(() -> new File(panel.get().getServerResourcesManager().getPathToResource("company_logo")).exists());
        panel.pause().stop();
        holdAndConfirm(preferences(), R.string.pref_panel_reset_device);
        assertTrue(screen.get().isFinishing());
        assertFalse(PanelTesting.preferences().isAssigned());
        assertEquals("vendoradmin", PanelTesting.preferences().getCustomerUsername());
        // Brought back to the front, the unassigned panel finishes itself and starts
        // RootWizardActivity.
        panel.restart().resume();
        assertTrue(panel.get().isFinishing());
        assertEquals(RootWizardActivity.class.getName(), shadowOf(panel.get()).getNextStartedActivity().getComponent().getClassName());
        panel.pause().stop().destroy();
        // The property lives in the JVM's system properties, so it is cleared to keep later tests
        // from binding real services.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void diagnosticsShowTheServerCheck() throws Exception {
        tap(preferences(), R.string.pref_panel_diagnostics);
        await(() -> dialogMessage(DialogConfig.SERVER_CHECK_RESULT.getTag()) != null);
        // Read again after the wait because the condition's result is not kept; it is also the
        // assertion message, so a failure prints the whole dialog text.
        final String result = dialogMessage(DialogConfig.SERVER_CHECK_RESULT.getTag());
        assertTrue(result, result.contains("URL: https://127.0.0.1:" + argus.port() + "/argus/public/info\n"));
        assertTrue(result, result.contains("CONNECTION: OK\nRESPONSE CODE: 200\n"));
    }

    @Test
    public void orientationAndColourAnimationAreStoredAndApplied() {
        final PreferenceFragmentCompat prefs = preferences();
        tap(prefs, R.string.pref_panel_ui_orientation);
        final ListView list = rowDialog(prefs).getListView();
        // Row 1 of the orientation list is Portrait, as the stored value and the summary below
        // show.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals(PanelOrientation.PORTRAIT, PanelTesting.preferences().getOrientation());
        assertEquals("Portrait", summary(prefs, R.string.pref_panel_ui_orientation));
        // A screen opened after the change requests portrait too, so the stored orientation is
        // applied to new activities.
        tap(prefs, R.string.pref_panel_view_connectivity_logs);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, start(started()).get().getRequestedOrientation());

        // Colour animation starts off here: the first tap turns it on and the second turns it off.
        tap(prefs, R.string.pref_panel_ui_color_animation);
        assertTrue(((CheckBoxPreference) row(prefs, R.string.pref_panel_ui_color_animation)).isChecked());
        assertTrue(PanelTesting.preferences().useAnimationStatusChange());
        tap(prefs, R.string.pref_panel_ui_color_animation);
        assertFalse(PanelTesting.preferences().useAnimationStatusChange());
    }

    /**
     * FileWriter creates or overwrites the file at path, and try-with-resources closes it even if
     * write throws.
     */
    private static void write(final String path, final String text) throws IOException {
        try (FileWriter out = new FileWriter(path)) {
            out.write(text);
        }
    }
}
