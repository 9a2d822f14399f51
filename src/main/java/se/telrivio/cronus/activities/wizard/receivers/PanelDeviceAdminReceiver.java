/*
 * Device admin receiver with no overrides; every callback keeps the inherited defaults.
 */
package se.telrivio.cronus.activities.wizard.receivers;

import android.app.admin.DeviceAdminReceiver;

public final class PanelDeviceAdminReceiver extends DeviceAdminReceiver {
}
