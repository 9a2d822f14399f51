/*
 * Captures the build's version name and version code and a platform identifier once, at
 * construction, and returns them through the getters. The platform identifier is the application
 * label from the package manager, or "cronus" when the app's own package info cannot be found.
 */
package se.telrivio.cronus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VersionInformation {

  protected final Logger LOG = LoggerFactory.getLogger(getClass());
  private final String versionName;
  private final String versionCode;
  private final String platformId;

  public VersionInformation(final Context context) {
    versionName = BuildConfig.VERSION_NAME;
    // The version code is stored as text, so all three getters return strings.
    versionCode = String.valueOf(BuildConfig.VERSION_CODE);

    PackageManager packageManager = context.getPackageManager();
    ApplicationInfo info;
    try {
      info = packageManager.getApplicationInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      LOG.warn("Error get android:label from manifest: " + e.getMessage());
      // A null info selects the fallback identifier below.
      info = null;
    }
    this.platformId =
        info != null
            ? packageManager.getApplicationLabel(info).toString()
            : "cronus";

    LOG.debug("Platform ID: " + platformId);
  }

  public String getVersionName() {
    return versionName;
  }

  public String getVersionCode() {
    return versionCode;
  }

  public String getPlatform() {
    return platformId;
  }
}
