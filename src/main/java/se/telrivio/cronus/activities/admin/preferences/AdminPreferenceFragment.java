/*
 * Builds the admin preference screen from the preferences_panel XML, stored in the panel's own
 * shared-preferences file, and wires each entry to its action. The actions show network and device
 * details, open system and log screens, download app or firmware updates, release device
 * ownership, reset the device, run a server diagnostic, and edit orientation, animation and NTP
 * settings. onCreatePreferences must run first because it sets mPrefs, which onCreateView uses to
 * register this fragment as a change listener until onDestroyView. Downloads report back through
 * onSuccess, keyed by a resource id that picks how the file is installed. Risky actions go through
 * the confirmation dialog from alertView.
 */
package se.telrivio.cronus.activities.admin.preferences;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.core.utils.NetworkUtility;
import se.telrivio.cronus.BuildConfig;
import se.telrivio.cronus.FileDownloader;
import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.logger.CrashLogViewActivity;
import se.telrivio.cronus.activities.logger.LoggerActivity;
import se.telrivio.cronus.base.activity.BaseActivity;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.base.dialog.DialogType;
import se.telrivio.cronus.base.util.DeviceInformation;
import se.telrivio.cronus.base.util.PanelOrientation;
import se.telrivio.cronus.components.ntpserver.NTPTimeManager;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.service.daemon.DaemonExecutor;
import se.telrivio.cronus.util.hardware.DevicesUtil;

