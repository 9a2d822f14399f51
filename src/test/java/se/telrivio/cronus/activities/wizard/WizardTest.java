package se.telrivio.cronus.activities.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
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

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.PanelActivity;
import se.telrivio.cronus.activities.admin.login.AdminLoginActivity;
import se.telrivio.cronus.activities.wizard.localization.WizardLocalizationActivity;
import se.telrivio.cronus.activities.wizard.login.WizardLoginActivity;
import se.telrivio.cronus.activities.wizard.network.WizardNetworkActivity;
import se.telrivio.cronus.activities.wizard.orientation.WizardOrientationActivity;
import se.telrivio.cronus.activities.wizard.settings.WizardServerSettingsActivity;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.testing.PanelTesting;
import stubs.argus.ArgusServer;

/** The wizard as WizardManager and the root drive it: from the splash to the panel screen, Up and Back, its menu. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    private final WizardFlow flow = new WizardFlow();
    private ArgusServer argus;

    @BeforeClass
    public static void trust() {
        ArgusServer.trust();
        // the panel screen binds PollService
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
    }

    private void menu(final int id) throws Exception {
        final Toolbar toolbar = flow.top().findViewById(R.id.toolbar);
        flow.top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, id == android.R.id.home ? new RoboMenuItem(id) : toolbar.getMenu().findItem(id));
        flow.settle();
    }

    @Test
    public void unassignedPanelIsRegisteredFromTheSplashAndItsScreenPollsWithTheToken() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        flow.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        flow.settle();
        flow.top(WizardLocalizationActivity.class);
        flow.click(R.id.wizard_orientation_continue);
        flow.click(R.id.wizard_orientation_continue);
        flow.answerPermissions(true);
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
        flow.pick(R.id.wizard_selection_list, 0);
        flow.pick(R.id.wizard_selection_list, 1);
        flow.click(R.id.admin_select_room_button_continue);
        flow.await(() -> flow.top() instanceof PanelActivity);

        final String token = argus.panel("panel-borealis").token;
        assertEquals(token, PanelTesting.preferences().getSecret());
        final long end = System.currentTimeMillis() + 10_000;
        while (true) {
            flow.settle();
            final RecordedRequest r = argus.web().takeRequest(50, TimeUnit.MILLISECONDS);
            if (r != null && r.getPath().startsWith("/argus/secure/panel") && ("Basic " + token).equals(r.getHeader("Authorization"))) {
                break;
            }
            assertTrue("the panel screen did not poll with its token", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void backReopensTheStepAndUpOpensThePreviousOneWhichHasNoUp() throws Exception {
        flow.openStep(WizardOrientationActivity.class, WizardFlow.order().indexOf(WizardOrientationActivity.class), false);
        final Activity first = flow.top();
        first.onBackPressed();
        flow.settle();
        assertNotSame(first, flow.top(WizardOrientationActivity.class));
        menu(android.R.id.home);
        final ActionBar bar = flow.top(WizardLocalizationActivity.class).getSupportActionBar();
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void menuShowsAboutAndSettingsOpensTheAdminLogin() throws Exception {
        flow.openStep(WizardServerSettingsActivity.class, WizardFlow.order().indexOf(WizardServerSettingsActivity.class), false);
        menu(R.id.menu_wizard_about);
        assertTrue(flow.dialog(DialogConfig.CUSTOM_DIALOG).contains("Version: 4.0.1 (1145)"));
        menu(R.id.menu_wizard_settings);
        final AppCompatActivity login = flow.top(AdminLoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra(AbstractWizardActivity.INTENT_EXTRA_ADMIN_MODE, false));
    }
}
