/*
 * Tests the admin preference rows that act on the device or differ by model. A test name starting
 * with qbic, philips or t230 makes AdminTesting set that model and open the matching device peer
 * before the Application starts; a test with none of these prefixes runs with no device peer. Each
 * test logs in through preferences(), taps rows as a person would, then checks the intent that was
 * started, the state the device peer recorded, the shell commands HecSrv received, or the stored
 * preferences.
 */
package se.telrivio.cronus.activities.admin.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.preference.PreferenceFragmentCompat;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import se.telrivio.core.utils.NetworkUtility;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.admin.AdminTesting;
import se.telrivio.cronus.testing.PanelTesting;

/** The admin jobs that reach the device or depend on its model. */
public class AdminDeviceTest extends AdminTesting {
    /**
     * Where the downloaded update lands: the Qbic test compares its bytes with the server's file,
     * and the T230 test expects its path in the pm install command.
     */
    private static File apk() {
        return new File(PanelTesting.app().getFilesDir(), "cronus.apk");
    }

    @Test
    public void qbicInfoRowsShowTheDevice() throws Exception {
        // ANDROID_ID is set before the preferences open, so the hardware id row shows it; the wait
        // lasts until the daemon executor reports a MAC other than "N/A".
        Settings.Secure.putString(PanelTesting.app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c01d2e4b678");
        await(() -> !"N/A".equals(PanelTesting.app().getDaemonExecutor().getMacAddress()));
        final PreferenceFragmentCompat prefs = preferences();
        assertEquals("Build 1145", summary(prefs, R.string.pref_panel_app_info));
        assertEquals("5f3a9c01d2e4b678", summary(prefs, R.string.pref_panel_hardware_id));
        assertEquals("00:1a:2b:3c:4d:5e", summary(prefs, R.string.pref_panel_eth_mac_address));
        // The expected addresses come from NetworkUtility itself, so the check does not depend on
        // the host's network.
        assertEquals(NetworkUtility.getNetworkInfoForEthernet().ipAddress, summary(prefs, R.string.pref_panel_eth_ip_address));
        assertEquals(NetworkUtility.getNetworkInfoForWiFi().macAddress, summary(prefs, R.string.pref_panel_wifi_mac_address));
        // On a Qbic the Ethernet settings row is absent, and the Wi-Fi row opens the system's
        // network picker.
        assertNull(row(prefs, R.string.pref_server_ethernet_settings));
        tap(prefs, R.string.pref_server_wifi_settings);
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, started().getAction());
    }

    @Test
    public void philipsEthernetSettingsOpenTheSystemScreen() {
        tap(preferences(), R.string.pref_server_ethernet_settings);
        assertEquals("com.android.settings.Settings$EthernetSettingsActivity", started().getComponent().getClassName());
    }

    @Test
    public void qbicLedTestSendsTheColour() throws Exception {
        tap(preferences(), R.string.pref_panel_led_test);
        start(started());
        // The first wait lasts until the screen has sent a colour at all; it starts with all three
        // channels at 0.
        await(() -> qbic.frontLed != null);
        assertArrayEquals(new int[] {0, 0, 0}, qbic.frontLed);
        ((SeekBar) screen.get().findViewById(R.id.redChannel)).setProgress(255);
        ((SeekBar) screen.get().findViewById(R.id.greenChannel)).setProgress(16);
        ((SeekBar) screen.get().findViewById(R.id.blueChannel)).setProgress(1023);
        await(() -> Arrays.equals(new int[] {255, 16, 1023}, qbic.frontLed));
        // Each channel is shown as three hex digits: 255 gives 0ff, 16 gives 010 and 1023 gives
        // 3ff.
        assertEquals("Result= R: 0ff   G: 010   B: 3ff", text(R.id.resultColor));
    }

    @Test
    public void ledTestAsksForStorageOnce() {
        tap(preferences(), R.string.pref_panel_led_test);
        final PermissionsRequest asked = shadowOf(start(started()).get()).getLastRequestedPermission();
        // the person closes the prompt: the screen resumes
        screen.pause().resume();
        assertSame(asked, shadowOf(screen.get()).getLastRequestedPermission());
    }

    @Test
    public void qbicUpdateDownloadsThenOpensTheInstallPrompt() throws Exception {
        tap(preferences(), R.string.pref_panel_update_cronus);
        // OK in the confirmation starts the download; the install intent is only started once the
        // download has finished.
        confirm();
        await(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        final Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("se.telrivio.cronus.provider", install.getData().getAuthority());
        // The server's file is stored as Base64, so it is decoded before being compared byte by
        // byte with the downloaded APK.
        assertArrayEquals(Base64.getDecoder().decode(argus.state.files.get("/argus/secure/panel/download/cronus_apk")), Files.readAllBytes(apk().toPath()));
        // The version code is read from the downloaded archive itself, which shows that a whole,
        // readable APK arrived.
        assertEquals(1200, PanelTesting.app().getPackageManager().getPackageArchiveInfo(apk().getPath(), 0).getLongVersionCode());
    }

    @Test
    public void t230UpdateInstallsThroughTheDeviceAndTheFirmwareRowIsHidden() throws Exception {
        final PreferenceFragmentCompat prefs = preferences();
        assertFalse(row(prefs, R.string.pref_panel_update_firmware).isVisible());
        tap(prefs, R.string.pref_panel_update_cronus);
        confirm();
        // On a T230 the update is installed through HecSrv as one shell line that reinstalls the
        // APK and then reboots.
        assertEquals("pm install -t -r '" + apk().getPath() + "' && reboot", shellCommand("pm install"));
        // it waits two minutes before its own reboot
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The waiting thread is found by the method name in its stack trace and interrupted,
            // so it does not sleep into later tests.
            if (Arrays.toString(t.getStackTrace()).contains("processMessageUpgradeCronus")) {
                t.interrupt();
            }
        }
    }

    @Test
    public void t230NtpSyncRunsAgainstTheLocalServer() throws Exception {
        final PreferenceFragmentCompat prefs = preferences();
        // The address row stays disabled until NTP is switched on.
        assertFalse(row(prefs, R.string.pref_panel_ntp_address).isEnabled());
        tap(prefs, R.string.pref_panel_ntp_enabled);
        assertTrue(PanelTesting.preferences().useNtpServer());
        // Switching NTP on already sets the clock once; that first date command is discarded.
        shellCommand("date ");
        tap(prefs, R.string.pref_panel_ntp_address);
        ((EditText) rowDialog(prefs).findViewById(android.R.id.edit)).setText("127.0.0.1");
        rowDialog(prefs).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("127.0.0.1", PanelTesting.preferences().getNtpServerAddress());
        assertEquals("127.0.0.1", summary(prefs, R.string.pref_panel_ntp_address));
        // the T230's clock is set to the server's time
        final long set = new SimpleDateFormat("MMddHHmmyyyy.ss").parse(shellCommand("date ").substring(5)).getTime();
        assertTrue(Math.abs(set - System.currentTimeMillis()) < 5000);
        // the screen opened again edits the stored address
        final PreferenceFragmentCompat again = preferences();
        tap(again, R.string.pref_panel_ntp_address);
        assertEquals("127.0.0.1", String.valueOf(((EditText) rowDialog(again).findViewById(android.R.id.edit)).getText()));
    }
}