public class AdminPreferenceFragment extends PreferenceFragmentCompat
        implements DownloadCallback, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Resource ids passed into downloadUpdate and handed back to onSuccess, where they choose how
     * the finished file is installed.
     */
    private static final int RESOURCE_CRONUS_APK = 0;
    private static final int RESOURCE_FIRMWARE = 1;


    protected final Logger LOG = LoggerFactory.getLogger(getClass());
    private ListPreference mDeviceOrientationPref;
    private PanelPreferences mPrefs;
    private NTPTimeManager ntpTimeManager;

    /**
     * Kept as fields so onSharedPreferenceChanged can refresh their summaries when the stored
     * values change.
     */
    Preference prefServerHost;
    Preference prefServerPort;
    Preference prefNtpServerAddress;
    private DaemonExecutor daemonExecutor;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // mPrefs is already set here, since PreferenceFragmentCompat calls onCreatePreferences
        // from onCreate, before the view exists. Registering here pairs with the removal in
        // onDestroyView, so the listener does not outlive the view.
        mPrefs.setListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        mPrefs.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onCreatePreferences(final Bundle bundle, final String rootKey) {
        mPrefs = ((BaseActivity) getActivity()).getPersistenceComponent().panelPreferences();
        // Points the preference manager at the panel's own file before inflating, so the XML
        // preferences read and write the same values that PanelPreferences uses.
        getPreferenceManager().setSharedPreferencesName(mPrefs.getPreferencesFileName());
        setPreferencesFromResource(R.xml.preferences_panel, rootKey);
        configurePreferences();
    }

    private void configurePreferences() {

        final BaseActivity baseActivity = (BaseActivity) getActivity();
        final PanelApplication panelApplication = (PanelApplication) baseActivity.getApplication();
        daemonExecutor = panelApplication.getDaemonExecutor();
        ntpTimeManager = panelApplication.getNTPTimeManager();

        // With readAgain false, the XML defaults are written only once; later calls leave stored
        // values untouched.
        PreferenceManager.setDefaultValues(baseActivity, R.xml.preferences_panel, false);

        // Setup information
        final Preference preference = findPreference(getString(R.string.pref_panel_app_info));
        preference.setTitle("Version 4.0.1");
        preference.setSummary("Build " + BuildConfig.VERSION_CODE);

        // Setup wifi settings
        findPreference(getString(R.string.pref_server_wifi_settings)).setOnPreferenceClickListener((pref) -> {

            startActivity(new Intent(android.net.wifi.WifiManager.ACTION_PICK_WIFI_NETWORK));
            return true;
        });


        final Preference prefEthernetSettings = findPreference(getString(R.string.pref_server_ethernet_settings));
        // When isDevicePhilips is true, the entry opens that device's Ethernet settings; otherwise
        // it is removed from the network_preferences category.
        if (DevicesUtil.isDevicePhilips()) {
            prefEthernetSettings.setOnPreferenceClickListener((pref) -> {

                DevicesUtil.startEthernetSettingsActivity(getActivity());
                return true;
            });
        } else {
            final PreferenceCategory preferenceCategory = findPreference("network_preferences");
            preferenceCategory.removePreference(prefEthernetSettings);
        }






        final String serverHost = baseActivity.getPersistenceComponent().panelPreferences().getServerHost();
        prefServerHost = findPreference(getString(R.string.pref_server_host));
        prefServerHost.setSummary(serverHost);

        final int serverPort = baseActivity.getPersistenceComponent().panelPreferences().getServerPort();
        prefServerPort = findPreference(getString(R.string.pref_server_port));
        prefServerPort.setSummary(String.valueOf(serverPort));

        // If reading the interface throws, the empty NetworkInfo built here stays in place, so the
        // summaries show its default field values and the screen still opens.
        NetworkUtility.NetworkInfo networkInfo = new NetworkUtility.NetworkInfo();
        try {
            networkInfo = NetworkUtility.getNetworkInfoForWiFi();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        final EditTextPreference macWifi = findPreference(getString(R.string.pref_panel_wifi_mac_address));
        macWifi.setSummary(networkInfo.macAddress);



        final EditTextPreference ipWifi = findPreference(getString(R.string.pref_panel_wifi_ip_address));
        ipWifi.setSummary(networkInfo.ipAddress);

        // Reset before the Ethernet read so a failure there cannot leave the WiFi values behind.
        networkInfo = new NetworkUtility.NetworkInfo();
        try {
            networkInfo = NetworkUtility.getNetworkInfoForEthernet();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        final EditTextPreference macEth = findPreference(getString(R.string.pref_panel_eth_mac_address));
        // The Ethernet MAC comes from the daemon executor, while the Ethernet IP below comes from
        // the interface read above.
        macEth.setSummary(panelApplication.getDaemonExecutor().getMacAddress());



        final EditTextPreference ipEth = findPreference(getString(R.string.pref_panel_eth_ip_address));
        ipEth.setSummary(networkInfo.ipAddress);

        final EditTextPreference hardwareId = findPreference(getString(R.string.pref_panel_hardware_id));
        hardwareId.setSummary(DeviceInformation.getDeviceId(getActivity()));

        // Setup TOOLS
        findPreference(getString(R.string.pref_panel_led_test)).setOnPreferenceClickListener((pref) -> {

            LedActivity.launchActivity(getActivity());
            return true;
        });

        findPreference(getString(R.string.pref_panel_view_crash_logs)).setOnPreferenceClickListener((pref) -> {

            startActivity(new Intent(getActivity(), CrashLogViewActivity.class));
            return true;
        });

        findPreference(getString(R.string.pref_panel_view_connectivity_logs)).setOnPreferenceClickListener((pref) -> {

            startActivity(new Intent(getActivity(), LoggerActivity.class));
            return true;
        });

        findPreference(getString(R.string.pref_panel_update_cronus)).setOnPreferenceClickListener((pref) -> {

            alertView(getString(R.string.pref_panel_update_cronus_title), () -> {
                processUpdateCronus(panelApplication, baseActivity);
            });
            return true;
        });

        final Preference firmware = findPreference(getString(R.string.pref_panel_update_firmware));
        firmware.setOnPreferenceClickListener((pref) -> {

            alertView(getString(R.string.pref_panel_update_firmware_title), () -> {
                processUpdateFirmware(panelApplication, baseActivity);
            });
            return true;
        });
        // The firmware entry is wired up but hidden, so its click handler runs only if the entry
        // is made visible again.
        firmware.setVisible(false);

        final DevicePolicyManager dpm = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        final String packageName = getActivity().getPackageName();

        final LongClickPreference releaseOwnership = findPreference(getString(R.string.pref_panel_release_ownership));
        // Enabled only while this app is device owner, and disabled again once ownership has been
        // cleared.
        releaseOwnership.setEnabled(dpm.isDeviceOwnerApp(packageName));
        // Ownership release and device reset need a long press plus the confirmation dialog,
        // unlike the other entries, which react to a single click.
        releaseOwnership.setOnLongClickListener(() ->
                alertView(getString(R.string.pref_panel_ownership_title), () -> {
                    dpm.clearDeviceOwnerApp(packageName);
                    releaseOwnership.setEnabled(false);
                    Toast.makeText(getActivity(), "Ownership Released", Toast.LENGTH_SHORT).show();
                })
        );

        final LongClickPreference resetDevice = findPreference(getString(R.string.pref_panel_reset_device));
        resetDevice.setOnLongClickListener(() ->
                alertView(getString(R.string.pref_panel_reset_device_hint), () -> {
                    LOG.debug("Reset device confirmed");
                    processReset();
                })
        );

        findPreference(getString(R.string.pref_panel_diagnostics)).setOnPreferenceClickListener((pref) -> {

            processDiagnostics(panelApplication, baseActivity);


            return true;

        });

        mDeviceOrientationPref = findPreference(getString(R.string.pref_panel_ui_orientation));
        // The same strings serve as labels and values, so the value the list reports is the
        // displayed text that processOrientationChange looks up.
        final String[] orientations = PanelOrientation.getListEntryValues(baseActivity);
        mDeviceOrientationPref.setEntries(orientations);
        mDeviceOrientationPref.setEntryValues(orientations);
        updateDeviceOrientationPref();

        // Returning true lets the ListPreference store the new value too; processOrientationChange
        // has already saved it to mPrefs and refreshed the summary.
        mDeviceOrientationPref.setOnPreferenceChangeListener((pref, o) -> {
            processOrientationChange(o.toString());
            return true;
        });

        final CheckBoxPreference animationStatus = findPreference(getString(R.string.pref_panel_ui_color_animation));
        animationStatus.setChecked(mPrefs.useAnimationStatusChange());
        animationStatus.setOnPreferenceChangeListener((pref, newValue) -> {
            // newValue is the check box's Boolean, compared through its text, so only true turns
            // the animation on.
            mPrefs.setAnimationStatusChange(newValue.toString().equals("true"));
            return true;
        });

        final String ntpServerAddress = mPrefs.getNtpServerAddress();
        prefNtpServerAddress = findPreference(getString(R.string.pref_panel_ntp_address));
        prefNtpServerAddress.setSummary(ntpServerAddress);

        final boolean usingNtpServer = mPrefs.useNtpServer();
        final CheckBoxPreference useNtpServer = findPreference(getString(R.string.pref_panel_ntp_enabled));
        useNtpServer.setChecked(usingNtpServer);
        // The address entry is editable only while NTP is enabled. The listener below keeps this
        // in step and asks the time manager to run again after each toggle.
        prefNtpServerAddress.setEnabled(usingNtpServer);
        useNtpServer.setOnPreferenceChangeListener((pref, newValue) -> {
            final boolean usingNtpServerChecked = newValue.toString().equals("true");
            mPrefs.setUseNtpServer(usingNtpServerChecked);
            prefNtpServerAddress.setEnabled(usingNtpServerChecked);
            ntpTimeManager.triggerNtpService();
            return true;
        });

    }

    /**
     * Shows a confirmation dialog with the given message. Cancel only closes it; OK closes it and
     * then runs clickAction, which may be null to confirm with no action.
     */
    private void alertView(final String message, final Runnable clickAction) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.default_please_verify))
                .setMessage(message)
                .setNegativeButton(getString(R.string.default_button_cancel), (dialog, which) -> {
                    dialog.cancel();
                })
                .setPositiveButton(getString(R.string.default_button_ok), (dialog, which) -> {
                    dialog.cancel();
                    if (clickAction != null) {
                        clickAction.run();
                    }
                }).show();
    }

    /**
     * Mirrors the stored orientation onto the list: the summary takes its text, and the selected
     * index is its enum ordinal. This relies on the entries being listed in PanelOrientation
     * order.
     */
    private void updateDeviceOrientationPref() {
        final PanelOrientation orientation = mPrefs.getOrientation();
        final FragmentActivity activity = getActivity();
        mDeviceOrientationPref.setSummary(orientation.getText(activity));
        mDeviceOrientationPref.setValueIndex(orientation.ordinal());
    }

    private void processOrientationChange(final String orientationText) {
        // Inverse of updateDeviceOrientationPref: the index of the chosen text becomes the
        // ordinal, so the entry at index 1 selects PanelOrientation.values()[1].
        final int position = mDeviceOrientationPref.findIndexOfValue(orientationText);
        final PanelOrientation orientation = PanelOrientation.values()[position];
        mPrefs.setOrientation(orientation);
        updateDeviceOrientationPref();
    }

    /**
     * Shows a spinner, then downloads url into filename. On success it makes the file visible to
     * Android, dismisses the spinner, shows a toast and calls callback.onSuccess with resourceId.
     * On failure, whether reported by the downloader or thrown by download, it dismisses the
     * spinner and shows an error dialog.
     */
    private void downloadUpdate(final BaseActivity activity, final PanelApplication application, final String url, final String filename, final int resourceId, final DownloadCallback callback) {
        activity.onShowDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER, false, false);
        final FileDownloader fileDownloader = new FileDownloader(application, filename) {
            @Override
            public void onResourceNotChanged(final String filePath, final String serverTag) {
            }

            @Override
            public void onFinishSuccess(final String filePath, final String serverTag) {

                // The fragment may be detached by the time the download ends, in which case
                // getContext returns null and this step is skipped.
                if (AdminPreferenceFragment.this.getContext() != null) {
                    FileDownloader.makeFileAndroidVisible(AdminPreferenceFragment.this.getContext(), filePath);
                }

                // Dialogs, toasts and the install callback go through runOnUiThread, so they touch
                // views on the main thread whichever thread the downloader reports on.
                activity.runOnUiThread(() -> {
                    activity.dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
                    Toast.makeText(application, "Download success: " + filePath, Toast.LENGTH_LONG).show();
                    callback.onSuccess(resourceId, filePath);
                });
            }

            @Override
            public void onFinishFailure(final se.telrivio.core.Error response) {

                AdminPreferenceFragment.this.LOG.warn("DOWNLOAD error: " + response.toString());
                activity.runOnUiThread(() -> {
                    activity.dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
                    activity.onShowDialog(
                            DialogConfig.CUSTOM_DIALOG(R.string.dialog_download_error_title,
                                    response.toString(), DialogType.OK));

                });
            }
        };
        // Errors thrown while starting the download get the same spinner dismissal and error
        // dialog as onFinishFailure.
        try {
            fileDownloader.download(url);
        } catch (final Exception e) {
            LOG.warn("DOWNLOAD error: " + e.getLocalizedMessage());
            activity.runOnUiThread(() -> {
                activity.dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
                activity.onShowDialog(
                        DialogConfig.CUSTOM_DIALOG(R.string.dialog_download_error_title,
                                e.getMessage(), DialogType.OK));
            });
        }
    }

    private void processReset() {
        // Resets the stored panel state through PanelPreferences, then closes the hosting
        // activity.
        mPrefs.resetDevice();
        getActivity().finish();
    }

    private void processUpdateCronus(PanelApplication panelApplication, BaseActivity baseActivity) {
        final String baseUrl = "/argus/secure/panel/download/cronus_apk";
        // The app's own folder, which no other app can write to before the install
        final String downloadPath = baseActivity.getFilesDir().getPath() + "/cronus.apk";
        downloadUpdate(baseActivity, panelApplication, baseUrl, downloadPath, RESOURCE_CRONUS_APK, this);
    }

    private void processUpdateFirmware(PanelApplication panelApplication, BaseActivity baseActivity) {
        // The firmware download happens only when isDeviceT230 is true, into a fixed system
        // upgrade path; other devices get a toast.
        if (DevicesUtil.isDeviceT230()) {
            final String baseUrl = "/argus/secure/panel/download/firmware";
            final String downloadPath = "/data/sysupgrade/firmware.zip";
            downloadUpdate(baseActivity, panelApplication, baseUrl, downloadPath, RESOURCE_FIRMWARE, this);
        } else {
            Toast.makeText(getActivity(), "Not supported on this device", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSuccess(final int resourceId, final String absolutePath) {
        if (resourceId == RESOURCE_CRONUS_APK) {

            if (DevicesUtil.isDevicePhilips()) {
                DevicesUtil.installApkManually(getActivity(), absolutePath);
            } else if (DevicesUtil.isDeviceQbic()) {
                DevicesUtil.installApkManually(getActivity(), absolutePath);
            } else {
                daemonExecutor.sendMessageUpgradeCronus(getContext(), absolutePath);
            }

        } else if (resourceId == RESOURCE_FIRMWARE) {

            daemonExecutor.sendMessageUpgradeFirmware(getContext(), absolutePath);
        } else {
            LOG.warn("UNKNOWN resource type: " + resourceId);
        }
    }

    private void processDiagnostics(final PanelApplication application, final BaseActivity baseActivity) {

        // The spinner is shown on the UI thread before the worker thread starts, and
        // showCheckResult dismisses it once the check completes.
        baseActivity.onShowDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER, false, false);

        final CheckConnectionWorker worker = new CheckConnectionWorker(application, baseActivity);

        // The check makes a blocking network call, which Android does not allow on the main
        // thread. It therefore runs on a plain thread and posts its text back with runOnUiThread.
        new Thread(() -> {

            final String host = baseActivity.getPersistenceComponent().panelPreferences().getServerHost();
            final int port = baseActivity.getPersistenceComponent().panelPreferences().getServerPort();

            final String data = worker.processCheckInBackground(host, port);
            baseActivity.runOnUiThread(() -> showCheckResult(baseActivity, data));


        }).start();
    }

    private void showCheckResult(final BaseActivity baseActivity, final String data) {
        baseActivity.dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);

        // The result text is set on the SERVER_CHECK_RESULT config just before it is shown.
        final DialogConfig dialog = DialogConfig.SERVER_CHECK_RESULT;
        dialog.setMessageText(data);
        baseActivity.onShowDialog(dialog, false, true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String summary;
        if (getString(R.string.pref_server_host).equals(key)) {
            summary = sharedPreferences.getString(key, "");
            prefServerHost.setSummary(summary);
        } else if (getString(R.string.pref_server_port).equals(key)) {
            summary = sharedPreferences.getString(key, "");
            prefServerPort.setSummary(summary);
        } else if (getString(R.string.pref_panel_ntp_address).equals(key)) {
            summary = sharedPreferences.getString(key, "");
            prefNtpServerAddress.setSummary(summary);
            mPrefs.setNtpServerAddress(summary);
            ntpTimeManager.triggerNtpService();
        }
    }
}
