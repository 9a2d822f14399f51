/*
 * Robolectric tests of the setup wizard against an ArgusServer started for each test. Most tests
 * open one step through WizardFlow.openStep at its index in WizardManager's order. They check what
 * the step stored and showed and, with assertNextOpened, that the next step in that order was
 * started. One test runs the whole wizard from the launch intent to PanelActivity and checks that
 * the panel then polls with its new token. Changes to the default locale, the Build model and
 * DevicesUtil are undone in stop().
 */
package se.telrivio.cronus.activities.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.PanelActivity;
import se.telrivio.cronus.activities.admin.login.AdminLoginActivity;
import se.telrivio.cronus.activities.wizard.localization.WizardLocalizationActivity;
import se.telrivio.cronus.activities.wizard.login.WizardLoginActivity;
import se.telrivio.cronus.activities.wizard.network.WizardNetworkActivity;
import se.telrivio.cronus.activities.wizard.orientation.WizardOrientationActivity;
import se.telrivio.cronus.activities.wizard.owner.WizardOwnerSetupActivity;
import se.telrivio.cronus.activities.wizard.permission.PermissionRequestActivity;
import se.telrivio.cronus.activities.wizard.permission.WizardPermissionRequestActivity;
import se.telrivio.cronus.activities.wizard.selection.WizardSelectionActivity;
import se.telrivio.cronus.activities.wizard.settings.WizardServerSettingsActivity;
import se.telrivio.cronus.activities.booking.fragment.BookingButtonFragment.MeetingAction;
import se.telrivio.cronus.base.activity.BaseActivity;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.base.dialog.DialogType;
import se.telrivio.cronus.base.util.PanelOrientation;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.testing.PanelTesting;
import se.telrivio.cronus.util.hardware.DevicesUtil;
import stubs.argus.ArgusServer;

