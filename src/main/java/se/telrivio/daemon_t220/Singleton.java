/*
 * Holds the process-wide shared state for the T220 daemon: context, database, settings, USB
 * managers and log writers. initSingleton must run before any getter is used, because every getter
 * returns null until then. Inside it the order matters: the context is stored first because the
 * database needs it, and the database comes before the settings manager, whose loads read from it.
 * The log writers are created only once per process, while the managers are replaced on each call.
 */
package se.telrivio.daemon_t220;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.daemon_t220.storage.DBManager;
import se.telrivio.daemon_t220.usbseriallibrary.USBManager;
import se.telrivio.daemon_t220.util.BrightnessMgr;
import se.telrivio.daemon_t220.util.CrashLog;
import se.telrivio.daemon_t220.util.EthernetManager;
import se.telrivio.daemon_t220.util.FSUtils;
import se.telrivio.daemon_t220.util.InfoLog;
import se.telrivio.daemon_t220.util.USBManagerStarter;
import se.telrivio.daemon_t220.util.USBPermissionsMgr;

/**
 * Common accessor class
 */
public final class Singleton {
    private static Logger LOG = LoggerFactory.getLogger(Singleton.class);
    private static SettingsMgr settingsMgr;
    private static USBManager usbManager;
    private static DBManager dbManager;
    private static se.telrivio.daemon_t220.util.Logger logger = null;
    private static InfoLog infoLog = null;
    private static CrashLog crashLog = null;
    private static Context theContext;
    private static USBPermissionsMgr usbPermissionsMgr;

    public static void initSingleton(Context context) {
        // Stored first because getContext is used right away to build the database manager.
        theContext = context;

        dbManager = new DBManager(getContext());
        try {
            // A failure is only printed, and initialisation goes on with the unprepared manager in
            // place.
            dbManager.prepareDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        settingsMgr = new SettingsMgr();

        BrightnessMgr.initFromSingleton();

        String sdcardDir;
        File extStore = Environment.getExternalStorageDirectory();
        // Without external storage the directory is null, and the log writers below still receive
        // that null.
        if (!extStore.isDirectory()) {
            LOG.error("Missing storage card!");
            sdcardDir = null;
        } else {
            // Joins the external storage path with the Signage folder name.
            sdcardDir = FSUtils.appendFileName(extStore.getAbsolutePath(), "Signage");
            LOG.debug("Application path: " + sdcardDir);
        }

        // Created once, so a repeated initSingleton keeps the first directory even if storage
        // appeared later.
        if (logger == null) {
            logger = new se.telrivio.daemon_t220.util.Logger(sdcardDir);
        }


        if (infoLog == null) {
            infoLog = new InfoLog(sdcardDir);
        }


        if (crashLog == null) {
            crashLog = new CrashLog(sdcardDir);
        }


        usbManager = new USBManager();
        usbManager.initFromSingleton(context);
        usbPermissionsMgr = new USBPermissionsMgr();
        usbPermissionsMgr.initFromSingleton(context);

        // Not kept in a field; it only needs initialising.
        USBManagerStarter usbManagerStarter = new USBManagerStarter();
        usbManagerStarter.initFromSingleton(context);

        EthernetManager.initFromSingleton();
    }


    /**
     * Does nothing before initSingleton has created the USB manager.
     */
    public static void forceRefreshLED() {
        if (usbManager != null) {
            usbManager.resendRGBCommand();
        }
    }

    public static Context getContext() {
        return theContext;
    }

    public static SettingsMgr getSettingsMgr() {
        return settingsMgr;
    }

    public static USBManager getUSBManager() {
        return usbManager;
    }

    public static USBPermissionsMgr getUSBPermissionsMgr() {
        return usbPermissionsMgr;
    }

    public static DBManager getDBManager() {
        return dbManager;
    }

}
