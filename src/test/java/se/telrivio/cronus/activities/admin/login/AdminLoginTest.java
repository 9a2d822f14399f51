/*
 * Tests the admin login screen on top of AdminTesting's setup, where the registered panel has
 * already polled once and stored the admin credentials the server sent. Each test opens the login
 * screen the way the panel's hidden button does, types into its fields and taps, then checks what
 * was started, which dialog shows, or whether the screen finished. The last test's name begins
 * with t230, so AdminTesting runs it on the T230 model with a HecSrvPeer that records the panel's
 * shell commands.
 */
package se.telrivio.cronus.activities.admin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;


import org.junit.Test;

import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.admin.AdminTesting;
import se.telrivio.cronus.activities.admin.certifications.CertificationsActivity;
import se.telrivio.cronus.activities.wificontrol.WifiActivity;
import se.telrivio.cronus.base.dialog.DialogConfig;

public class AdminLoginTest extends AdminTesting {

    @Test
    public void credentialsSentByTheServerOpenThePreferences() {
        preferences();
        // preferences() has already logged in and started the next screen, so the login screen
        // must be finishing.
        assertTrue(login.isFinishing());
        // The flag defaults to false, so the check passes only if the started intent sets
        // ADMIN_MODE to true.
        assertTrue(screen.get().getIntent().getBooleanExtra("ADMIN_MODE", false));
    }

    @Test
    public void wrongPasswordShowsTheInvalidCredentialsDialog() {
        final AdminLoginActivity login = loginScreen();
        type(R.id.username_entry_field, "admin");
        // The password is one letter off the stored "panel-admin".
        type(R.id.password_entry_field, "panel-admn");
        tap(login.findViewById(R.id.password_log_in_button));
        assertEquals("Wrong user name or password.", dialogMessage(DialogConfig.PANEL_ADMIN_INVALID_CREDENTIALS.getTag()));
        // A null from started() means a wrong password starts no screen.
        assertNull(started());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginWaitsForBothFields() {
        // The button is enabled only while both fields hold text; clearing either field disables
        // it again.
        final View button = loginScreen().findViewById(R.id.password_log_in_button);
        assertFalse(button.isEnabled());
        type(R.id.username_entry_field, "admin");
        assertFalse(button.isEnabled());
        type(R.id.password_entry_field, "panel-admin");
        assertTrue(button.isEnabled());
        type(R.id.username_entry_field, "");
        assertFalse(button.isEnabled());
    }

    @Test
    public void closesItselfAfterItsIdleTime() throws InterruptedException {
        loginScreen();
        final long opened = System.currentTimeMillis();
        // await sleeps 50 ms of real time and advances the looper 50 ms per round, so looper time
        // roughly tracks the wall clock measured here.
        await(() -> login.isFinishing());
        // The screen closes by itself, and no sooner than 20 s after it opened.
        assertTrue(System.currentTimeMillis() - opened >= 20_000);
        assertEquals(4243, shadowOf(login).getResultCode());
    }

    @Test
    public void menuShowsAboutAndCertifications() {
        final AdminLoginActivity login = loginScreen();
        shadowOf(login).clickMenuItem(R.id.menu_login_about);
        idle();
        assertEquals("Version: 4.0.1 (1145)", dialogMessage(DialogConfig.CUSTOM_DIALOG.getTag()));
        shadowOf(login).clickMenuItem(R.id.menu_login_certifications);
        final Intent next = started();
        assertEquals(CertificationsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start(next).get().findViewById(R.id.toolbar).isShown());
    }

    @Test
    public void t230WifiPasswordOpensTheWifiScreenWhichSwitchesWifiThenReboots() throws Exception {
        final AdminLoginActivity login = loginScreen();
        type(R.id.username_entry_field, AdminLoginViewModel.ADMIN_USERNAME);
        type(R.id.password_entry_field, AdminLoginViewModel.ADMIN_WIFI);
        // These credentials do not open the preferences; they open the Wi-Fi screen.
        tap(login.findViewById(R.id.password_log_in_button));
        final Intent next = started();
        assertEquals(WifiActivity.class.getName(), next.getComponent().getClassName());
        start(next);
        assertEquals("Not configured", text(R.id.text_wifi_status));
        tap(screen.get().findViewById(R.id.buttonWiFiON));
        // shellCommand skips commands that do not start with the prefix, so only the GPIO write is
        // compared.
        assertEquals("echo \"1\" > /sys/class/gpio/gpio344/value", shellCommand("echo "));
        shellCommand("reboot");
        // The screen is started again from the same intent after the reboot command, so the status
        // shown is read anew.
        start(next);
        assertEquals("WiFi is enabled", text(R.id.text_wifi_status));
        tap(screen.get().findViewById(R.id.buttonWiFiOFF));
        assertEquals("echo \"0\" > /sys/class/gpio/gpio344/value", shellCommand("echo "));
        shellCommand("reboot");
        start(next);
        assertEquals("WiFi is disabled", text(R.id.text_wifi_status));
    }
}
