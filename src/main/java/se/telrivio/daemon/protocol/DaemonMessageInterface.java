/*
 * Contract a device-specific executor fulfils for each daemon message: LED colour, shell command,
 * app or firmware upgrade file, watchdog kick or timeout, ownership request and system time, plus
 * init with a Context and a MAC address query.
 */
package se.telrivio.daemon.protocol;

import android.content.Context;

import se.telrivio.daemon.protocol.led.Led;
import se.telrivio.daemon.protocol.watchdog.WatchDogData;

public interface DaemonMessageInterface {

    void init(Context context);

    String getMacAddress();

    void processMessageLed(Led led);

    void processMessageShellCommand(String command);

    void processMessageUpgradeCronus(Context context, String path);

    void processMessageUpgradeFirmware(Context context, String path);

    void restartAfterUpgrade();

    void processMessageWatchdogKick(WatchDogData watchDogData);

    void processMessageAcquireDeviceOwnership();

    void setSystemTime(long time);

}
