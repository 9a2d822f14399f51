/*
 * Keeps device settings in memory and reads them from, or writes them to, the database manager's
 * preference stores. Each load or save first selects a store by name through setPreference, then
 * reads or writes keys in it, so that call must come before the gets and puts. A key absent from
 * the store keeps the field's initial value. Only the two hardware version numbers are ever saved;
 * the low-voltage flags are only loaded.
 */
package se.telrivio.daemon_t220;

import se.telrivio.daemon_t220.storage.DBManager;
import se.telrivio.daemon_t220.util.Logger;

final public class SettingsMgr {
    private static final String TAG = "SettingsMgr";

    public static final int BRIGHTNESS_LEVEL_NIGHT = 0;
    public static final int BRIGHTNESS_LEVEL_NORMAL = 123;

    private static final String PREF_LOW_VOLTAGE_NAME = "PREF_LOW_VOLTAGE_NAME";

    private static final String PREF_LOW_CPU_SPEED = "PREF_LOW_CPU_SPEED";
    private static final String PREF_LOW_VOLTAGE_SHUTDOWN = "PREF_LOW_VOLTAGE_SHUTDOWN";
    private static final String PREF_PROTECT_VOLTAGE = "PREF_PROTECT_VOLTAGE";
    private static final String PREF_TEMPERATURE_PROTECTION = "PREF_TEMPERATURE_PROTECTION";
    private static final String PREF_RESTART_NO_CONNECTION = "PREF_RESTART_NO_CONNECTION";

    private static final String PREF_KERNEL_SERVICE_VERSION = "KERNEL_SERVICE_VERSION";
    private static final String PREF_KERNEL_SERVICE_VERSION_NAME = "KERNEL_SERVICE_VERSION_NAME";

    private static final String PREF_REBOOT_MGR_VERSION = "PREF_REBOOT_MGR_VERSION";

    private boolean bLowVoltageShutDown = false;
    private boolean bLowCPUSpeed = true;
    private boolean bProtectBatteryVoltage = false;
    private boolean bTemperatureProtection = true;
    private boolean bRestartNoConnection = true;
    /**
     * Public so callers can set them directly before saveHardwareSettings persists them.
     */
    public int iKernelServiceVersion = 0;
    public int iRebootMgrVersion = 0;


    public SettingsMgr() {

    }


    public void loadLowVoltageShutdownSettings() {
        DBManager db = Singleton.getDBManager();
        // Selects the store that the boolean reads below come from.
        db.setPreference(PREF_LOW_VOLTAGE_NAME);

        // Each read passes the current field as its default, so a missing key keeps the initial
        // value; for example, bLowCPUSpeed stays true.
        bLowCPUSpeed = db.getBoolean(PREF_LOW_CPU_SPEED, bLowCPUSpeed);
        bLowVoltageShutDown = db.getBoolean(PREF_LOW_VOLTAGE_SHUTDOWN, bLowVoltageShutDown);
        bProtectBatteryVoltage = db.getBoolean(PREF_PROTECT_VOLTAGE, bProtectBatteryVoltage);
        bTemperatureProtection = db.getBoolean(PREF_TEMPERATURE_PROTECTION, bTemperatureProtection);
        bRestartNoConnection = db.getBoolean(PREF_RESTART_NO_CONNECTION, bRestartNoConnection);

        Logger.d(TAG, "LowVoltageShutdown: " + bLowVoltageShutDown);
    }


    public void loadHardwareSettings() {
        DBManager db = Singleton.getDBManager();
        // Uses the same store name as saveHardwareSettings, so this reads back what was saved.
        db.setPreference(PREF_KERNEL_SERVICE_VERSION_NAME);
        iKernelServiceVersion = db.getInt(PREF_KERNEL_SERVICE_VERSION, iKernelServiceVersion);
        iRebootMgrVersion = db.getInt(PREF_REBOOT_MGR_VERSION, iRebootMgrVersion);
    }


    public void saveHardwareSettings() {
        DBManager db = Singleton.getDBManager();
        db.setPreference(PREF_KERNEL_SERVICE_VERSION_NAME);
        db.putInt(PREF_KERNEL_SERVICE_VERSION, iKernelServiceVersion);
        db.putInt(PREF_REBOOT_MGR_VERSION, iRebootMgrVersion);
        // Nothing is persisted until apply runs after the puts.
        db.apply();
    }

}
