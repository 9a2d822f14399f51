/*
 * Classifies the running hardware once from Build.MODEL, and for two kinds also Build.PRODUCT,
 * into one Device value and a matching label. Both are held in static fields that the isDevice
 * queries and getDeviceType only read, so setupDevicesUtil has to run before those queries mean
 * anything; until it runs they report the debug kind. The class also hands an APK file to the
 * system installer through a FileProvider content URI, and opens the system Ethernet settings
 * screen on the Philips kind only.
 */
package se.telrivio.cronus.util.hardware;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Utility class to detect device specifics and install apk's */
public final class DevicesUtil {

  /**
   * DEBUG is both the starting value and the result when no model rule matches.
   */
  private enum Device {
    T220,
    T230,
    PHILIPS,
    QBIC,
    LANVILIO,
    NEAT,
    IADEA,
    DEBUG
  }

  /**
   * Labels returned by getDeviceType, one for each Device value.
   */
  private static final String DEVICE_TYPE_PHILIPS = "Philips";
  private static final String DEVICE_TYPE_QBIC = "Qbic";
  private static final String DEVICE_TYPE_T220 = "T220";
  private static final String DEVICE_TYPE_T230 = "T230";
  private static final String DEVICE_TYPE_NEAT = "Neat";
  private static final String DEVICE_TYPE_IADEA = "IAdea";
  private static final String DEVICE_TYPE_LANVILIO = "Lanvilio";
  private static final String DEVICE_TYPE_DEBUG = "Debug";

  /**
   * Set together with currentDevice in every branch of setupDevicesUtil, so the two always name
   * the same kind.
   */
  private static String currentDeviceLabel = DEVICE_TYPE_DEBUG;

  /**
   * Matched against Build.MODEL. Most are compared by whole-string case-insensitive equality; the
   * IAdea and Lanvilio ones are case-sensitive prefixes, checked together with the PRODUCT
   * prefixes below.
   */
  private static final String ALLOWED_MODEL_PHILIPS = "10BDL4151T";
  private static final String ALLOWED_MODEL_PHILIPS2 = "10BDL4551T";
  private static final String ALLOWED_MODEL_T220 = "P01Z";
  private static final String ALLOWED_MODEL_QBIC_SLIM = "TD-1060 Slim";
  private static final String ALLOWED_MODEL_NEAT = "NF19A1";
  private static final String ALLOWED_MODEL_IADEA = "XDS-1078";
  private static final String ALLOWED_PRODUCT_IADEA = "XDS-1078";
  private static final String ALLOWED_MODEL_LANVILIO = "RoomPanel";
  private static final String ALLOWED_PRODUCT_LANVILIO = "RoomPanel";

  // HEC H1162 -> Telrivio T230
  // BUILD_MODEL=Zenvoto H1162
  private static final String ALLOWED_MODEL_ZENVOTO = "Zenvoto H1162";
  // new name for Zenvoto's H1162
  private static final String ALLOWED_MODEL_TELRIVIO = "Telrivio T230";

  private static Device currentDevice = Device.DEBUG;

  private static final Logger LOG = LoggerFactory.getLogger("DevicesUtil");

  /**
   * Tries the rules in a fixed order and keeps the first hit, so a build matching two rules gets
   * the earlier kind; with no hit it falls back to DEBUG. Calling it again repeats the detection
   * and overwrites both fields.
   */
  public static void setupDevicesUtil() {
    if (recognizeDeviceT220()) {
      currentDevice = Device.T220;
      currentDeviceLabel = DEVICE_TYPE_T220;
    } else if (recognizeDeviceT230()) {
      currentDevice = Device.T230;
      currentDeviceLabel = DEVICE_TYPE_T230;
    } else if (recognizeDevicePhilips()) {
      currentDevice = Device.PHILIPS;
      currentDeviceLabel = DEVICE_TYPE_PHILIPS;
    } else if (recognizeDeviceQbic()) {
      currentDevice = Device.QBIC;
      currentDeviceLabel = DEVICE_TYPE_QBIC;
    } else if (recognizeDeviceLanvilio()) {
      currentDevice = Device.LANVILIO;
      currentDeviceLabel = DEVICE_TYPE_LANVILIO;
    } else if (recognizeDeviceNeat()) {
      currentDevice = Device.NEAT;
      currentDeviceLabel = DEVICE_TYPE_NEAT;
    } else if (recognizeDeviceIadea()) {
      currentDevice = Device.IADEA;
      currentDeviceLabel = DEVICE_TYPE_IADEA;
    } else {
      currentDevice = Device.DEBUG;
      currentDeviceLabel = DEVICE_TYPE_DEBUG;
    }
    LOG.debug("Recognized device: {}", currentDeviceLabel);
  }

