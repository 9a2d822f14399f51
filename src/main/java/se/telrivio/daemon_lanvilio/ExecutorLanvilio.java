/*
 * Turns daemon protocol messages into calls on the Lanvilio light and device managers. LED
 * messages light every known light device, and upgrade messages hand the file path to the device
 * manager with one shared callback that only logs the outcome. Watchdog messages keep a single
 * pending reboot: each message cancels the old one and schedules a new one. The MAC address is
 * read once in init, so getMacAddress returns null until init has run or if the lookup failed.
 */
package se.telrivio.daemon_lanvilio;

import static se.telrivio.daemon.protocol.DaemonProtocol.WATCHDOG_KICK;

import android.content.Context;

import com.lanvilio.sdk.base.YLActionCallback;
import com.lanvilio.sdk.base.light.YLLightDevice;
import com.lanvilio.sdk.base.light.YLLightParams;
import com.lanvilio.sdk.device.YLDeviceManager;
import com.lanvilio.sdk.light.YLLightManager;

import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.core.utils.NetworkUtility;
import se.telrivio.daemon.protocol.DaemonMessageInterface;
import se.telrivio.daemon.protocol.led.Led;
import se.telrivio.daemon.protocol.watchdog.WatchDogData;

public class ExecutorLanvilio implements DaemonMessageInterface {

  private static final int SECOND_IN_MILLIS = 1000;

  protected final Logger LOG = LoggerFactory.getLogger(getClass());
  private final YLLightManager ledManager = YLLightManager.getInstance();
  private final YLDeviceManager deviceManager = YLDeviceManager.getInstance();
  /**
   * Shared by app installs and firmware upgrades, so log lines don't say which of the two
   * finished.
   */
  private final UpdateCallback updateCallback = new UpdateCallback();
  private Timer watchdogTimer = null;
  /**
   * Milliseconds before the watchdog reboot; stays at its last value so a plain kick reuses the
   * most recent timeout, and is 0 until a timeout has been set.
   */
  private int watchdogTimerDelay = 0;
  private String macAddress = null;


  @Override
  public void init(Context context) {
    LOG.info("ExecutorLanvilio created & initialized...");
    loadMacAddress();
  }

  @Override
  public void processMessageLed(Led led) {
    LOG.info("Updating LEDs: " + led);
    YLLightParams ylParams = new YLLightParams();
    ylParams.rgbColorValue = 0;
    ylParams.needFlash = false;
    ylParams.offDuration = 0;
    ylParams.onDuration = 0;
    // Only r and g are read: both positive gives 3, only r gives 2, anything else gives 1. For
    // example, r=5 and g=0 gives 2, and r=0 and g=5 gives 1.
    int color = 1;
    if (led.g > 0 && led.r > 0) {
      color = 3;
    } else if (led.r > 0) {
      color = 2;
    }
    ylParams.color = color;
    for (YLLightDevice lightDevice : ledManager.getLightDevices()) {
      ledManager.light(lightDevice, 1, ylParams);
    }
  }

  @Override
  public void processMessageShellCommand(String command) {
    LOG.info("SHELL CMD: " + command);
  }

  @Override
  public void processMessageUpgradeCronus(Context context, String filePath) {
    LOG.info("Message upgrade Cronus: " + filePath);
    deviceManager.installApp(filePath, updateCallback);
  }

  @Override
  public void processMessageUpgradeFirmware(Context context, String filePath) {
    LOG.info("Message upgrade Firmware: " + filePath);
    deviceManager.upgradeFirmware(filePath, updateCallback);
  }

  @Override
  public void processMessageWatchdogKick(WatchDogData watchDogData) {
    int timeout = watchDogData.timeout;
    // Either message replaces the pending reboot. -1 kicks the watchdog; any other value sets
    // the timeout in seconds
    if (watchdogTimer != null) {
      watchdogTimer.cancel();
      watchdogTimer = null;
    }
    // A kick leaves the delay unchanged; with no earlier timeout the delay is 0 and the reboot
    // task runs as soon as the timer thread starts.
    if (timeout == WATCHDOG_KICK) {
      LOG.info("Message Watchdog kick");
    } else {
      LOG.info("Message Watchdog setTimeout: " + timeout);
      // Seconds to milliseconds, for example 30 becomes 30000.
      watchdogTimerDelay = timeout * SECOND_IN_MILLIS;
    }
    if (watchdogTimer == null) {
      // A new Timer is needed here because a cancelled java.util.Timer refuses new tasks.
      watchdogTimer = new Timer();
    }
    watchdogTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        deviceManager.reboot();
      }
    }, watchdogTimerDelay);
  }

  @Override
  public void processMessageAcquireDeviceOwnership() {
    LOG.info("Message Acquire Device Ownership");
  }

  @Override
  public void restartAfterUpgrade() {
    LOG.info("Restart After Upgrade");
    deviceManager.reboot();
  }

  @Override
  public void setSystemTime(long timeMillis) {
    deviceManager.setSystemTime(timeMillis);
  }

  private void loadMacAddress() {
    macAddress = null;
    try {
      // On SocketException the field stays null from the reset above.
      macAddress = NetworkUtility.getNetworkInfoForEthernet().macAddress;
    } catch (SocketException e) {
      LOG.error("Error getting the MAC address: ", e);
      e.printStackTrace();
    }
  }

  @Override
  public String getMacAddress() {
    return macAddress;
  }

  final class UpdateCallback extends YLActionCallback {
    @Override
    public void onSuccess() {
      LOG.info("Update onSuccess!");
    }

    @Override
    public void onFailure(int error) {
      LOG.info("Update onFailure: " + error);
    }
  }
}
