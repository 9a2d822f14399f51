/*
 * Prepares a device at startup. It sets both CPU cores' frequency governor through root, starts
 * the watchdog service, builds the shared Singleton state and loads stored settings. It then
 * checks and repairs the system on a background thread. Each repair that needs it marks a reboot,
 * and a single reboot happens at the end if any did. The background check uses managers created by
 * Singleton.initSingleton, so it must start only after that call.
 */
package se.telrivio.daemon_t220;

import android.content.Context;
import android.content.Intent;

import se.telrivio.daemon_t220.service.WatchdogService;
import se.telrivio.daemon_t220.util.BrightnessMgr;
import se.telrivio.daemon_t220.util.ChargerBootMgr;
import se.telrivio.daemon_t220.util.Logger;
import se.telrivio.daemon_t220.util.RootUtils;

/**
 * Validate and init device
 */
final class DeviceValidation {
    private static final String TAG = "SignageApplication";

    public void init(Context context) {
        RootUtils.execRootCommand("echo \"userspace\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
        RootUtils.execRootCommand("echo \"userspace\" > /sys/devices/system/cpu/cpu1/cpufreq/scaling_governor");
        context.startService(new Intent(context, WatchdogService.class));

        // Creates the settings manager and database, so it must precede the getSettingsMgr calls
        // below, which would otherwise get null.
        Singleton.initSingleton(context);
        Singleton.getSettingsMgr().loadLowVoltageShutdownSettings();
        Singleton.getSettingsMgr().loadHardwareSettings();

        // Started after Singleton init because the checks read the USB permissions manager it
        // creates.
        new Thread(this::checkRestartLogic).start();
    }

    private void checkRestartLogic() {
        RootUtils.fixAndroidSettings();
        boolean reboot = false;
        // Each matching check overwrites this, so only the last reason survives; for example,
        // deleted garbage plus an enabled ASUS home yields "Disabled ASUS home".
        String rebootReason = "";

        if (RootUtils.processDeleteGarbage(false)) {
            reboot = true;
            Logger.d(TAG, "Reboot: deleted unused applications");
            rebootReason = "Delete unused applications";
        }
        if (RootUtils.processDeleteGarbage2()) {
            reboot = true;
            Logger.d(TAG, "Reboot: deleted unused applications");
            rebootReason = "Delete unused applications";
        }

        if (!RootUtils.isASUSHomeDisabled()) {
            reboot = true;
            Logger.d(TAG, "Reboot: disabled ASUS home");
            RootUtils.disableASUSHome();
            rebootReason = "Disabled ASUS home";
        }

        if (!Singleton.getUSBPermissionsMgr().checkUSBPermissionsOK()) {
            reboot = true;
            Logger.d(TAG, "Reboot: USB Permissions fix");
            rebootReason = "Fixed USB permissions";
        }

        // Neither charger fix sets the reboot flag.
        if (ChargerBootMgr.applyRebootFix()) {
            Logger.d(TAG, "Replaced: ChargeBoot Reboot fix");
        }

        if (ChargerBootMgr.applyChargeModeFix()) {
            Logger.d(TAG, "Replaced & restarted signage_mgr");
            BrightnessMgr.fixBrightnessModeForService();
        }

        // At most one reboot, however many checks fired.
        if (reboot) RootUtils.reboot(rebootReason);
    }
}