/**
 * The wizard against the Argus stand-in: each step opened by the root (what it stores or calls, the
 * step opened next, the mistakes it catches), the whole run from the splash to the panel screen,
 * Up and Back, the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    /**
     * Not final: the owner-step test replaces it midway to open the step again from an empty
     * stack.
     */
    private WizardFlow flow = new WizardFlow();
    /**
     * Captured when each test's instance is made, and restored in stop().
     */
    private final Locale locale = Locale.getDefault();
    private ArgusServer argus;

    @BeforeClass
    public static void trust() {
        ArgusServer.trust();
        // the panel screen that ends the wizard binds PollService
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void unbind() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Before
    public void start() throws Exception {
        argus = PanelTesting.startArgus();
    }

    @After
    public void stop() throws Exception {
        argus.stop();
        Locale.setDefault(locale);
        // Build is reset before DevicesUtil is set up again, so that setup runs against the
        // default model rather than one a test set.
        ShadowBuild.reset();
        DevicesUtil.setupDevicesUtil();
    }

    private static PanelPreferences prefs() {
        return PanelTesting.preferences();
    }

    private void open(final Class<? extends AbstractWizardActivity> step, final boolean back) throws Exception {
        // A step missing from the order gets index -1.
        flow.openStep(step, WizardFlow.order().indexOf(step), back);
    }

    /** WizardManager has opened the step after this one. */
    private void assertNextOpened(final Class<?> step) throws Exception {
        // step must be in the order and not last; the failure message lists every class started so
        // far.
        final Class<?> next = WizardFlow.order().get(WizardFlow.order().indexOf(step) + 1);
        assertTrue(flow.started.toString(), flow.started.contains(next));
    }

    private void menu(final int id) throws Exception {
        final Toolbar toolbar = flow.top().findViewById(R.id.toolbar);
        // android.R.id.home is not an item of the toolbar's menu, so it is passed as a
        // RoboMenuItem. Any other id must be in the toolbar's menu, since findItem returns null
        // otherwise.
        flow.top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, id == android.R.id.home ? new RoboMenuItem(id) : toolbar.getMenu().findItem(id));
        flow.settle();
    }

    @Test
    public void localizationStoresAndAppliesLanguageAndClock() throws Exception {
        open(WizardLocalizationActivity.class, false);
        flow.click(R.id.wizard_localization_language_se);
        assertEquals("sv", prefs().getLanguage());
        // the step reopens in that language
        assertEquals("sv", flow.top(WizardLocalizationActivity.class).getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The reopened instance shows the stored language as checked.
        assertTrue(((RadioButton) flow.top().findViewById(R.id.wizard_localization_language_se)).isChecked());
        flow.click(R.id.wizard_localization_time_12h);
        assertFalse(prefs().useTimeFormat24h());
        // The localization layout uses the orientation step's continue button id.
        flow.click(R.id.wizard_orientation_continue);
        assertNextOpened(WizardLocalizationActivity.class);
    }

    @Test
    public void orientationStoresAndAppliesTheChoice() throws Exception {
        open(WizardOrientationActivity.class, false);
        flow.click(R.id.wizard_orientation_radio_portrait_reverse);
        assertEquals(PanelOrientation.REVERSE_PORTRAIT, prefs().getOrientation());
        // The choice is applied to the step itself, not only stored.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, flow.top(WizardOrientationActivity.class).getRequestedOrientation());
        flow.click(R.id.wizard_orientation_continue);
        assertNextOpened(WizardOrientationActivity.class);
    }

    @Test
    public void ownerStepPassesAtOnceGoingForwardAndOnItsButtonComingBack() throws Exception {
        open(WizardOwnerSetupActivity.class, false);
        // Opened going forward, the step moves on by itself: the next step is started with no
        // click.
        assertNextOpened(WizardOwnerSetupActivity.class);
        // A new flow, so started no longer holds the next step from the forward run.
        flow = new WizardFlow();
        // Opened with BACK set, it stays until its button is clicked.
        open(WizardOwnerSetupActivity.class, true);
        flow.top(WizardOwnerSetupActivity.class);
        flow.click(R.id.request_owner_button);
        assertNextOpened(WizardOwnerSetupActivity.class);
    }

    @Test
    public void permissionStepAsksUntilStorageIsAllowed() throws Exception {
        open(WizardPermissionRequestActivity.class, false);
        // The request made on opening, compared below with the last request after the denial.
        final PermissionsRequest asked = shadowOf(flow.top(PermissionRequestActivity.class)).getLastRequestedPermission();
        flow.answerPermissions(false);
        // the screen resumes when the system dialog closes, and does not ask again
        assertSame(asked, shadowOf(flow.top()).getLastRequestedPermission());
        // denied for good: the app's settings open, with the reason
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, flow.outside.get(0).getAction());
        assertEquals(flow.top().getString(R.string.wizard_permission_required), ShadowToast.getTextOfLatestToast());
        flow.top(PermissionRequestActivity.class);
        // Allowing on the same screen moves the wizard on.
        flow.answerPermissions(true);
        assertNextOpened(WizardPermissionRequestActivity.class);
    }

    @Test
    public void networkStepStoresWiFiChoiceAndOpensPickerAndEthernetOnPhilips() throws Exception {
        // stop() resets this model and DevicesUtil after the test.
        ShadowBuild.setModel("10BDL4551T");
        DevicesUtil.setupDevicesUtil();
        // Opened at the index just before server settings, so continuing from it leads to
        // WizardServerSettingsActivity, which the last line checks.
        flow.openStep(WizardNetworkActivity.class, WizardFlow.order().indexOf(WizardServerSettingsActivity.class) - 1, false);
        flow.click(R.id.wizard_network_wifi_button);
        // The Wi-Fi picker and the Ethernet settings belong to other packages, so they land in
        // outside in the order clicked.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", flow.outside.get(0).getAction());
        flow.click(R.id.wizard_network_ethernet_button);
        assertEquals("com.android.settings.Settings$EthernetSettingsActivity", flow.outside.get(1).getComponent().getClassName());
        flow.click(R.id.wizard_network_wifi_checkbox);
        // Ticking the checkbox disables the Wi-Fi button, and continuing then stores the Wi-Fi
        // mode as off.
        assertFalse(flow.top().findViewById(R.id.wizard_network_wifi_button).isEnabled());
        flow.click(R.id.wizard_network_wifi_continue_button);
        assertFalse(prefs().useWiFiNetworkMode());
        flow.top(WizardServerSettingsActivity.class);
    }

    @Test
    public void serverSettingsAreStoredOnlyAfterTheServerAnswers() throws Exception {
        // Earlier values that the failed check must leave in place.
        prefs().setServerHost("argus.example");
        prefs().setServerPort(8443);
        open(WizardServerSettingsActivity.class, false);
        flow.type(R.id.login_server_address_field, argus.host());
        // With the port empty, continue stays disabled; this step's layout uses the network step's
        // continue button id.
        flow.type(R.id.login_server_port_field, "");
        assertFalse(flow.top().findViewById(R.id.wizard_network_wifi_continue_button).isEnabled());
        // nothing listens on port 1: the diagnostics tell why
        flow.type(R.id.login_server_port_field, "1");
        flow.click(R.id.wizard_network_wifi_continue_button);
        flow.await(() -> flow.dialog(DialogConfig.SERVER_CHECK_RESULT) != null);
        // The dialog text doubles as the assertion message.
        assertTrue(flow.dialog(DialogConfig.SERVER_CHECK_RESULT), flow.dialog(DialogConfig.SERVER_CHECK_RESULT).contains("CONNECTION: ERROR"));
        // The failed check stores nothing, and the step stays open.
        assertEquals("argus.example", prefs().getServerHost());
        assertEquals(8443, prefs().getServerPort());
        flow.top(WizardServerSettingsActivity.class);

        flow.type(R.id.login_server_port_field, String.valueOf(argus.port()));
        flow.click(R.id.wizard_network_wifi_continue_button);
        // Host and port are stored only once the server has answered and the login step has been
        // opened.
        flow.await(() -> flow.started.contains(WizardLoginActivity.class));
        assertEquals(argus.host(), prefs().getServerHost());
        assertEquals(argus.port(), prefs().getServerPort());
        // The port 1 attempt never reached the server, so the first request the server recorded is
        // the successful check.
        assertEquals("/argus/public/info", argus.web().takeRequest().getPath());
    }

    @Test
    public void loginIsCheckedByTheServerAndStoredWhenAccepted() throws Exception {
        open(WizardLoginActivity.class, false);
        flow.type(R.id.panel_user_login_username_field, "installer");
        // The OK button stays disabled while the password is empty.
        assertFalse(flow.top().findViewById(R.id.user_login_ok_button).isEnabled());
        // A password the server rejects, so the error dialog shows and no login is stored.
        flow.type(R.id.panel_user_login_password_field, "install-2023");
        flow.click(R.id.user_login_ok_button);
        flow.await(() -> flow.dialog(DialogConfig.USER_LOGIN_ERROR) != null);
        assertTrue(flow.dialog(DialogConfig.USER_LOGIN_ERROR).contains(flow.top().getString(R.string.dialog_user_login_error_message)));
        assertEquals("", prefs().getLoginUserName());
        flow.top(WizardLoginActivity.class);

        flow.type(R.id.panel_user_login_password_field, "install-2024");
        flow.click(R.id.user_login_ok_button);
        flow.await(() -> flow.started.contains(WizardSelectionActivity.class));
        assertEquals("installer", prefs().getLoginUserName());
        assertEquals("install-2024", prefs().getLoginPassword());
        // stored encrypted with the device's key store
        final Application app = PanelTesting.app();
        // The raw value under the username key is read straight from the SharedPreferences file,
        // bypassing PanelPreferences, and must differ from the plain name.
        assertNotEquals("installer", app.getSharedPreferences(app.getString(R.string.preference_panel_settings), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.pref_panel_login_username), null));
    }

    @Test
    public void selectionRegistersThePanelAfterConfirmingOneInUse() throws Exception {
        // Stored as the login step would have left them.
        prefs().setLoginUserName("installer");
        prefs().setLoginPassword("install-2024");
        open(WizardSelectionActivity.class, false);
        // one site and one building: taken at once, the floors are listed
        flow.await(() -> flow.top().findViewById(R.id.wizard_selection_list) != null);
        // After the automatic site and building choice, the header names the floor level.
        assertEquals(flow.top().getString(R.string.wizard_selection_hierarchy_floor),
                ((TextView) flow.top().findViewById(R.id.wizard_selection_hierarchy_text)).getText().toString());
        flow.pick(R.id.wizard_selection_list, 0);
        final ListView panels = flow.top().findViewById(R.id.wizard_selection_list);
        // Once the floor is picked, the same list shows its two panels; each row's visible texts
        // come out one per line.
        assertEquals(2, panels.getCount());
        assertEquals("Aurora\nStockholm\nNorth House\nFloor 2\n", WizardFlow.text(panels.getAdapter().getView(0, null, panels)));
        flow.pick(R.id.wizard_selection_list, 0);
        flow.click(R.id.admin_select_room_button_continue);
        // panel-aurora is in use, so continuing asks for confirmation first.
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // Declining registers nothing: the server still holds the panel's old token.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        flow.settle();
        assertEquals("token-aurora", argus.panel("panel-aurora").token);

        flow.click(R.id.admin_select_room_button_continue);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting registers the panel; await waits until it is stored as assigned.
        flow.await(() -> prefs().isAssigned());
        // The server issued a new token, and the app stores that one.
        assertNotEquals("token-aurora", prefs().getSecret());
        assertEquals(argus.panel("panel-aurora").token, prefs().getSecret());
        // validateCredentials accepts the login pair, while the stored login user name is emptied.
        assertTrue(prefs().validateCredentials("installer", "install-2024"));
        assertEquals("", prefs().getLoginUserName());
        // the last step: the root, called by no one here, opens the panel screen itself
        flow.top(PanelActivity.class);
    }

    @Test
    public void unassignedPanelIsRegisteredFromTheSplashAndItsScreenPollsWithTheToken() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The launcher intent starts the app with no caller, as a tap on its icon does.
        flow.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        // Moves the main looper's clock on by three seconds so delayed posts from the launch
        // screen run before settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        flow.settle();
        flow.top(WizardLocalizationActivity.class);
        // Localization and orientation share one continue button id, so the same click passes both
        // steps.
        flow.click(R.id.wizard_orientation_continue);
        flow.click(R.id.wizard_orientation_continue);
        flow.answerPermissions(true);
        // The network step is continued only if it is the current screen at this point.
        if (flow.top() instanceof WizardNetworkActivity) {
            flow.click(R.id.wizard_network_wifi_continue_button);
        }
        flow.type(R.id.login_server_address_field, argus.host());
        flow.type(R.id.login_server_port_field, String.valueOf(argus.port()));
        flow.click(R.id.wizard_network_wifi_continue_button);
        flow.await(() -> flow.top() instanceof WizardLoginActivity);
        flow.type(R.id.panel_user_login_username_field, "installer");
        flow.type(R.id.panel_user_login_password_field, "install-2024");
        flow.click(R.id.user_login_ok_button);
        flow.await(() -> flow.top().findViewById(R.id.wizard_selection_list) != null);
        // Floor 0, then panel 1, panel-borealis. No confirmation is answered and PanelActivity is
        // reached, so this panel was registered directly.
        flow.pick(R.id.wizard_selection_list, 0);
        flow.pick(R.id.wizard_selection_list, 1);
        flow.click(R.id.admin_select_room_button_continue);
        flow.await(() -> flow.top() instanceof PanelActivity);

        final String token = argus.panel("panel-borealis").token;
        assertEquals(token, prefs().getSecret());
        // the panel screen polls with it
        flow.await(() -> {
            // Each check drains every recorded request without waiting, the wizard's earlier ones
            // included. It succeeds on a request under /argus/secure/panel whose Authorization is
            // Basic followed by the token.
            for (RecordedRequest r; (r = argus.web().takeRequest(0, TimeUnit.MILLISECONDS)) != null; ) {
                if (r.getPath().startsWith("/argus/secure/panel") && ("Basic " + token).equals(r.getHeader("Authorization"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void backReopensTheStepAndUpOpensThePreviousOneWhichHasNoUp() throws Exception {
        open(WizardOrientationActivity.class, false);
        final Activity first = flow.top();
        // Back finishes the step, and the root opens a new instance of the same step.
        first.onBackPressed();
        flow.settle();
        assertNotSame(first, flow.top(WizardOrientationActivity.class));
        // Up opens the previous step, whose action bar lacks the home-as-up flag.
        menu(android.R.id.home);
        final ActionBar bar = flow.top(WizardLocalizationActivity.class).getSupportActionBar();
        // Masks the display options to test only the home-as-up bit.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void stepFinishingWithCancelEndsTheWizard() throws Exception {
        open(WizardOrientationActivity.class, false);
        final int opened = flow.started.size();
        // A step ending with RESULT_CANCEL leads the root to open nothing more.
        flow.top().setResult(AbstractWizardActivity.RESULT_CANCEL);
        flow.top().finish();
        flow.settle();
        assertEquals(opened, flow.started.size());
    }

    @Test
    public void dialogsShowTheirOwnTextsAndAreShownAgainWhenTheStepIsRecreated() throws Exception {
        open(WizardServerSettingsActivity.class, false);
        // an earlier custom dialog with a title text
        DialogConfig.CUSTOM_DIALOG("Update", "Downloaded", DialogType.OK);
        // The About dialog has its own title and none of the earlier custom dialog's.
        menu(R.id.menu_wizard_about);
        final String about = flow.dialog(DialogConfig.CUSTOM_DIALOG);
        assertTrue(about, about.contains("About\n") && !about.contains("Update"));
        // The step is recreated, and the dialog comes back with the same text.
        flow.recreate();
        assertEquals(about, flow.dialog(DialogConfig.CUSTOM_DIALOG));
        // one whose message is a resource, shown through the overload with a meeting action
        final BaseActivity step = (BaseActivity) flow.top();
        // Dismissed first so the next text read comes from the new dialog alone.
        step.dismissDialog(DialogConfig.CUSTOM_DIALOG);
        step.onShowDialog(DialogConfig.CUSTOM_DIALOG("Error", R.string.dialog_general_error_message, DialogType.OK), MeetingAction.NONE);
        flow.settle();
        final String error = flow.dialog(DialogConfig.CUSTOM_DIALOG);
        // The text holds the resource message and none of the About dialog's version line.
        assertTrue(error, error.contains(step.getString(R.string.dialog_general_error_message)) && !error.contains("Version"));
    }

    @Test
    public void menuShowsAboutAndSettingsOpensTheAdminLogin() throws Exception {
        open(WizardServerSettingsActivity.class, false);
        menu(R.id.menu_wizard_about);
        // The version name and build number, as shown in the About text.
        assertTrue(flow.dialog(DialogConfig.CUSTOM_DIALOG).contains("Version: 4.0.1 (1145)"));
        menu(R.id.menu_wizard_settings);
        // getBooleanExtra defaults to false, so the test fails if the admin-mode extra is missing.
        assertTrue(flow.top(AdminLoginActivity.class).getIntent().getBooleanExtra(AbstractWizardActivity.INTENT_EXTRA_ADMIN_MODE, false));
    }
}