  public static boolean isDeviceT220() {
    return currentDevice == Device.T220;
  }

  public static boolean isDeviceT230() {
    return currentDevice == Device.T230;
  }

  public static boolean isDevicePhilips() {
    return currentDevice == Device.PHILIPS;
  }

  public static boolean isDeviceQbic() {
    return currentDevice == Device.QBIC;
  }

  public static boolean isDeviceLanvilio() {
    return currentDevice == Device.LANVILIO;
  }

  public static boolean isDeviceNeat() {
    return currentDevice == Device.NEAT;
  }

  public static boolean isDeviceIadea() {
    return currentDevice == Device.IADEA;
  }

  /**
   * Returns the label from the last setupDevicesUtil run, or "Debug" before any run.
   */
  public static String getDeviceType() {
    return currentDeviceLabel;
  }

  /**
   * A null fileName only shows a toast. Otherwise the file is turned into a content URI under this
   * app's provider authority and sent as an ACTION_VIEW intent with the package-archive MIME type,
   * which the system installer handles.
   */
  public static void installApkManually(final Activity activity, final String fileName) {
    if (fileName != null) {
      Uri uriForFile =
          FileProvider.getUriForFile(
              activity, "se.telrivio.cronus.provider", new File(fileName));
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
      intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
      // setFlags replaces every flag set so far, so it must come before addFlags; swapped, the
      // read grant the installer needs to open the content URI would be dropped.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      activity.startActivity(intent);
    } else {
      Toast.makeText(activity, "Installation error", Toast.LENGTH_LONG).show();
    }
  }

  public static void startEthernetSettingsActivity(final Context context) {
    // Both a null context and any non-Philips device take the else branch and log the same
    // message.
    if (context != null && isDevicePhilips()) {
      Intent intent = new Intent();
      // Names the Settings app's inner activity class directly, hence the $ in the class name.
      intent.setComponent(
          new ComponentName(
              "com.android.settings", "com.android.settings.Settings$EthernetSettingsActivity"));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } else {
      LOG.error("Context is null can not start Ethernet settings activity");
    }
  }

  // -------------------------- PRIVATE TERITORY

  private static boolean recognizeDevicePhilips() {
    return ALLOWED_MODEL_PHILIPS.equalsIgnoreCase(Build.MODEL)
        || ALLOWED_MODEL_PHILIPS2.equalsIgnoreCase(Build.MODEL);
  }

  private static boolean recognizeDeviceT230() {
    // Case-sensitive exact match on either of two model names, unlike the case-insensitive checks
    // around it.
    return ALLOWED_MODEL_ZENVOTO.equals(Build.MODEL)
        || ALLOWED_MODEL_TELRIVIO.equals(Build.MODEL);
  }

  private static boolean recognizeDeviceT220() {
    return ALLOWED_MODEL_T220.equalsIgnoreCase(Build.MODEL);
  }

  private static boolean recognizeDeviceQbic() {
    return ALLOWED_MODEL_QBIC_SLIM.equalsIgnoreCase(Build.MODEL);
  }

  private static boolean recognizeDeviceLanvilio() {
    // Both prefixes must match: MODEL "RoomPanel 2" with PRODUCT "RoomPanel" counts, while the
    // same MODEL with another PRODUCT does not.
    return Build.MODEL.startsWith(ALLOWED_MODEL_LANVILIO)
        && Build.PRODUCT.startsWith(ALLOWED_PRODUCT_LANVILIO);
  }

  private static boolean recognizeDeviceNeat() {
    return ALLOWED_MODEL_NEAT.equalsIgnoreCase(Build.MODEL);
  }

  private static boolean recognizeDeviceIadea() {
    // Prefix match on both MODEL and PRODUCT, as for Lanvilio.
    return Build.MODEL.startsWith(ALLOWED_MODEL_IADEA)
        && Build.PRODUCT.startsWith(ALLOWED_PRODUCT_IADEA);
  }
}
