/*
 * Checks ExecutorLanvilio against a stub of the Lanvilio SDK service that records light colours,
 * installs, reboots and system time. setUp installs the stub before init so the executor connects
 * to it. The upgrade tests read the outcome from what the executor prints to System.err.
 */
package se.telrivio.daemon_lanvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import se.telrivio.daemon.protocol.led.Led;
import se.telrivio.daemon.protocol.watchdog.WatchDogData;
import stubs.lanvilio.LanvilioSdkService;

@RunWith(RobolectricTestRunner.class)
public class ExecutorLanvilioTest {
  private LanvilioSdkService service;
  private ExecutorLanvilio executor;
  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    ShadowBuild.setModel("RoomPanel 10");
    ShadowBuild.setProduct("RoomPanel10");
    // The service must be installed before init, or the executor would have nothing to bind to.
    service = LanvilioSdkService.install();
    executor = new ExecutorLanvilio();
    executor.init(context);
  }

  @Test
  public void ledColourLightsEveryLightDevice() {
    // Each row holds the Led's three values and, last, the colour code every light is expected to
    // hold after that message. The rows run in order, so each message must overwrite the one
    // before it.
    int[][] cases = {{220, 244, 0, 3}, {266, 0, 0, 2}, {0, 290, 0, 1}};
    for (int[] c : cases) {
      executor.processMessageLed(new Led(c[0], c[1], c[2]));
      for (String id : service.lightIds()) {
        assertEquals(Integer.valueOf(c[3]), service.colourOf(id));
      }
    }
  }

  @Test
  public void appUpgradeInstallsTheApkAndReportsTheResult() throws Exception {
    File apk = new File(Environment.getExternalStorageDirectory(), "Download/cronus.apk");
    apk.getParentFile().mkdirs();
    // createNewFile returns false if the file already exists, which fails the test here. The file
    // only has to exist, not hold an APK.
    assertTrue(apk.createNewFile());
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // The upgrade result is reported on System.err, so the stream is captured here. finally
    // restores it even if the call throws.
    System.setErr(new PrintStream(log, true));
    try {
      executor.processMessageUpgradeCronus(context, apk.getAbsolutePath());
    } finally {
      System.setErr(err);
    }
    assertEquals(apk.getAbsolutePath(), service.installs().get(0));
    assertTrue(log.toString(), log.toString().contains("Update onSuccess!"));
  }

  @Test
  public void firmwareUpgradeReportsFailureWhenTheServiceIsGone() {
    // With the service disconnected, the firmware upgrade reports its failure through the same
    // stderr line rather than throwing.
    service.setDisconnected(true);
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));
    try {
      executor.processMessageUpgradeFirmware(context, "/sdcard/Download/firmware.zip");
    } finally {
      System.setErr(err);
    }
    assertTrue(log.toString(), log.toString().contains("Update onFailure: 1"));
  }

  @Test
  public void restartAfterUpgradeReboots() {
    executor.restartAfterUpgrade();
    assertEquals(1, service.reboots());
  }

  @Test
  public void watchdogRebootsOnlyWhenKicksStop() throws Exception {
    long start = System.currentTimeMillis();
    executor.processMessageWatchdogKick(new WatchDogData(2, 0));
    Thread.sleep(1000);
    executor.processMessageWatchdogKick(new WatchDogData(-1, 0));
    // The first kick sets a window of 2, and the second kick, at about 1 s, renews it, so nothing
    // reboots by 2.5 s. Math.max keeps the sleep from going negative if the steps above were slow,
    // since Thread.sleep rejects negative times.
    Thread.sleep(Math.max(0, start + 2500 - System.currentTimeMillis()));
    assertEquals("kicked in time", 0, service.reboots());
    // Once kicks stop, the reboot comes from a timer, so it is polled for until 8 s after start.
    while (service.reboots() == 0 && System.currentTimeMillis() < start + 8000) {
      Thread.sleep(50);
    }
    assertEquals("missed kick", 1, service.reboots());
  }

  @Test
  public void setSystemTimeReachesTheDevice() {
    executor.setSystemTime(1_700_000_000_000L);
    assertEquals(1_700_000_000_000L, service.systemTime());
  }
}
