/*
 * Implements every daemon message by writing a line to the Android log and nothing else, so
 * messages can be traced on a device without acting on them. getMacAddress returns a fixed text
 * instead of a real address.
 */
package se.telrivio.daemon_debug;

import static se.telrivio.daemon.protocol.DaemonProtocol.WATCHDOG_KICK;

import android.content.Context;
import android.util.Log;

import se.telrivio.daemon.protocol.DaemonMessageInterface;
import se.telrivio.daemon.protocol.led.Led;
import se.telrivio.daemon.protocol.watchdog.WatchDogData;

public class ExecutorDebug implements DaemonMessageInterface {
	private static final String TAG = "ExecutorDebug";

	@Override
	public void init(Context context) {
		Log.i(TAG, "ExecutorDebug created & initialized...");
	}

	@Override
	public void processMessageLed(Led led) {
		Log.i(TAG, "Updating LEDs: " + led);
	}

	@Override
	public void processMessageShellCommand(String command) {
		Log.d(TAG, "SHELL CMD: " + command);
	}

	@Override
	public void processMessageUpgradeCronus(Context context, String downloadedApkFilePath) {
		Log.d(TAG, "Message upgrade Cronus: " + downloadedApkFilePath);
	}

	@Override
	public void restartAfterUpgrade() {
		Log.d(TAG, "Device should restart after upgrade process is done");
	}

	@Override
	public void processMessageUpgradeFirmware(Context context, String downloadedFirmwareFilePath) {
		Log.d(TAG, "Message upgrade Firmware: " + downloadedFirmwareFilePath);
	}

	@Override
	public void processMessageWatchdogKick(WatchDogData watchDogData) {
		// WATCHDOG_KICK (-1) in the timeout field marks a plain kick; any other value, including
		// zero, is logged as a new timeout.
		if (watchDogData.timeout == WATCHDOG_KICK) {
			Log.d(TAG, "Message Watchdog kick");
		}
		else {
			Log.d(TAG, "Message Watchdog setTimeout: " + watchDogData.timeout);
		}
	}

	@Override
	public void processMessageAcquireDeviceOwnership() {
		Log.d(TAG, "Message Acquire Device Ownership");
	}

	@Override
	public void setSystemTime(long time) {
		// The time argument is neither used nor logged; only a fixed message is written.
		Log.d(TAG, "Device should set the current time based on NTP");
	}

	@Override
	public String getMacAddress() {
		// Fixed text, so callers never get null or an empty string here.
		return "N/A (UNKNOWN DEVICE)";
	}
}
